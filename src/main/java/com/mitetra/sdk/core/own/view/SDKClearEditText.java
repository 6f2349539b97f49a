/*
 * Keeps a clear icon in the right compound-drawable slot only while the field holds text. The icon
 * is refreshed after every text change and once at construction. A finger lift over the right
 * padding while the icon shows empties the field, and the watcher then hides the icon.
 */
package com.mitetra.sdk.core.own.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mitetra.sdk.framework.common.ResUtil;

/**
 * An EditText that shows a clear control at its end while it holds text; a tap on it empties it.
 */
public class SDKClearEditText extends EditText {
    private final Drawable clearDrawable;

    public SDKClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ResUtil.getDrawable("sdk_clear", context);
        // Bounds are needed because setCompoundDrawables draws with the bounds already set on the
        // drawable.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearControl();
            }
        });
        updateClearControl();
    }

    private void updateClearControl() {
        // Left, top and bottom drawables are kept as they are; only index 2, the right one,
        // changes.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
