package com.ixteza.precious;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

class TextEdit$CustomEditText extends EditText {

    public boolean textPending;
    int maxLines = 1;
    int minLines = 1;
    /**
     * -1 means no character limit; the watcher only enforces values above zero.
     */
    int maxCharacters = -1;
    public int lineCount = 1;
    public TextEdit ownerEdit = null;
    public ViewToGLRenderable viewToGLRenderHelper = null;
    public boolean isEditting = false;
    public boolean isPassword = false;
    final TextEdit textEdit;
    private String pendingContent;

    public TextEdit$CustomEditText(TextEdit textEdit, Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.textEdit = textEdit;
        setUp();
    }

    public TextEdit$CustomEditText(TextEdit textEdit, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textEdit = textEdit;
        setUp();
    }

    public TextEdit$CustomEditText(TextEdit textEdit, Context context) {
        super(context);
        this.textEdit = textEdit;
        setUp();
    }

    public float calculateHeight() {
        // Height equals line height times spacing times lineCount; for example, 20 px × 1.0 × 3
        // lines gives 60.
        return getLineHeight() * getLineSpacingMultiplier() * ((float) this.lineCount);
    }

    /**
     * Passing true clears the pending flag; the result is the flag after any clearing.
     */
    public boolean changePending(boolean remove) {
        if (remove) {
            this.textPending = false;
        }
        return this.textPending;
    }

    public int getMaxCharacters() {
        return this.maxCharacters;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Clear the no-enter-action flag unless the action is "none"
        if (!((outAttrs.imeOptions & 0x40000000) == 0 || (outAttrs.imeOptions & 1) != 0)) {
            outAttrs.imeOptions &= -1073741825;
        }
        return ic;
    }

    private void setUp() {
        addTextChangedListener(new TextEdit$CustomEditText$1(this));
        // Horizontal scrolling keeps single-line text from wrapping.
        setHorizontallyScrolling(true);
        setDrawingCacheEnabled(true);
        this.textPending = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every draw queues a GL-thread redraw of the texture copy; the normal draw runs only
        // while editing or when the view is not hidden while idle.
        PreciousUiActivity.GetUiActivity().runOnGLThread(new TextEdit$CustomEditText$2(this));
        if (this.isEditting || !this.textEdit.hideWhenIdle) {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored unless editing, so an idle field does not take focus.
        return this.isEditting ? super.onTouchEvent(event) : false;
    }

    public String pendingText() {
        return this.pendingContent;
    }

    /**
     * Only stores the text and raises the flag; applying it is left to other code.
     */
    public void requestChange(String str) {
        this.textPending = true;
        this.pendingContent = str;
    }

    public void setLineLimits(int min, int max) {
        this.minLines = min;
        this.maxLines = max;
    }

    public void setMaxCharacters(int max) {
        this.maxCharacters = max;
    }

    public void updateLineLimits() {
        setMinLines(this.minLines);
        setMaxLines(this.maxLines);
    }
}
