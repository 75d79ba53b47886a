/*
 * Stand-in for the Google Mobile Ads banner view (the ad service is not served here): a plain
 * View for the layouts. Nothing ever loads, so it stays empty and takes no height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /**
     * Only logs; the real AdView requests a banner.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "no ad service: banner not loaded");
    }
}
