// Stand-in for the Ad@m SDK's banner (net.daum.adam.publisher): no ad server is here. The view
// loads once, when it is attached to a window, and reports later through the main looper: a
// failure when the client id is missing, a loaded ad otherwise. It is a solid block the size of a
// banner. No ad here is clicked, fetched from an address or closed, so those listeners never run.
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String errorMsg);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(String url);
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    public enum AnimationType {
        FLIP_HORIZONTAL
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String clientId;
    private OnAdLoadedListener onAdLoadedListener;
    private OnAdFailedListener onAdFailedListener;
    private Runnable pending;
    private boolean requested;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFFB8C00);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        this.onAdFailedListener = listener;
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
    }

    public void setRequestInterval(int seconds) {
    }

    public void setAnimationType(AnimationType animationType) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (requested) {
            return;
        }
        requested = true;
        pending = AdInterstitial.report(handler, clientId, onAdLoadedListener, onAdFailedListener);
    }

    public void destroy() {
        handler.removeCallbacks(pending);
        pending = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(320 * density), Math.round(50 * density));
    }
}
