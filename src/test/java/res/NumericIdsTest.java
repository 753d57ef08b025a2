/*
 * Uses reflection to check that each static int field of the holder classes, and of every nested
 * class of the appcompat R class, is a resource id. The resource's entry name must equal the
 * field's name. The test also counts the fields it checked, so a field added to or dropped from
 * any holder changes the total.
 */
package res;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The first commit's numeric resource holders keep their numbers (public.xml pins them): each
 * number is a resource of the app, under the holder field's name.
 */
@RunWith(RobolectricTestRunner.class)
public class NumericIdsTest {

    private static final Class<?>[] HOLDERS = {
            AnimIds.class, AttrIds.class, ColorIds.class, DimenIds.class, DrawableIds.class, LayoutIds.class,
            MenuIds.class, RawIds.class, StringIds.class, StyleIds.class, ViewIds.class,
            ids.ThemeIds.class, app.resources.ResourceIds.class, app.resources.StringResourceIds.class,
            com.heytap.cloudkit.libsync.R.string.class, com.brivitor.sdk.R.raw.class, com.brivitor.sdk.R.xml.class,
    };

    @Test
    public void everyPinnedNumberIsTheResourceOfItsName() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> holder : withGarberex(HOLDERS)) {
            for (Field field : holder.getDeclaredFields()) {
                // Instance fields and fields of any other type are skipped, so only static int
                // fields count as pinned ids.
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                int id = field.getInt(null);
                // The message gives the holder and field name. An id with no matching resource
                // makes getResourceEntryName throw Resources.NotFoundException.
                assertEquals(holder.getName() + "." + field.getName(), field.getName(), resources.getResourceEntryName(id));
                checked++;
            }
        }
        // This counts the static int fields across all holders, including every nested R class
        // added by withGarberex.
        assertEquals(1343, checked);
    }

    /**
     * Returns a new array: the given holders first, in their order, followed by every nested class
     * of the appcompat R class. The argument array is not changed.
     */
    private static Class<?>[] withGarberex(Class<?>[] holders) {
        Class<?>[] inner = com.garberex.appcompat.R.class.getDeclaredClasses();
        Class<?>[] all = new Class<?>[holders.length + inner.length];
        System.arraycopy(holders, 0, all, 0, holders.length);
        System.arraycopy(inner, 0, all, holders.length, inner.length);
        return all;
    }
}
