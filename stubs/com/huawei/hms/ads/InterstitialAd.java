// Stand-in for the Huawei ads SDK, which no registry here serves: it shows no ad. loadAd reports
// loaded on the main looper, and show reports the ad closed at once.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never calls onAdFailed, unlike the SDK.
     */
    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Skips onAdOpened and onAdImpression, which the SDK calls.
     */
    public void show(Activity activity) {
        loaded = false;
        adListener.onAdClosed();
    }
}
