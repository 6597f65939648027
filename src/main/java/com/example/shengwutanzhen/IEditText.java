package com.example.shengwutanzhen;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field typed into only by the app's own keyboard: the system soft keyboard stays hidden,
 * and on gaining focus the field hands itself to the IKeyboardView it was given.
 */
public class IEditText extends EditText {
    private IKeyboardView mIKeyboardView;

    public IEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    public void setmIKeyboardView(IKeyboardView mIKeyboardView) {
        this.mIKeyboardView = mIKeyboardView;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && mIKeyboardView != null) {
            mIKeyboardView.setEditText(this);
        }
    }
}
