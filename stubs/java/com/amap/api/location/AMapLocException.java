// Stand-in for the error holder the AMap location SDK's AMapLocation.getAMapException() returns:
// not served in the old API layout by any registry here; BikeMapFragment reads only getErrorCode()
// (0 = a good fix).
package com.amap.api.location;

public class AMapLocException {

    private final int    errorCode;
    private final String errorMessage;

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
