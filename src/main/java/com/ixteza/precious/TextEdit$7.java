package com.ixteza.precious;

/** @exclude */
class TextEdit$7 implements Runnable {

    private int color;
    private TextEdit textEdit;

    TextEdit$7(TextEdit textEdit, int i) {
        this.textEdit = textEdit;
        this.color = i;
    }

    @Override
    public void run() {
        // The color is a packed ARGB int; nothing happens if the view is gone.
        if (this.textEdit.editText != null) {
            this.textEdit.editText.setTextColor(this.color);
        }
    }
}
