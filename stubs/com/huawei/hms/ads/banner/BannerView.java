// Stand-in for the Huawei ads SDK, which no registry here serves: a plain empty view, no ad.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class BannerView extends FrameLayout {
    /**
     * Ignores the adId and bannerSize attributes the SDK reads.
     */
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdParam adParam) {
    }
}
