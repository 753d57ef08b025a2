/*
 * Keeps a set of integer values in public static int fields, one per name, with no methods.
 * Because the fields aren't final they are not compile-time constants: readers fetch the current
 * value at run time, the names can't serve as switch case labels, and an assignment anywhere
 * changes what every reader sees.
 */
package res;

public final class AttrIds {
    /**
     * Value and name agree here when the name's digits are read as hexadecimal: 0x7f04046a is
     * 2130969706, and 0x7f040030 on the next line is 2130968624; changing one side alone breaks
     * that pairing.
     */
    public static int attr7f04046a = 2130969706;
    /**
     * Declaration order is not value order, so this 2130968624 comes after a larger value; sort by
     * value, not by position, wherever order matters.
     */
    public static int attr7f040030 = 2130968624;
    public static int attr7f0406f2 = 2130970354;
    public static int attr7f0404fa = 2130969850;
    public static int attr7f040054 = 2130968660;
    public static int attr7f0406f3 = 2130970355;
    public static int attr7f040580 = 2130969984;
    public static int attr7f040060 = 2130968672;
    public static int attr7f04072c = 2130970412;
    public static int attr7f0405a1 = 2130970017;
    public static int attr7f040074 = 2130968692;
    public static int attr7f040748 = 2130970440;
    public static int attr7f0405a6 = 2130970022;
    public static int attr7f040096 = 2130968726;
    public static int attr7f040768 = 2130970472;
    public static int attr7f0405a7 = 2130970023;
    public static int attr7f040099 = 2130968729;
    public static int attr7f040786 = 2130970502;
    public static int attr7f0405aa = 2130970026;
    public static int attr7f04009a = 2130968730;
    public static int attr7f040794 = 2130970516;
    public static int attr7f0405b4 = 2130970036;
    public static int attr7f04009b = 2130968731;
    public static int attr7f0407c3 = 2130970563;
    public static int attr7f0405b5 = 2130970037;
    public static int attr7f0400da = 2130968794;
    public static int attr7f0407c7 = 2130970567;
    public static int attr7f0405ba = 2130970042;
    public static int attr7f0400ed = 2130968813;
    public static int attr7f0405bc = 2130970044;
    /**
     * Values in this file span from 2130968624 in attr7f040030 up to 2130970567 in attr7f0407c7.
     */
    public static int attr7f0400fc = 2130968828;
    public static int attr7f0405bf = 2130970047;
    public static int attr7f040101 = 2130968833;
    public static int attr7f0405c0 = 2130970048;
    public static int attr7f040126 = 2130968870;
    public static int attr7f0405c1 = 2130970049;
    public static int attr7f04012c = 2130968876;
    public static int attr7f0405c2 = 2130970050;
    public static int attr7f04012d = 2130968877;
    public static int attr7f0405e8 = 2130970088;
    public static int attr7f040131 = 2130968881;
    public static int attr7f0405f2 = 2130970098;
    public static int attr7f04013a = 2130968890;
    public static int attr7f040609 = 2130970121;
    public static int attr7f040140 = 2130968896;
    public static int attr7f04060b = 2130970123;
    public static int attr7f040145 = 2130968901;
    public static int attr7f040610 = 2130970128;
    public static int attr7f040149 = 2130968905;
    public static int attr7f040674 = 2130970228;
    public static int attr7f040410 = 2130969616;
    public static int attr7f0406cd = 2130970317;
    public static int attr7f040413 = 2130969619;
    public static int attr7f0406d0 = 2130970320;
    public static int attr7f040414 = 2130969620;
    public static int attr7f0406ef = 2130970351;
    public static int attr7f040415 = 2130969621;
    public static int attr7f0406f0 = 2130970352;
    public static int attr7f040418 = 2130969624;
    public static int attr7f0406f1 = 2130970353;
    /**
     * Declared last yet not the largest: 0x7f040444 is 2130969668, below the 2130970353 of
     * attr7f0406f1 just above it.
     */
    public static int attr7f040444 = 2130969668;
}
