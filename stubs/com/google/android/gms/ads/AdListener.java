// Stand-in for the ad SDK's ad listener (an ad service, not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the ad that was shown is closed. */
    public void onAdClosed() {
    }
}
