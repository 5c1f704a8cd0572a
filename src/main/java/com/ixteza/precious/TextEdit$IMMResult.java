package com.ixteza.precious;

import android.os.Bundle;
import android.os.ResultReceiver;

class TextEdit$IMMResult extends ResultReceiver {

    public int result = -1;
    private TextEdit textEdit;

    public TextEdit$IMMResult(TextEdit textEdit) {
        super(null);
        this.textEdit = textEdit;
    }

    @Override
    public void onReceiveResult(int r, Bundle data) {
        this.result = r;
        // Results 1 and 3 end editing; 0 and other codes leave the state as it is.
        if (this.result != 0) {
            if (this.result == 1) {
                this.textEdit.editText.isEditting = false;
            } else if (this.result == 3) {
                this.textEdit.editText.isEditting = false;
            }
        }
    }
}
