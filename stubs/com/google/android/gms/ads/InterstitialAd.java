// Stand-in for a full-screen ad: loading succeeds at once and showing only logs; nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "load " + adUnitId);
        if (listener != null) listener.onAdLoaded();
    }

    public void show() {
        Log.i("Ads", "show " + adUnitId);
        // Reports the ad closed at once; the SDK calls onAdClosed only when the user dismisses the
        // ad.
        if (listener != null) listener.onAdClosed();
    }
}
