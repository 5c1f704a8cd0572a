/*
 * Receives the keyboard show/hide result from InputMethodManager and stores its code. When the
 * keyboard reports it is hidden, it clears isEditting on the owner's editor, so that view stops
 * taking touches.
 */
package com.ixteza.precious;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

class TextEdit$IMMResult extends ResultReceiver {

    /**
     * This stays -1 until the first result arrives.
     */
    public int result = -1;
    private TextEdit textEdit;

    public TextEdit$IMMResult(TextEdit textEdit) {
        super(null);
        this.textEdit = textEdit;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        this.result = resultCode;
        // A hidden keyboard ends editing; other results leave the state as it is.
        if (this.result != InputMethodManager.RESULT_UNCHANGED_SHOWN) {
            if (this.result == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
                this.textEdit.editText.isEditting = false;
            } else if (this.result == InputMethodManager.RESULT_HIDDEN) {
                this.textEdit.editText.isEditting = false;
            }
        }
    }
}
