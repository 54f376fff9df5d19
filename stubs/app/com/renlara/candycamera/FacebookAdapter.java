// Stand-in for the AdMob-Facebook mediation adapter of the ad SDK (ads are not rebuilt).
package com.renlara.candycamera;

import android.os.Bundle;

public class FacebookAdapter {
    public static class FacebookExtrasBundleBuilder {
        public Bundle build() {
            return new Bundle();
        }
    }
}
