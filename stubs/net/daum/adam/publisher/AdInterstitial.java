// Stand-in for the Ad@m SDK's interstitial (net.daum.adam.publisher): no ad server is here. A load
// reports later, through the main looper, a failure when the client id is missing and a loaded ad
// otherwise.
package net.daum.adam.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.daum.adam.publisher.impl.AdError;

public class AdInterstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String clientId;
    private AdView.OnAdLoadedListener onAdLoadedListener;
    private AdView.OnAdFailedListener onAdFailedListener;

    public AdInterstitial(Activity activity) {
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
        this.onAdFailedListener = listener;
    }

    public void loadAd() {
        report(handler, clientId, onAdLoadedListener, onAdFailedListener);
    }

    // Posts the result of one load and returns it, so that a view can drop it while it waits.
    static Runnable report(Handler handler, final String clientId,
                           final AdView.OnAdLoadedListener loaded, final AdView.OnAdFailedListener failed) {
        Runnable result = new Runnable() {
            @Override
            public void run() {
                if (clientId == null || clientId.isEmpty()) {
                    if (failed != null) {
                        failed.OnAdFailed(AdError.NO_CLIENT_ID, "No client id");
                    }
                } else if (loaded != null) {
                    loaded.OnAdLoaded();
                }
            }
        };
        handler.post(result);
        return result;
    }
}
