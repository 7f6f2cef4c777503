// Stand-in for the AMap search SDK's RegeocodeAddress (what RegeocodeResult.getRegeocodeAddress
// returns): not served in the old API layout by any registry here; BikeMapFragment reads only the
// formatted address text.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
