// Stand-in for the Facebook Audience Network ad SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

public class AdError {
    public String getErrorMessage() {
        return null;
    }
}
