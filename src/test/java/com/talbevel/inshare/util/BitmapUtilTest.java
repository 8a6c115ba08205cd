/*
 * Checks BitmapUtil's rotate, trim and resize helpers on real PNGs written to a temp folder under
 * native graphics. png(size) writes a solid blue square and returns its path. One test checks that
 * rotating by 0, trimming with no margins and rotating an ImageView all leave bitmaps that are
 * still usable and drawable. The other checks that missing or non-image files give null rather
 * than throwing.
 */
package com.talbevel.inshare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A PNG of the given size on disk, as a photo the user picked. */
	private String png(int size) throws Exception {
		Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		File file = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void rotatedAndTrimmedBitmapsStayUsable() throws Exception {
		String photo = png(400);
		// an unrotated photo: degree 0
		Bitmap same = BitmapUtil.rotaingBitmap(0, BitmapFactory.decodeFile(photo));
		// With degree 0, the returned bitmap must still be usable by the caller.
		assertFalse(same.isRecycled());

		// all margins 0, subsampled to 200x200: the crop is the whole decoded bitmap
		Bitmap trimmed = BitmapUtil.instance().trimBitmap(photo, 0, 0, 100, 100, 0, 0);
		// The expected width is half of the 400-pixel source.
		assertEquals(200, trimmed.getWidth());
		assertFalse(trimmed.isRecycled());

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(BitmapFactory.decodeFile(photo));
		BitmapUtil.rotateImageView(view, 90);
		// Rotating the view must leave its drawable's bitmap unrecycled.
		assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
		view.layout(0, 0, 400, 400);
		// Android refuses to draw a recycled bitmap, so drawing the laid-out view onto a 400x400
		// canvas is the real check.
		view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void missingOrNonImageFilesGiveNull() throws Exception {
		String missing = new File(tmp.getRoot(), "none.jpg").getPath();
		File text = tmp.newFile("note.jpg");
		// The .jpg name holds plain text, so any failure comes from decoding and not from the
		// name.
		Files.write(text.toPath(), "no image".getBytes("UTF-8"));

		assertNull(BitmapUtil.instance().trimBitmap(missing, 0, 0, 100, 100, 0, 0));
		assertNull(BitmapUtil.instance().resizeBitmap(text.getPath(), 100, 100));
		assertNull(BitmapUtil.instance().getImage(missing));
	}
}
