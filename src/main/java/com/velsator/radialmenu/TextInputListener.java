/*
 * Dialog click listener that reads the EditText's current text when a button is pressed and hands
 * it to the callback. With a null callback the click does nothing, and any exception from onSelect
 * is printed and swallowed.
 */
package com.velsator.radialmenu;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextInputListener implements DialogInterface.OnClickListener {
    private final TextCallback mCallback;
    private final EditText mInput;

    TextInputListener(TextCallback callback, EditText input) {
        mCallback = callback;
        mInput = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            try {
                mCallback.onSelect(mInput.getText().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
