/*
 * Checks TextEdit and its CustomEditText view. Creating a field adds the view to the UI activity's
 * layout, and setters take effect on the main thread while GetText answers at once. Committed
 * input and keyboard state reach the engine from another thread. Edits past the line or character
 * limits are rolled back, and password text is drawn as bullets. Posted work is run with idle(),
 * and engine calls are awaited with awaitEngine.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextEditTest
{
	@Before
	public void start()
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(TextEdit edit)
	{
		return PreciousJNI.StringFromBytes(edit.GetText());
	}

	/** Engine calls arrive on the GL thread; waits a bounded time for the expected one. */
	private static String awaitEngine(String name, String expected) throws InterruptedException
	{
		// Checks at most 100 times, 50 ms apart; it returns the last call of that name even when
		// it never matched, so the assertEquals shows what arrived.
		for (int i = 0; i < 100 && !expected.equals(Engine.last(name)); i++)
			Thread.sleep(50);
		return Engine.last(name);
	}

	private static TextEdit field(boolean password)
	{
		// The field sits at 10,20 with size 300 by 60, text size 24 and left-top gravity; the view
		// is added on the main thread, so idle() runs before the field is used.
		TextEdit edit = new TextEdit(10, 20, 300, 60, 24f, Gravity.LEFT | Gravity.TOP, password, false, true);
		idle();
		return edit;
	}

	@Test
	public void engineDrivesField() throws InterruptedException
	{
		TextEdit edit = field(false);
		assertSame(PreciousUiActivity.GetUiActivity().getLayout(), edit.editText.getParent());

		edit.SetText(PreciousJNI.StringToBytes("hello"));
		// Read back before the main thread applied it.
		assertEquals("hello", text(edit));
		idle();
		assertEquals("hello", edit.editText.getText().toString());

		edit.StartEditing();
		idle();
		assertTrue(edit.editText.isEditting);
		Engine.clear();
		// Committing through the input connection appends " you", and the engine receives the
		// whole resulting string.
		edit.editText.onCreateInputConnection(new EditorInfo()).commitText(" you", 1);
		assertEquals("nativeUpdateTextBoxString(hello you)", awaitEngine("nativeUpdateTextBoxString", "nativeUpdateTextBoxString(hello you)"));

		edit.SetPosition(40, 50);
		edit.SetColor(0xFFFF0000);
		idle();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit.editText.getLayoutParams();
		// SetPosition moves only the margins; the width stays at the 300 given at construction.
		assertEquals(40, params.leftMargin);
		assertEquals(50, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(0xFFFF0000, edit.editText.getCurrentTextColor());

		edit.EndEditing();
		idle();
		assertFalse(edit.editText.isEditting);
		assertEquals("nativeSetKeyboardOnScreen(false)", awaitEngine("nativeSetKeyboardOnScreen", "nativeSetKeyboardOnScreen(false)"));
		System.out.println("TextEditTest: GetText() = " + text(edit) + "; engine received " + Engine.calls());
		assertEquals("hello you", text(edit));

		edit.Release();
		idle();
		// Release clears editText once idle() runs the posted work.
		assertNull(edit.editText);
	}

	@Test
	public void editsOverTheLimitsAreUndone()
	{
		TextEdit edit = field(false);
		TextEdit$CustomEditText view = edit.editText;
		// With at most 2 lines allowed, committing "\nc" would make three lines, so the text stays
		// "a\nb".
		view.setLineLimits(1, 2);
		view.setText("a\nb");
		view.onCreateInputConnection(new EditorInfo()).commitText("\nc", 1);
		assertEquals("a\nb", view.getText().toString());

		// A 5 character limit rejects a sixth character, and GetText reports the restored text as
		// well.
		view.setMaxCharacters(5);
		view.setText("hello");
		view.onCreateInputConnection(new EditorInfo()).commitText("!", 1);
		assertEquals("hello", view.getText().toString());
		assertEquals("hello", text(edit));
	}

	@Test
	public void passwordIsDrawnAsBullets()
	{
		TextEdit edit = field(true);
		edit.SetText(PreciousJNI.StringToBytes("hello"));
		idle();
		final StringBuilder drawn = new StringBuilder();
		// Swaps in a render helper whose canvas records each drawText string instead of drawing
		// it.
		edit.editText.viewToGLRenderHelper = new ViewToGLRenderable()
		{
			@Override
			public Canvas onDrawViewBegin()
			{
				return new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888))
				{
					@Override
					public void drawText(String text, float x, float y, Paint paint)
					{
						drawn.append(text);
					}
				};
			}
		};
		// Runs the draw task directly; the five letters of "hello" are drawn as five bullets.
		new TextEdit$CustomEditText.DrawToGL(edit.editText).run();
		assertEquals("\u2022\u2022\u2022\u2022\u2022", drawn.toString());
	}
}
