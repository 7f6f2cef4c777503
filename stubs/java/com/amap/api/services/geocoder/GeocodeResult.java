// Stand-in for the AMap search SDK's GeocodeResult: not served in the old API layout by any
// registry here; it only appears in OnGeocodeSearchListener.onGeocodeSearched, which the app leaves
// empty and the stand-in never calls.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
