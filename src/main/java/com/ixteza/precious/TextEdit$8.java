package com.ixteza.precious;

/** @exclude */
class TextEdit$8 implements Runnable {

    private String newText;
    private TextEdit textEdit;

    TextEdit$8(TextEdit textEdit, String str) {
        this.textEdit = textEdit;
        this.newText = str;
    }

    @Override
    public void run() {
        if (this.textEdit.editText != null) {
            this.textEdit.editText.setText(this.newText);
            this.textEdit.text = this.newText;
            // Clears the pending flag, since this text is now applied directly and a queued
            // requestChange must not overwrite it.
            this.textEdit.editText.changePending(true);
            // Puts the cursor at the end of the new text.
            this.textEdit.editText.setSelection(this.textEdit.editText.getText().length());
            this.textEdit.updateLayout();
        }
    }
}
