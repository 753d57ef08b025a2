package skill;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ServiceLoader;

/**
 * Stand-in for the vendor skill SDK's entry provider, through which the voice assistant runs a
 * skill of the app: call(METHOD_EXECUTE, intent, extras with EXTRA_ROUTE and EXTRA_PARAM) finds the
 * skill action of that route, fills its {@link AutoInject} context, runs its {@link SkillIntent}
 * method and answers whether the skill called onComplete; METHOD_VALUE_CHANGED passes a value
 * change to the action.
 */
public class SkillActionProvider extends ContentProvider {
    public static final String METHOD_EXECUTE = "executeSkill";
    public static final String METHOD_VALUE_CHANGED = "valueChanged";
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_PARAM = "jsonParam";
    public static final String EXTRA_COMPLETE = "complete";
    public static final String EXTRA_HANDLED = "handled";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String route = extras == null ? null : extras.getString(EXTRA_ROUTE);
        String param = extras == null ? null : extras.getString(EXTRA_PARAM);
        boolean[] complete = {false};
        SkillCallback callback = () -> complete[0] = true;
        try {
            for (BaseSkillAction action : ServiceLoader.load(BaseSkillAction.class, BaseSkillAction.class.getClassLoader())) {
                SkillRoute skillRoute = action.getClass().getAnnotation(SkillRoute.class);
                if (skillRoute == null || !skillRoute.path().equals(route)) {
                    continue;
                }
                inject(action, getContext());
                if (METHOD_VALUE_CHANGED.equals(method)) {
                    action.onValueChanged(callback, param);
                    result.putBoolean(EXTRA_HANDLED, true);
                } else if (METHOD_EXECUTE.equals(method)) {
                    for (Method intent : action.getClass().getDeclaredMethods()) {
                        SkillIntent skillIntent = intent.getAnnotation(SkillIntent.class);
                        if (skillIntent != null && skillIntent.value().equals(arg)) {
                            intent.setAccessible(true);
                            intent.invoke(action, callback, param);
                            result.putBoolean(EXTRA_HANDLED, true);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("skill " + route + "/" + arg + " failed", e);
        }
        result.putBoolean(EXTRA_COMPLETE, complete[0]);
        return result;
    }

    private static void inject(Object action, Context context) throws IllegalAccessException {
        for (Field field : action.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(AutoInject.class) && field.getType().isAssignableFrom(Context.class)) {
                field.setAccessible(true);
                field.set(action, context.getApplicationContext());
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
