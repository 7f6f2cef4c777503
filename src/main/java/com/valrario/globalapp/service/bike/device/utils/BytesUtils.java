/*
 * Packs and unpacks 16-, 32- and 64-bit values and doubles to and from byte arrays, with callers
 * passing an array and an offset into it. The long and double methods share one byte order, lowest
 * byte first, which lets the double methods reuse the long ones.
 */
package com.valrario.globalapp.service.bike.device.utils;

public class BytesUtils {
    /**
     * Reads two bytes with buff[off] as the low byte, and the short cast makes results from 0x8000
     * up negative: {0x34,0x12} gives 0x1234 and {0x00,0x80} gives -32768.
     */
    public static short bytesToShort(byte[] buff, int off) {
        return (short)((buff[off+1]&255)<<8 | (buff[off]&255));
    }

    static public int bytesToInt(byte[] bRefArr) {
        return bytesToInt(bRefArr, 0);
    }

    /**
     * Writes the highest byte first, so 0x01020304 becomes {1,2,3,4}.
     */
    static public byte[] intToBytes(int value) {
        int offset = 3;
        byte[] bytes = new byte[4];
        while (offset >= 0) {
            bytes[offset] = (byte) (value & 0xff);
            value = value >> 8;
            offset--;
        }
        return bytes;
    }

    /**
     * Reads four bytes with bRefArr[offset] as the lowest, so {4,3,2,1} gives 0x01020304; offset+3
     * must lie inside the array.
     */
    static public int bytesToInt(byte[] bRefArr, int offset) {
        int iOutcome = 0;
        int i=0;
        for (i = 3; i >= 0;) {
            iOutcome = iOutcome << 8;
            iOutcome = iOutcome | (0x000000ff & bRefArr[i+offset]);
            i--;
        }

        return iOutcome;
    }

    /**
     * The bytes come out little-endian because LongToBytes is used, as bytesToDouble reads them.
     */
    public static byte[] doubleToBytes(double d) {
        long value = Double.doubleToLongBits(d);
        return LongToBytes(value);

    }

    public static double bytesToDouble(byte[] arr){
        return bytesToDouble(arr,0);
    }
    public static double bytesToDouble(byte[] arr,int offset){
        long value = bytesToLong(arr,offset);
        return Double.longBitsToDouble(value);
    }

    /**
     * Stores the lowest byte first, the order bytesToLong reads back.
     */
    public static byte[] LongToBytes(long lValue) {
        byte[] abValue = new byte[8];
        for (int i = 0; i < 8; i++) {
            abValue[i] = (byte) (lValue & 0xFF);
            lValue >>= 8;
        }
        return abValue;
    }

    public static long bytesToLong(byte[] bRefArr, int offset) {
        long iOutcome = 0;
        int i=0;
        for (i = 7; i >= 0;) {
            iOutcome = iOutcome << 8;
            iOutcome = iOutcome | (0x000000ff & bRefArr[i+offset]);
            i--;
        }

        return iOutcome;
    }


    public static void printf(byte[] buff){
        StringBuilder builder = new StringBuilder();
        for(byte b:buff){
            builder.append(b).append(",");
        }
    }
}
