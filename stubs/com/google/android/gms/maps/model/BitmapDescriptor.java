// Stand-in for Google Maps' BitmapDescriptor: holds the drawable resource id of an icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
