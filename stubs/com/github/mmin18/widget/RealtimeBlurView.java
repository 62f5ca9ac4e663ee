// Stand-in for the RealtimeBlurView library, a renderer that is not rebuilt here: a plain
// translucent overlay instead of a blur of what lies under it.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
    }
}
