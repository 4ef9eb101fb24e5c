package com.brivetor.stream.player;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.huawei.hms.ads.HwAds;

import java.lang.ref.WeakReference;

public class MainApplication extends MultiDexApplication {

    static {
        // initializes the delegate class before the library flag is set
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ads SDK is initialized once per process, before any activity requests an ad.
        HwAds.init(this);
    }
}
