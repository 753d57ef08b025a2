/*
 * Holds eighty-one integer values in public static int fields and nothing else. Since none is
 * final, each read fetches whatever value the field holds at that moment, none can be a switch
 * case label, and neighbouring lines don't hold neighbouring numbers.
 */
package res;

public final class DimenIds {
    /**
     * Order here mixes several ranges: this 2131167006 is followed by dimen7f0705b1 at 2131166641,
     * so look fields up by name, never by position.
     */
    public static int dimen7f07071e = 2131167006;
    /**
     * 0x7f0705b1 is 2131166641, matching the digits in the name, and it is the smallest value in
     * this file.
     */
    public static int dimen7f0705b1 = 2131166641;
    public static int dimen7f070771 = 2131167089;
    public static int dimen7f0707e4 = 2131167204;
    public static int dimen7f07071f = 2131167007;
    public static int dimen7f0705b2 = 2131166642;
    public static int dimen7f070772 = 2131167090;
    public static int dimen7f0707e5 = 2131167205;
    public static int dimen7f070720 = 2131167008;
    public static int dimen7f0705b3 = 2131166643;
    public static int dimen7f070773 = 2131167091;
    /**
     * Largest value in the file: 0x7f0707ea is 2131167210.
     */
    public static int dimen7f0707ea = 2131167210;
    public static int dimen7f070721 = 2131167009;
    public static int dimen7f0705b8 = 2131166648;
    public static int dimen7f070774 = 2131167092;
    public static int dimen7f070722 = 2131167010;
    public static int dimen7f0705b9 = 2131166649;
    public static int dimen7f070775 = 2131167093;
    public static int dimen7f070723 = 2131167011;
    public static int dimen7f0705bb = 2131166651;
    public static int dimen7f07078b = 2131167115;
    public static int dimen7f07072b = 2131167019;
    public static int dimen7f0705bc = 2131166652;
    public static int dimen7f07078d = 2131167117;
    public static int dimen7f07072c = 2131167020;
    public static int dimen7f0705c0 = 2131166656;
    public static int dimen7f0707a0 = 2131167136;
    public static int dimen7f07072e = 2131167022;
    public static int dimen7f0705c4 = 2131166660;
    public static int dimen7f0707ac = 2131167148;
    public static int dimen7f07072f = 2131167023;
    public static int dimen7f0705c5 = 2131166661;
    public static int dimen7f0707ad = 2131167149;
    /**
     * Gaps are normal: no field holds 2131167026, which lies between dimen7f070731 at 2131167025
     * and dimen7f070733 at 2131167027.
     */
    public static int dimen7f070730 = 2131167024;
    public static int dimen7f0705ca = 2131166666;
    public static int dimen7f0707ae = 2131167150;
    public static int dimen7f070731 = 2131167025;
    public static int dimen7f0705d0 = 2131166672;
    public static int dimen7f0707b9 = 2131167161;
    public static int dimen7f070733 = 2131167027;
    public static int dimen7f0705d9 = 2131166681;
    public static int dimen7f0707bb = 2131167163;
    public static int dimen7f070734 = 2131167028;
    public static int dimen7f0705da = 2131166682;
    public static int dimen7f0707c0 = 2131167168;
    public static int dimen7f070735 = 2131167029;
    public static int dimen7f0705dd = 2131166685;
    public static int dimen7f0707c5 = 2131167173;
    public static int dimen7f070736 = 2131167030;
    public static int dimen7f0705df = 2131166687;
    public static int dimen7f0707cb = 2131167179;
    public static int dimen7f07073a = 2131167034;
    public static int dimen7f0705e0 = 2131166688;
    public static int dimen7f0707ce = 2131167182;
    public static int dimen7f07073b = 2131167035;
    /**
     * Smaller than every 0707-named field declared above it: 0x7f070709 is 2131166985.
     */
    public static int dimen7f070709 = 2131166985;
    public static int dimen7f0707d0 = 2131167184;
    public static int dimen7f07073c = 2131167036;
    public static int dimen7f07070a = 2131166986;
    public static int dimen7f0707d4 = 2131167188;
    public static int dimen7f07075c = 2131167068;
    public static int dimen7f07070b = 2131166987;
    public static int dimen7f0707d6 = 2131167190;
    public static int dimen7f07075d = 2131167069;
    public static int dimen7f070711 = 2131166993;
    public static int dimen7f0707d7 = 2131167191;
    /**
     * dimen7f07075c, dimen7f07075d and this field hold 2131167068, 2131167069 and 2131167071, with
     * no field for the value in between.
     */
    public static int dimen7f07075f = 2131167071;
    public static int dimen7f070715 = 2131166997;
    public static int dimen7f0707d8 = 2131167192;
    public static int dimen7f070763 = 2131167075;
    public static int dimen7f07071a = 2131167002;
    public static int dimen7f0707da = 2131167194;
    public static int dimen7f070764 = 2131167076;
    public static int dimen7f07071b = 2131167003;
    public static int dimen7f0707df = 2131167199;
    public static int dimen7f070765 = 2131167077;
    public static int dimen7f07071c = 2131167004;
    public static int dimen7f0707e2 = 2131167202;
    public static int dimen7f070770 = 2131167088;
    public static int dimen7f07071d = 2131167005;
    /**
     * The last field, 2131167203, is just one below dimen7f0707e4 declared first, so a new entry's
     * place in the list says nothing about its value.
     */
    public static int dimen7f0707e3 = 2131167203;
}
