/*
 * Renders bytes, passed directly or read from a Bluetooth GATT characteristic or descriptor value,
 * as uppercase hex pairs joined by dashes after a "(0x) " prefix. It returns an empty string when
 * there are no bytes.
 */
package com.valrario.globalapp.service.bike.device.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class ParserUtils {
	

    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();


    public static String parse(final BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        return parse(data);
    }

    public static String parse(final BluetoothGattDescriptor descriptor) {
        final byte[] data = descriptor.getValue();
        return parse(data);
    }

    public static String parse(byte[] data) {
        if (data != null && data.length > 0) {
            // Each byte needs two hex digits, plus one dash between neighbours: {0x0A, 0xFF} needs
            // 5 chars and yields "(0x) 0A-FF".
            char[] hexChars = new char[data.length * 3 - 1];
            for ( int j = 0; j < data.length; j++ ) {
                // Masking keeps negative bytes in 0..255, so both nibble indexes stay within
                // HEX_ARRAY.
                int v = data[j] & 0xFF;
                hexChars[j * 3] = HEX_ARRAY[v >>> 4];
                hexChars[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
                if (j != data.length - 1) {
                    hexChars[j * 3 + 2] = '-';
                }
            }
            return "(0x) " + new String(hexChars);
        }
        return "";
    }
}
