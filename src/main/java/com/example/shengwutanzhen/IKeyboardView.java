package com.example.shengwutanzhen;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * The app's keyboard (res/xml/keyboard_full.xml): a key types its character at the cursor of the
 * IEditText last given by setEditText, the delete key removes the character before the cursor.
 * Touches stay with KeyboardView, so an OnTouchListener that returns false sees every press.
 */
public class IKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    private IEditText mEditText;

    public IKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyboard(new Keyboard(context, R.xml.keyboard_full));
        setOnKeyboardActionListener(this);
    }

    public void setEditText(IEditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        int start = Math.max(mEditText.getSelectionStart(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            text.insert(start, String.valueOf((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {}

    @Override
    public void onRelease(int primaryCode) {}

    @Override
    public void onText(CharSequence text) {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeDown() {}

    @Override
    public void swipeUp() {}
}
