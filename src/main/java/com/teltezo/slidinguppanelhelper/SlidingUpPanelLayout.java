package com.teltezo.slidinguppanelhelper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player panel layout of the screens: the sliding panel library's layout under the name the
 * layouts and BaseActivity use.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
