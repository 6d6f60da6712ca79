// Stand-in for the ad SDK's full-screen ad, which no registry here serves: it fetches and shows
// nothing; loadAd reports loaded and show reports shown to the listener that was set.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void destroy() {
        listener = null;
    }
}
