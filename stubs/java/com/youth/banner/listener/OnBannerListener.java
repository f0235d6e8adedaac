// Stand-in for banner 1.x (not served): told the position of the page the user taps.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
