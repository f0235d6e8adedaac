/*
 * Subclasses the banner library's BannerViewPager and passes both the code-only and XML-inflation
 * constructors straight through, adding no behavior of its own.
 */
package com.elbevan.app.widget.custombannerView;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.view.BannerViewPager;

public class CustomBannerViewPager extends BannerViewPager {

    public CustomBannerViewPager(Context context) {
        super(context);
    }
    public CustomBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
