// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
