package com.ixteza.precious;

/** @exclude */
class TextEdit$9 implements Runnable {

    private TextEdit textEdit;

    TextEdit$9(TextEdit textEdit) {
        this.textEdit = textEdit;
    }

    @Override
    public void run() {
        // With wrapHeight the stored height is replaced by one computed from the line count, so
        // callers' height is ignored.
        if (this.textEdit.wrapHeight) {
            this.textEdit.height = (int) this.textEdit.editText.calculateHeight();
            this.textEdit.editText.updateLineLimits();
        }
        boolean z = this.textEdit.sizeChanged;
        // Resizes and then positions the view with the same bounds; the GL helper gets matching
        // dimensions.
        PreciousUiActivity.ResizeView(this.textEdit.editText, this.textEdit.x, this.textEdit.y, this.textEdit.width, this.textEdit.height);
        PreciousUiActivity.PositionAndSize(this.textEdit.editText, this.textEdit.x, this.textEdit.y, this.textEdit.width, this.textEdit.height);
        if (this.textEdit.editText.viewToGLRenderHelper != null) {
            this.textEdit.editText.viewToGLRenderHelper.setSize(this.textEdit.width, this.textEdit.height);
        }
    }
}
