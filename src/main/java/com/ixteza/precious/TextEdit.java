package com.ixteza.precious;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * An on-screen text field created and driven by the engine. The engine calls in from its own
 * thread; view work is posted to the main handler, and calls back to the engine are sent on the
 * GL thread.
 */
public class TextEdit {

    static final String TAG = "TextEdit";

    /**
     * Null after Release; every runnable posted by this class checks it before touching the view.
     */
    TextEdit$CustomEditText editText;
    /**
     * The field's current text, kept here so GetText can be read from the GL thread.
     */
    String text = "";
    /**
     * x, y, width and height are in pixels from the top left of the layout, and are read when a
     * LayoutUpdate runs, not when it is posted.
     */
    int x;
    int y;
    int width;
    int height;
    boolean wrapHeight;
    boolean hideWhenIdle;

    /**
     * Makes the view and its GL copy, then adds it to the layout and positions it on the main
     * thread. textSize is in pixels; gravity is an android.view.Gravity value.
     */
    public TextEdit(int x, int y, int width, int height, float textSize, int gravity, boolean isPassword, boolean wrapHeight, boolean hideWhenIdle) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.wrapHeight = wrapHeight;
        this.hideWhenIdle = hideWhenIdle;

        // Needs a running PreciousUiActivity; GetUiActivity is null before the first onCreate.
        this.editText = new TextEdit$CustomEditText(this, PreciousUiActivity.GetUiActivity());
        this.editText.ownerEdit = this;
        this.editText.viewToGLRenderHelper = new ViewToGLRenderable();
        this.editText.viewToGLRenderHelper.setOwner(this.editText);
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.editText.setGravity(gravity);
        this.editText.isPassword = isPassword;
        if (isPassword) {
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the main thread. text is kept current for every change, typed or set by
                // the engine.
                text = s.toString();
                // Only typed text goes to the engine; text the engine set is not sent back.
                if (editText.isEditting) {
                    // Converted here, so the GL thread gets the bytes of this change even if the
                    // field changes again first.
                    final byte[] bytes = PreciousJNI.StringToBytes(text);
                    PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            PreciousJNI.nativeUpdateTextBoxString(bytes);
                        }
                    });
                }
            }
        });
        PreciousLog.i(TAG, "TextEdit create " + x + ", " + y + " " + width + "x" + height);

        // Both go through the main handler in order, so the view is in the layout before its first
        // LayoutUpdate runs.
        PreciousUiActivity.getMainHandler().post(new AddToView(this));
        updateLayout();
    }

    /**
     * Returns the text as UTF-8; text set by SetText but not yet applied to the view is returned
     * already.
     */
    public byte[] GetText() {
        String current = this.text;
        TextEdit$CustomEditText view = this.editText;
        // Between SetText and its TextUpdate the view still shows the old text, so the requested
        // text is returned instead.
        if (view != null && view.changePending(false)) {
            current = view.pendingText();
        }
        return PreciousJNI.StringToBytes(current);
    }

    public void SetText(byte[] textBytes) {
        String newText = PreciousJNI.StringFromBytes(textBytes);
        // Recorded at once on the caller's thread, so GetText returns the new text before
        // TextUpdate has run.
        this.editText.requestChange(newText);
        PreciousUiActivity.getMainHandler().post(new TextUpdate(this, newText));
    }

    public void SetCursorPosition(int position) {
        // Runs after any SetText posted before it. Example: SetText then SetCursorPosition(0)
        // first puts the cursor at the end of the text, then moves it to 0.
        PreciousUiActivity.getMainHandler().post(new CursorUpdate(this, position));
    }

    /**
     * color is a packed ARGB int.
     */
    public void SetColor(int color) {
        PreciousUiActivity.getMainHandler().post(new ColorUpdate(this, color));
    }

    public void SetPosition(int x, int y) {
        // Only stored here; the view moves when the posted LayoutUpdate runs. Several calls before
        // it runs leave only the last values.
        this.x = x;
        this.y = y;
        updateLayout();
    }

    public void SetSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateLayout();
    }

    /**
     * A maxLines of zero or less lifts the line limit; with wrapHeight the limits also bound the
     * height.
     */
    public void SetLineLimits(int minLines, int maxLines) {
        // Applied to the view on the caller's thread; only the layout pass that picks up the new
        // limits is posted.
        this.editText.setLineLimits(minLines, maxLines);
        updateLayout();
    }

    public void SetMaxCharacters(int maxCharacters) {
        this.editText.setMaxCharacters(maxCharacters);
    }

    /**
     * Focuses the field and shows the keyboard.
     */
    public void StartEditing() {
        PreciousUiActivity.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (editText == null) {
                    return;
                }
                // Set before focus, so from here on typed text is sent to the engine.
                editText.isEditting = true;
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) PreciousUiActivity.GetUiActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0, new TextEdit$IMMResult(TextEdit.this));
                PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        PreciousJNI.nativeSetKeyboardOnScreen(true);
                    }
                });
            }
        });
    }

    /**
     * Hides the keyboard and clears the focus; TextEdit$IMMResult ends editing once the keyboard
     * reports it is hidden.
     */
    public void EndEditing() {
        PreciousUiActivity.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (editText == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) PreciousUiActivity.GetUiActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, new TextEdit$IMMResult(TextEdit.this));
                editText.clearFocus();
                PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        PreciousJNI.nativeSetKeyboardOnScreen(false);
                    }
                });
            }
        });
    }

    /**
     * Removes the view and its GL copy. After this, GetText, SetCursorPosition, SetColor, StartEditing,
     * EndEditing and Release do nothing to the view; SetText, SetLineLimits and SetMaxCharacters throw
     * a NullPointerException, and SetPosition and SetSize throw one on the main thread.
     */
    public void Release() {
        PreciousUiActivity.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (editText == null) {
                    return;
                }
                // The GL copy is unregistered before the view leaves the layout.
                if (editText.viewToGLRenderHelper != null) {
                    PreciousUiActivity.GetUiActivity().getGLSurfaceView().getPreciousRenderer().removeViewToGLRenderable(editText.viewToGLRenderHelper);
                    editText.viewToGLRenderHelper = null;
                }
                if (editText.getParent() != null) {
                    ((ViewGroup) editText.getParent()).removeView(editText);
                }
                // This marks the release for every runnable still queued for this field.
                editText = null;
                PreciousLog.i(TAG, "TextEdit released");
            }
        });
    }

    /**
     * Positions and sizes the view on the main thread (LayoutUpdate).
     */
    void updateLayout() {
        // LayoutUpdate reads the fields when it runs, so it uses the latest position and size.
        PreciousUiActivity.getMainHandler().post(new LayoutUpdate(this));
    }

    /** @exclude */
    static class AddToView implements Runnable {

        private TextEdit textEdit;

        AddToView(TextEdit textEdit) {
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

    /** @exclude */
    static class CursorUpdate implements Runnable {

        private int position;
        private TextEdit textEdit;

        CursorUpdate(TextEdit textEdit, int position) {
            this.textEdit = textEdit;
            this.position = position;
        }

        @Override
        public void run() {
            // Skipped when the view was already released; position is a character offset into the
            // current text.
            if (this.textEdit.editText != null) {
                // position must lie between 0 and the text length; a larger one throws
                // IndexOutOfBoundsException on the main thread.
                Selection.setSelection(this.textEdit.editText.getText(), this.position);
            }
        }
    }

    /** @exclude */
    static class ColorUpdate implements Runnable {

        private int color;
        private TextEdit textEdit;

        ColorUpdate(TextEdit textEdit, int color) {
            this.textEdit = textEdit;
            this.color = color;
        }

        @Override
        public void run() {
            // The color is a packed ARGB int; nothing happens if the view is gone.
            if (this.textEdit.editText != null) {
                this.textEdit.editText.setTextColor(this.color);
            }
        }
    }

    /** @exclude */
    static class TextUpdate implements Runnable {

        private String newText;
        private TextEdit textEdit;

        TextUpdate(TextEdit textEdit, String newText) {
            this.textEdit = textEdit;
            this.newText = newText;
        }

        @Override
        public void run() {
            if (this.textEdit.editText != null) {
                // setText fires afterTextChanged; whether the engine hears of the change depends
                // on isEditting.
                this.textEdit.editText.setText(this.newText);
                this.textEdit.text = this.newText;
                // Clears the pending flag, since this text is now applied directly and a queued
                // requestChange must not overwrite it.
                this.textEdit.editText.changePending(true);
                // Puts the cursor at the end of the new text.
                this.textEdit.editText.setSelection(this.textEdit.editText.getText().length());
                // Laid out again, since with wrapHeight the new text can change the height.
                this.textEdit.updateLayout();
            }
        }
    }

    /** @exclude */
    static class LayoutUpdate implements Runnable {

        private TextEdit textEdit;

        LayoutUpdate(TextEdit textEdit) {
            this.textEdit = textEdit;
        }

        @Override
        public void run() {
            // With wrapHeight the stored height is replaced by one computed from the line count, so
            // callers' height is ignored.
            if (this.textEdit.wrapHeight) {
                this.textEdit.height = (int) this.textEdit.editText.calculateHeight();
                // Run after the height has been computed from the line count.
                this.textEdit.editText.updateLineLimits();
            }
            // Resizes and then positions the view with the same bounds; the GL helper gets matching
            // dimensions.
            PreciousUiActivity.ResizeView(this.textEdit.editText, this.textEdit.x, this.textEdit.y, this.textEdit.width, this.textEdit.height);
            PreciousUiActivity.PositionAndSize(this.textEdit.editText, this.textEdit.x, this.textEdit.y, this.textEdit.width, this.textEdit.height);
            if (this.textEdit.editText.viewToGLRenderHelper != null) {
                this.textEdit.editText.viewToGLRenderHelper.setSize(this.textEdit.width, this.textEdit.height);
            }
        }
    }
}
