package com.ixteza.precious;

import android.text.Editable;
import android.text.TextWatcher;

/** @exclude */
class TextEdit$CustomEditText$1 implements TextWatcher {

    private String previousText;
    private int previousStart;
    private TextEdit$CustomEditText editText;

    TextEdit$CustomEditText$1(TextEdit$CustomEditText customEditText) {
        this.editText = customEditText;
        this.previousStart = 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener detaches itself so that the setText used to revert does not re-enter this
        // callback.
        this.editText.removeTextChangedListener(this);
        // Revert the edit if it exceeds the line or character limit
        if (this.editText.maxLines > 0 && this.editText.getLineCount() > this.editText.maxLines) {
            // Restores the text captured before the edit, with the cursor at the start offset of
            // the rejected change.
            this.editText.setText(this.previousText);
            this.editText.setSelection(this.previousStart);
        }
        if (this.editText.maxCharacters > 0 && s.toString().length() > this.editText.maxCharacters) {
            this.editText.setText(this.previousText);
            this.editText.setSelection(this.previousStart);
        }
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Snapshot taken on every change, so a revert only undoes the most recent edit.
        this.previousText = s.toString();
        this.previousStart = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
