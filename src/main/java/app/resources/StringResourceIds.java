/*
 * Holds one public, non-final static int id, read at run time.
 */
package app.resources;

public final class StringResourceIds {
    public static int stringResourceId = 2131755440;
}
