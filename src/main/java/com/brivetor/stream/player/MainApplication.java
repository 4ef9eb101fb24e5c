package com.brivetor.stream.player;

import c.b.c.k;
import c.b.i.j0;
import c.e.b_2;
import c.q.f;

import com.huawei.hms.ads.HwAds;

import java.lang.ref.WeakReference;

public class MainApplication extends f {

    static {
        // initializes the delegate class before the library flag is set
        b_2<WeakReference<k>> delegates = k.a_4;
        j0.b = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ads SDK is initialized once per process, before any activity requests an ad.
        HwAds.init(this);
    }
}
