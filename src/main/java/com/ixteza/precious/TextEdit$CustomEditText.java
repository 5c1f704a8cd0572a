/*
 * An EditText whose text is also drawn onto a GL surface. Each onDraw posts a DrawToGL task to the
 * GL thread, which paints the owner's text onto a canvas from viewToGLRenderHelper. The view
 * itself draws only while editing or when hideWhenIdle is off. A LimitWatcher added at
 * construction reverts edits that go past maxLines or maxCharacters. Changes from elsewhere are
 * queued with requestChange and read back with changePending and pendingText.
 */
package com.ixteza.precious;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

class TextEdit$CustomEditText extends EditText {

    /**
     * Together with pendingContent, this forms one queued change: requestChange sets it, and only
     * changePending(true) clears it.
     */
    public boolean textPending;
    int maxLines = 1;
    int minLines = 1;
    /**
     * A value of zero or below, including this default of -1, turns off the character check in
     * LimitWatcher.
     */
    int maxCharacters = -1;
    /**
     * DrawToGL refreshes this on the GL thread and never lets it fall below minLines;
     * calculateHeight reads it.
     */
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

    /**
     * For example, a 40px line height with multiplier 1.0 and lineCount 3 gives 120.
     */
    public float calculateHeight() {
        return getLineHeight() * getLineSpacingMultiplier() * this.lineCount;
    }

    /**
     * Passing true clears the flag first, so such a call always returns false.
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
        if (!((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0 || (outAttrs.imeOptions & EditorInfo.IME_ACTION_NONE) != 0)) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }

    private void setUp() {
        // The watcher snapshots the text before each change so that it can restore it.
        addTextChangedListener(new LimitWatcher(this));
        setHorizontallyScrolling(true);
        setDrawingCacheEnabled(true);
        this.textPending = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The GL copy is refreshed on every draw, even when the view skips its own drawing below.
        PreciousUiActivity.GetUiActivity().runOnGLThread(new DrawToGL(this));
        if (this.isEditting || !this.textEdit.hideWhenIdle) {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not editing leaves the event unconsumed for other handlers.
        return this.isEditting ? super.onTouchEvent(event) : false;
    }

    public String pendingText() {
        return this.pendingContent;
    }

    public void requestChange(String str) {
        this.textPending = true;
        this.pendingContent = str;
    }

    /**
     * These values are only stored here; updateLineLimits applies them to the view, while
     * LimitWatcher reads maxLines directly.
     */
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

    /** @exclude */
    static class LimitWatcher implements TextWatcher {

        private String previousText;
        private int previousStart;
        private TextEdit$CustomEditText editText;

        LimitWatcher(TextEdit$CustomEditText editText) {
            this.editText = editText;
            this.previousStart = 0;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The setText reverts below would otherwise re-enter this watcher, so it is detached
            // and then re-attached at the end.
            this.editText.removeTextChangedListener(this);
            // Revert the edit if it exceeds the line or character limit
            if (this.editText.maxLines > 0 && this.editText.getLineCount() > this.editText.maxLines) {
                this.editText.setText(this.previousText);
                // The cursor returns to the position where the rejected edit began.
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
            // This snapshot is what afterTextChanged restores when a limit is exceeded.
            this.previousText = s.toString();
            this.previousStart = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /** @exclude */
    static class DrawToGL implements Runnable {

        private TextEdit$CustomEditText editText;

        DrawToGL(TextEdit$CustomEditText editText) {
            this.editText = editText;
        }

        @Override
        public void run() {
            // Without a helper, only the line count at the end is updated.
            if (this.editText.viewToGLRenderHelper != null) {
                try {
                    Canvas canvas = this.editText.viewToGLRenderHelper.onDrawViewBegin();
                    if (canvas != null) {
                        // A transparent CLEAR wipes the previous frame before the text is redrawn.
                        canvas.drawColor(Color.parseColor("#00ffffff"), PorterDuff.Mode.CLEAR);
                        Paint paint = new Paint();
                        if (this.editText.textEdit.editText != null) {
                            paint.setColor(this.editText.textEdit.editText.getCurrentTextColor());
                        } else {
                            paint.setColor(Color.WHITE);
                        }
                        int textSize = (int) this.editText.getTextSize();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setTextSize(textSize);
                        paint.setTypeface(this.editText.getTypeface());
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        int horizontalGravity = this.editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
                        int verticalGravity = this.editText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                        // This is the baseline y. With canvas height 100, ascent -30 and descent
                        // 8, centered text gives 50 - (-22/2) = 61. Bottom gravity uses the canvas
                        // height, and any other gravity uses textSize.
                        int height = verticalGravity == Gravity.CENTER_VERTICAL ? (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2.0f)) : verticalGravity == Gravity.BOTTOM ? canvas.getHeight() : textSize;
                        int left = 0;
                        if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                            // The width is measured from this view's own text, although the drawn
                            // string comes from ownerEdit.
                            left = (int) ((canvas.getWidth() / 2) - (paint.measureText(this.editText.getText().toString()) / 2.0f));
                        } else if (horizontalGravity == Gravity.RIGHT) {
                            left = canvas.getWidth() - (int) paint.measureText(this.editText.getText().toString());
                        }
                        // The drawn string is the owner's text decoded by PreciousJNI, not this
                        // view's Editable.
                        String content = PreciousJNI.StringFromBytes(this.editText.ownerEdit.GetText());
                        String displayText = content;
                        if (this.editText.isPassword) {
                            displayText = "";
                            // Each character becomes one bullet, so only the length of the text
                            // shows.
                            for (int i = 0; i < content.length(); i++) {
                                displayText = displayText + "\u2022";
                            }
                        }
                        canvas.drawText(displayText, left, height, paint);
                    }
                    // onDrawViewEnd is still called when onDrawViewBegin returned a null canvas.
                    this.editText.viewToGLRenderHelper.onDrawViewEnd();
                } catch (Surface.OutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            this.editText.lineCount = this.editText.getLineCount();
            // For example, a one-line view with minLines 3 stores 3.
            this.editText.lineCount = this.editText.lineCount < this.editText.minLines ? this.editText.minLines : this.editText.lineCount;
        }
    }
}
