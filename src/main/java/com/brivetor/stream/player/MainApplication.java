package com.brivetor.stream.player;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.huawei.hms.ads.HwAds;

public class MainApplication extends MultiDexApplication {

    static {
        // lets vector drawables be used from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ads SDK is initialized once per process, before any activity requests an ad.
        HwAds.init(this);
    }
}
