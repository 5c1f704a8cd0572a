package com.ixteza.precious;

/** @exclude */
class TextEdit$5 implements Runnable {

    private TextEdit textEdit;

    TextEdit$5(TextEdit textEdit) {
        this.textEdit = textEdit;
    }

    @Override
    public void run() {
        // The render helper is registered with the GL renderer before the view is added, so the GL
        // copy exists once the view appears.
        if (this.textEdit.editText.viewToGLRenderHelper != null) {
            PreciousUiActivity.GetUiActivity().getGLSurfaceView().getPreciousRenderer().addViewToGLRenderable(this.textEdit.editText.viewToGLRenderHelper);
        }
        PreciousUiActivity.GetUiActivity().AddToView(this.textEdit.editText);
    }
}
