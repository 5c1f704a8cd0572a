package com.ixteza.precious;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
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

    TextEdit$CustomEditText editText;
    /**
     * The field's current text, kept here so GetText can be read from the GL thread.
     */
    String text = "";
    int x;
    int y;
    int width;
    int height;
    boolean wrapHeight;
    boolean sizeChanged = false;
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
                text = s.toString();
                // Only typed text goes to the engine; text the engine set is not sent back.
                if (editText.isEditting) {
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

        PreciousUiActivity.getMainHandler().post(new TextEdit$5(this));
        updateLayout();
    }

    /**
     * Returns the text as UTF-8; text set by SetText but not yet applied to the view is returned
     * already.
     */
    public byte[] GetText() {
        String current = this.text;
        TextEdit$CustomEditText view = this.editText;
        if (view != null && view.changePending(false)) {
            current = view.pendingText();
        }
        return PreciousJNI.StringToBytes(current);
    }

    public void SetText(byte[] textBytes) {
        String newText = PreciousJNI.StringFromBytes(textBytes);
        this.editText.requestChange(newText);
        PreciousUiActivity.getMainHandler().post(new TextEdit$8(this, newText));
    }

    public void SetCursorPosition(int position) {
        PreciousUiActivity.getMainHandler().post(new TextEdit$6(this, position));
    }

    /**
     * color is a packed ARGB int.
     */
    public void SetColor(int color) {
        PreciousUiActivity.getMainHandler().post(new TextEdit$7(this, color));
    }

    public void SetPosition(int x, int y) {
        this.x = x;
        this.y = y;
        updateLayout();
    }

    public void SetSize(int width, int height) {
        this.sizeChanged = this.width != width || this.height != height;
        this.width = width;
        this.height = height;
        updateLayout();
    }

    /**
     * A maxLines of zero or less lifts the line limit; with wrapHeight the limits also bound the
     * height.
     */
    public void SetLineLimits(int minLines, int maxLines) {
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
                if (editText.viewToGLRenderHelper != null) {
                    PreciousUiActivity.GetUiActivity().getGLSurfaceView().getPreciousRenderer().removeViewToGLRenderable(editText.viewToGLRenderHelper);
                    editText.viewToGLRenderHelper = null;
                }
                if (editText.getParent() != null) {
                    ((ViewGroup) editText.getParent()).removeView(editText);
                }
                editText = null;
                PreciousLog.i(TAG, "TextEdit released");
            }
        });
    }

    /**
     * Positions and sizes the view on the main thread (TextEdit$9).
     */
    void updateLayout() {
        PreciousUiActivity.getMainHandler().post(new TextEdit$9(this));
    }
}
