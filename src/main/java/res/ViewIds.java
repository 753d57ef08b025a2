/*
 * Holds sixty-six integer values in public static int fields and no methods. As the fields aren't
 * final, each read goes to this class at run time, none can be a switch case label, and code
 * anywhere may reassign them.
 */
package res;

public final class ViewIds {
    /**
     * Value and name agree in hexadecimal here: 0x7f09026d is 2131296877.
     */
    public static int view7f09026d = 2131296877;
    /**
     * Lowest value in the file, 0x7f090094 or 2131296404, though declared second.
     */
    public static int view7f090094 = 2131296404;
    public static int view7f090294 = 2131296916;
    public static int view7f09026f = 2131296879;
    public static int view7f0900b3 = 2131296435;
    public static int view7f09030c = 2131297036;
    public static int view7f090270 = 2131296880;
    public static int view7f0900c4 = 2131296452;
    public static int view7f09033c = 2131297084;
    public static int view7f090271 = 2131296881;
    public static int view7f0900d3 = 2131296467;
    public static int view7f09035f = 2131297119;
    public static int view7f090272 = 2131296882;
    public static int view7f090120 = 2131296544;
    public static int view7f090360 = 2131297120;
    public static int view7f090274 = 2131296884;
    public static int view7f090122 = 2131296546;
    public static int view7f0903bc = 2131297212;
    /**
     * view7f090275 through view7f090279, 2131296885 to 2131296889, are consecutive values placed
     * on every third line.
     */
    public static int view7f090275 = 2131296885;
    public static int view7f090123 = 2131296547;
    public static int view7f0903bf = 2131297215;
    public static int view7f090276 = 2131296886;
    public static int view7f0901ac = 2131296684;
    public static int view7f0903c0 = 2131297216;
    public static int view7f090277 = 2131296887;
    public static int view7f0901c0 = 2131296704;
    public static int view7f0903c1 = 2131297217;
    public static int view7f090278 = 2131296888;
    /**
     * view7f09023b to view7f090247 form the longest run of consecutive values here, 2131296827 to
     * 2131296839, spread over many lines.
     */
    public static int view7f09023b = 2131296827;
    public static int view7f0903c2 = 2131297218;
    public static int view7f090279 = 2131296889;
    public static int view7f09023c = 2131296828;
    public static int view7f0903c3 = 2131297219;
    public static int view7f09027c = 2131296892;
    public static int view7f09023d = 2131296829;
    public static int view7f0903c4 = 2131297220;
    public static int view7f09027d = 2131296893;
    public static int view7f09023e = 2131296830;
    public static int view7f0903d9 = 2131297241;
    public static int view7f09027e = 2131296894;
    public static int view7f09023f = 2131296831;
    /**
     * Largest value in the file: 0x7f09041e is 2131297310; the lines after it hold smaller values.
     */
    public static int view7f09041e = 2131297310;
    public static int view7f09027f = 2131296895;
    public static int view7f090240 = 2131296832;
    /**
     * From here on the lines alternate between two rising runs, names 0x7f090283 to 0x7f090293 and
     * 0x7f090241 to 0x7f09024d, until the list ends.
     */
    public static int view7f090283 = 2131296899;
    public static int view7f090241 = 2131296833;
    public static int view7f090285 = 2131296901;
    public static int view7f090242 = 2131296834;
    public static int view7f090286 = 2131296902;
    public static int view7f090243 = 2131296835;
    public static int view7f090287 = 2131296903;
    public static int view7f090244 = 2131296836;
    public static int view7f090288 = 2131296904;
    public static int view7f090245 = 2131296837;
    public static int view7f090289 = 2131296905;
    public static int view7f090246 = 2131296838;
    public static int view7f09028f = 2131296911;
    public static int view7f090247 = 2131296839;
    public static int view7f090290 = 2131296912;
    public static int view7f09024a = 2131296842;
    public static int view7f090291 = 2131296913;
    public static int view7f09024b = 2131296843;
    public static int view7f090292 = 2131296914;
    public static int view7f09024c = 2131296844;
    public static int view7f090293 = 2131296915;
    /**
     * The last field, 2131296845, is below many values declared before it, so position in the list
     * carries no numeric meaning.
     */
    public static int view7f09024d = 2131296845;
}
