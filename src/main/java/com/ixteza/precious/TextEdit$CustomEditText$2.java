package com.ixteza.precious;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.Surface;

/** @exclude */
class TextEdit$CustomEditText$2 implements Runnable {

    private TextEdit$CustomEditText editText;

    TextEdit$CustomEditText$2(TextEdit$CustomEditText customEditText) {
        this.editText = customEditText;
    }

    @Override
    public void run() {
        if (this.editText.viewToGLRenderHelper != null) {
            try {
                Canvas canvas = this.editText.viewToGLRenderHelper.onDrawViewBegin();
                if (canvas != null) {
                    // Clears the GL canvas to fully transparent before drawing the text.
                    canvas.drawColor(Color.parseColor("#00ffffff"), PorterDuff.Mode.CLEAR);
                    Paint paint = new Paint();
                    if (this.editText.textEdit.editText != null) {
                        paint.setColor(this.editText.textEdit.editText.getCurrentTextColor());
                    } else {
                        // Falls back to opaque white when the owner's view is gone.
                        paint.setColor(-1);
                    }
                    int textSize = (int) this.editText.getTextSize();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize((float) textSize);
                    paint.setTypeface(this.editText.getTypeface());
                    // Flag 1 turns on anti-aliasing.
                    paint.setFlags(1);
                    // The low bits give horizontal gravity (1 center, 5 right) and the mask 112
                    // gives vertical gravity (16 center, 80 bottom).
                    int gravity = this.editText.getGravity() & 7;
                    int gravity2 = this.editText.getGravity() & 112;
                    // Baseline: centered uses half the height minus the ascent/descent midpoint;
                    // bottom uses the full height; otherwise the text size.
                    int height = gravity2 == 16 ? (int) ((((float) (canvas.getHeight() / 2)) - ((paint.descent() + paint.ascent()) / 2.0f)) + 0.0f) : gravity2 == 80 ? (int) (0.0f + ((float) canvas.getHeight())) : textSize;
                    int left = 0;
                    if (gravity == 1) {
                        // Centered text starts at half the canvas width minus half the measured
                        // text width.
                        left = (int) ((((float) (canvas.getWidth() / 2)) - (paint.measureText(this.editText.getText().toString()) / 2.0f)) + 0.0f);
                    } else if (gravity == 5) {
                        left = canvas.getWidth() - (int) paint.measureText(this.editText.getText().toString());
                    }
                    String str = "";
                    String content = PreciousJNI.StringFromBytes(this.editText.ownerEdit.GetText());
                    String displayText = content;
                    // In password mode each character is drawn as one bullet, so the length is
                    // kept but the content is hidden.
                    if (this.editText.isPassword) {
                        String str2 = str;
                        for (int i = 0; i < content.length(); i++) {
                            str2 = str2 + "\u2022";
                        }
                        displayText = str2;
                    }
                    canvas.drawText(displayText, (float) left, (float) height, paint);
                }
                // Called even when no canvas was returned, so that each begin is paired with an
                // end.
                this.editText.viewToGLRenderHelper.onDrawViewEnd();
            } catch (Surface.OutOfResourcesException e) {
                e.printStackTrace();
            }
        }
        this.editText.lineCount = this.editText.getLineCount();
        // The line count never goes below minLines, which keeps calculateHeight at least minLines
        // lines tall.
        this.editText.lineCount = this.editText.lineCount < this.editText.minLines ? this.editText.minLines : this.editText.lineCount;
    }
}
