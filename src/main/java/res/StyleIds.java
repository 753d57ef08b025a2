/*
 * Holds forty-two integer values in mutable public static fields; none is final, so each is read
 * from this class at run time and is not inlined into callers.
 */
package res;

public final class StyleIds {
    /**
     * Smallest value in the file: 0x7f110263 is 2131821155.
     */
    public static int style7f110263 = 2131821155;
    public static int style7f110291 = 2131821201;
    public static int style7f110294 = 2131821204;
    public static int style7f11035a = 2131821402;
    public static int style7f1103a8 = 2131821480;
    public static int style7f1103b2 = 2131821490;
    public static int style7f1103d4 = 2131821524;
    public static int style7f110430 = 2131821616;
    /**
     * Declaration order stops following value order here: style7f11066e is 2131822190, yet
     * style7f1104ee after it is 2131821806.
     */
    public static int style7f11066e = 2131822190;
    public static int style7f1104ee = 2131821806;
    public static int style7f11066f = 2131822191;
    /**
     * style7f1105ae through style7f1105b4 are seven consecutive values, 2131821998 to 2131822004;
     * no field holds 0x7f1105b5.
     */
    public static int style7f1105ae = 2131821998;
    public static int style7f1105af = 2131821999;
    public static int style7f1105b0 = 2131822000;
    public static int style7f1105b1 = 2131822001;
    public static int style7f1105b2 = 2131822002;
    public static int style7f1105b3 = 2131822003;
    public static int style7f1105b4 = 2131822004;
    public static int style7f110670 = 2131822192;
    public static int style7f1105b6 = 2131822006;
    public static int style7f1105b7 = 2131822007;
    public static int style7f1105b8 = 2131822008;
    public static int style7f11064d = 2131822157;
    public static int style7f11064e = 2131822158;
    public static int style7f110672 = 2131822194;
    public static int style7f110656 = 2131822166;
    public static int style7f110662 = 2131822178;
    public static int style7f110675 = 2131822197;
    public static int style7f110668 = 2131822184;
    public static int style7f110664 = 2131822180;
    public static int style7f110669 = 2131822185;
    public static int style7f110676 = 2131822198;
    public static int style7f110677 = 2131822199;
    /**
     * style7f11068e and style7f11068f are adjacent values, 2131822222 and 2131822223.
     */
    public static int style7f11068e = 2131822222;
    public static int style7f11068f = 2131822223;
    public static int style7f110699 = 2131822233;
    public static int style7f11069a = 2131822234;
    public static int style7f11069b = 2131822235;
    public static int style7f1106af = 2131822255;
    public static int style7f1106b1 = 2131822257;
    public static int style7f1106b9 = 2131822265;
    /**
     * Last and largest: 0x7f1106bd is 2131822269.
     */
    public static int style7f1106bd = 2131822269;
}
