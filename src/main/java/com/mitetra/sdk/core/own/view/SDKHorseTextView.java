/*
 * Scrolls its single line as an endless marquee, and always reports itself focused so the marquee
 * runs without real focus.
 */
package com.mitetra.sdk.core.own.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls as a marquee without needing focus.
 */
public class SDKHorseTextView extends TextView {

    public SDKHorseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
