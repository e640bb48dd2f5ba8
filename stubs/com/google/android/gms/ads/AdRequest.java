// Stand-in for the AdMob SDK (com.google.android.gms.ads): a request with nothing to target.
package com.google.android.gms.ads;

public class AdRequest {

    // The code AdMob reports for a request that can't be made, such as one with no ad unit id.
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Unlike AdMob's builder, this one has nothing to set before build().
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
