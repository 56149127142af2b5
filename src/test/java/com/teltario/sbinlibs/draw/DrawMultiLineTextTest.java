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

	@Test
	public void wrapsAtTheLastWordThatFitsAndDrawsLinesBelowEachOther() {
		List<String> lines = new ArrayList<>();
		CDrawInfo info = new CDrawInfo();
		info.canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				lines.add(text.substring(start, end) + "@" + (int) x + "," + (int) y);
			}
		};
		info.mTextPaint = new Paint() {
			@Override
			public float ascent() { return -15; }
			@Override
			public float descent() { return 5; }
		};
		info.mTextPaint.setTextSize(20);
		info.strText = "aaaa bbbb cccc";
		info.iMaxWidth = (int) info.mTextPaint.measureText("aaaa bbbb c");
		info.iMaxLines = 3;
		info.iTextPosX = 5;
		info.iTextPosY = 50;
		new DrawMultiLineText().Draw(info);
		assertEquals(List.of("aaaa bbbb@5,50", "cccc@5,70"), lines);
	}
}
