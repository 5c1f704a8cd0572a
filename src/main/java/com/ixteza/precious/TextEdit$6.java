package com.ixteza.precious;

import android.text.Selection;

/** @exclude */
class TextEdit$6 implements Runnable {

    private int position;
    private TextEdit textEdit;

    TextEdit$6(TextEdit textEdit, int i) {
        this.textEdit = textEdit;
        this.position = i;
    }

    @Override
    public void run() {
        // Skipped when the view was already released; position is a character offset into the
        // current text.
        if (this.textEdit.editText != null) {
            Selection.setSelection(this.textEdit.editText.getText(), this.position);
        }
    }
}
