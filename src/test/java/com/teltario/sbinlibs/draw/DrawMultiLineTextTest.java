/*
 * Tests DrawMultiLineText.Draw through a canvas that records each line it draws, with fixed font
 * metrics. info() sets a maximum width equal to the measured width of the first iMaxWidthChars
 * characters, so wrap points depend only on the text.
 */
package com.teltario.sbinlibs.draw;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** repeateTextButton draws its text through DrawMultiLineText: wrapped at a word, one line under the other. */
@RunWith(RobolectricTestRunner.class)
public class DrawMultiLineTextTest {

	private final List<String> lines = new ArrayList<>();

	private CDrawInfo info(String strText, int iMaxWidthChars) {
		CDrawInfo info = new CDrawInfo();
		// Records each drawn line with its integer x and baseline y instead of drawing it.
		info.canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				lines.add(text.substring(start, end) + "@" + (int) x + "," + (int) y);
			}
		};
		// Fixed metrics make each line descent - ascent = 5 - (-15) = 20 high, so lines should sit
		// at y 50, 70 and so on.
		info.mTextPaint = new Paint() {
			@Override
			public float ascent() { return -15; }
			@Override
			public float descent() { return 5; }
		};
		info.mTextPaint.setTextSize(20);
		info.strText = strText;
		// With 11 characters the limit is the width of "aaaa bbbb c", so "aaaa bbbb" fits and
		// "aaaa bbbb cccc" does not.
		info.iMaxWidth = (int) info.mTextPaint.measureText(strText.substring(0, iMaxWidthChars));
		info.iMaxLines = 3;
		info.iTextPosX = 5;
		info.iTextPosY = 50;
		return info;
	}

	@Test
	public void wrapsAtTheLastWordThatFitsAndDrawsLinesBelowEachOther() {
		new DrawMultiLineText().Draw(info("aaaa bbbb cccc", 11));
		assertEquals(List.of("aaaa bbbb@5,50", "cccc@5,70"), lines);
	}

	@Test
	public void aWordTooLongForALaterLineEndsTheWrapping() {
		new DrawMultiLineText().Draw(info("aaaa bbbbbbbbbbbbbbbb cc", 11));
		// The long word cannot join "aaaa", so the first line is "aaaa"; the rest is still too
		// wide, yet it is drawn whole on the next line and wrapping stops there.
		assertEquals(List.of("aaaa@5,50", "bbbbbbbbbbbbbbbb cc@5,70"), lines);
	}
}
