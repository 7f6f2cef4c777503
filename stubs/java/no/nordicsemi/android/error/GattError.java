// Stand-in for the Nordic DFU library's GattError: the served no.nordicsemi.android:dfu (2.3.0) is
// not used (see DfuBaseService). Turns the error numbers DfuActivity receives into text: Android's
// BluetoothGatt status values, the DFU stand-in's own errors, else "UNKNOWN (n)".
package no.nordicsemi.android.error;

import android.bluetooth.BluetoothGatt;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Maps fewer status numbers than the library's GattError does, and parseConnectionError gives
 * "CONNECTION ERROR (n)" for every nonzero code, where the library names common connection
 * failures such as a timeout.
 */
public class GattError {

    public static String parse(int error) {
        switch (error) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT READ NOT PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT WRITE NOT PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT INSUFFICIENT AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT REQUEST NOT SUPPORTED";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT INSUFFICIENT ENCRYPTION";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT INVALID OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "GATT INVALID ATTRIBUTE LENGTH";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT CONNECTION CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT FAILURE";
            case DfuBaseService.ERROR_FILE_NOT_FOUND:
                return "DFU FILE NOT FOUND";
            case DfuBaseService.ERROR_FILE_IO_EXCEPTION:
                return "DFU IO EXCEPTION";
            case DfuBaseService.ERROR_FILE_EMPTY:
                return "DFU FILE EMPTY";
            default:
                return "UNKNOWN (" + error + ")";
        }
    }

    public static String parseConnectionError(int error) {
        if (error == BluetoothGatt.GATT_SUCCESS) {
            return "SUCCESS";
        }
        return "CONNECTION ERROR (" + error + ")";
    }
}
