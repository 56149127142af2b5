/*
 * Checks that combineImages returns a new bitmap the thumbnail's size, with the icon covering
 * pixel (10,10) but not the corner (0,0), and that both inputs are left unchanged. NATIVE graphics
 * mode makes the pixel reads real.
 */
package com.example.mymedia.ui.imagehelp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The playing thumbnail: the playing icon drawn over a cached thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelpTest {

	@Test
	public void combineImagesDrawsTheIconOverACopy() {
		Bitmap thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.RED);
		Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.GREEN);

		Bitmap combined = ImageHelp.getInstance().combineImages(thumbnail, icon);

		assertEquals(20, combined.getWidth());
		assertEquals(Color.RED, combined.getPixel(0, 0));
		assertEquals(Color.GREEN, combined.getPixel(10, 10));
		// The thumbnail is still red where the icon went, so the drawing went into a copy.
		assertEquals(Color.RED, thumbnail.getPixel(10, 10));
		// The icon keeps its size and colour after use.
		assertEquals(10, icon.getWidth());
		assertEquals(Color.GREEN, icon.getPixel(0, 0));
	}
}
