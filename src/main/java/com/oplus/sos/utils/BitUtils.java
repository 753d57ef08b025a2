package com.oplus.sos.utils;

/**
 * 按bit处理字节数组的工具
 */
public class BitUtils {
    /**
     * 每15个bit前插入一个0 bit
     * @param bits 原始字节数组
     * @return 插入0 bit后的140字节数组
     */
    public static byte[] insertZeroBits(byte[] bits) {
        // The output is fixed at 140 bytes (1120 bits). n input bytes need 8n + ceil(8n/15) bits,
        // so up to 131 bytes fit (1118 bits). From 132 bytes on (1127 bits) setBit throws
        // ArrayIndexOutOfBoundsException. Unused trailing bits stay 0.
        byte[] returnBytes = new byte[140];
        int writeIndex = 0;
        int count = bits.length*8;
        for(int i=0;i<count;i++) {
            // A 0 goes before source bits 0, 15, 30 and so on. A 2-byte input therefore writes 18
            // bits.
            if(i%15 == 0) {
                setBit(returnBytes, writeIndex, (byte) 0);
                writeIndex++;
            }
            setBit(returnBytes, writeIndex, getBit(bits, i));
            writeIndex++;
        }
        return returnBytes;
    }

    /**
     * 字节按bit取bit的值0或者1
     * @param bits 原始bit字节
     * @param count 当前bit的顺序
     * @return 0或者1
     */
    public static byte getBit(byte[] bits, int count) {
        int desByte = count / 8;
        // Bits are numbered MSB first: bit 0 is 0x80 of byte 0.
        int desBit = 7-(count%8);
        if((bits[desByte]& (1<<desBit))==0) {
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * 填充bit字节的值
     * @param bits 原始bit字节
     * @param count 当前bit的顺序
     */
    public static void setBit(byte[] bits, int count, byte bit) {
        int desByte = count / 8;
        int desBit = 7-(count%8);
        // OR only ever sets bits, so writing 0 leaves the bit as it was. This relies on the target
        // array starting all zero.
        bits[desByte] |= (bit << desBit);

    }
}
