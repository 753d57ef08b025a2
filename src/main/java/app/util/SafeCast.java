/*
 * Casts to the given class, returning null instead of throwing on null or mismatched objects.
 */
package app.util;

public class SafeCast {
	public static <T> T cast(final Class<T> castClass, final Object object) {
		if (object == null || !castClass.isInstance(object))
			return null;
		else
			return (castClass.cast(object));
	}
}
