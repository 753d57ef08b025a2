/*
 * Holds sixteen public static int resource ids with literal values, ascending in declaration
 * order. Because they are non-final, they are not compile-time constants: callers read them at run
 * time, and any code may reassign them.
 */
package app.resources;

public final class ResourceIds {
    public static int resourceIdOne       = 2131165553;
    public static int resourceIdTwo       = 2131165555;
    public static int resourceIdThree     = 2131165558;

    public static int resourceIdFour      = 2131165927;
    public static int resourceIdFive      = 2131165928;
    public static int resourceIdSix         = 2131165929;

    public static int resourceIdSeven     = 2131165993;
    public static int resourceIdEight     = 2131166019;

    public static int resourceIdNine      = 2131166020;


    public static int resourceIdTen = 2131166058;
    public static int resourceIdEleven       = 2131166060;

    public static int resourceIdTwelve     = 2131166407;
    public static int resourceIdThirteen     = 2131166409;
    public static int resourceIdFourteen     = 2131166410;
    public static int resourceIdFifteen     = 2131166411;


    public static int resourceIdSixteen      = 2131166632;

}
