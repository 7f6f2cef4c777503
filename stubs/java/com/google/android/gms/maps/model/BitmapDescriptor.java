// Stand-in for the Google Maps SDK's BitmapDescriptor: not served by any registry here; a marker
// icon made by BitmapDescriptorFactory.fromResource. The map view draws it from the app's resources.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap    bitmap;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** The icon decoded from resources (kept once decoded); null if it cannot be decoded. */
    public synchronized Bitmap toBitmap(Resources resources) {
        if (bitmap == null && resources != null) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, resourceId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
