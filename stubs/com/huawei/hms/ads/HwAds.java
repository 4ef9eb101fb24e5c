// Stand-in for the Huawei ads SDK, which no registry here serves: only the members this app calls.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    /**
     * Empty here, unlike the SDK, which initializes ads.
     */
    public static void init(Context context) {
    }
}
