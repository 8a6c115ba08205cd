/*
 * Decodes, creates, scales, crops, rotates and compresses Android bitmaps from files, streams,
 * byte arrays and URLs, and writes or encodes the results. The decode and createBitmap wrappers
 * catch OutOfMemoryError, run HandleOutOfMemory and return null rather than throwing, so callers
 * must check for null. The file-based resizers read the image twice: first with inJustDecodeBounds
 * to learn its size, then again with a power-of-two inSampleSize chosen from that size.
 * rotaingBitmap, rotateImageView and bmpToByteArray can recycle the bitmap they are given, so
 * callers must not draw it afterwards.
 */
package com.talbevel.inshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.talbevel.inshare.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtil {
	public static final int MAXLENGTHFORAVATAR = 40;
	public static final int MAXLENGTHFORDETAILS = 150;
	public static final int MAXLENGTHFORNEWTREASUR = 140;

	private static BitmapUtil sManager = null;

	/**
	 * Lazily creates the one shared instance; synchronized so two threads calling it first cannot
	 * each create one.
	 */
	public synchronized static BitmapUtil instance() {
		if (sManager == null) {
			sManager = new BitmapUtil();
		}
		return sManager;
	}

	/**
	 * Recycles only a non-null bitmap that is not yet recycled, so calling it twice on the same
	 * bitmap is harmless.
	 */
	public void SafeRecycle(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled())
			bmp.recycle();
	}

	/**
	 * Returns null both when memory runs out and when the file cannot be decoded; only the second
	 * case deletes the file.
	 */
	public Bitmap DecodeFromFile(String pathname) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(pathname);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
			return null;
		}
		// A file that fails to decode, other than for lack of memory, is deleted from disk, so the
		// next call for the same path finds nothing.
		if (bmp == null) {
			FileUtil.getInstance().delFile(pathname);
		}
		return bmp;
	}

	/**
	 * using this method to decode bitmap, need to close the InputStream param.
	 * when you acquire null of the decoded result, if has already used option
	 * inJustDecodeBounds, the bitmap is null as cause of getBitmapHeight,
	 * getBitmapWidth can do their work without this step.you have to open an
	 * inputstream to decode it again.
	 * 
	 * @param is
	 */
	public Bitmap DecodeFromStream(InputStream is) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			// The caches are cleared but the decode is not retried, so the caller gets null.
			HandleOutOfMemory();
		}
		return bmp;
	}

	/**
	 * Opens an HTTP connection and decodes the response body directly; a bad URL or an I/O failure
	 * is printed and yields null, and a body that is no image also decodes to null.
	 */
	public final static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * using this method to decode bitmap, need to close the InputStream param.
	 * when you acquire null of the decoded result, if has already used option
	 * inJustDecodeBounds, the bitmap is null as cause of getBitmapHeight,
	 * getBitmapWidth can do their work without this step.you have to open an
	 * inputstream to decode it again.
	 * 
	 * @param is
	 * @param outPadding
	 * @param opts
	 */
	public Bitmap DecodeFromStream(InputStream is, Rect outPadding,
			BitmapFactory.Options opts) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(is, outPadding, opts);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
		}
		return bmp;
	}

	public Bitmap DecodeFromByteArray(byte[] data, int offset, int length,
			BitmapFactory.Options opts) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(data, offset, length, opts);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
		}
		return bmp;
	}

	/**
	 * These createBitmap overloads share the decoders' handling of OutOfMemoryError and return
	 * null instead of throwing, so the resize, crop and trip methods below can receive null from
	 * them.
	 */
	public Bitmap createBitmap(Bitmap source, int x, int y, int width,
			int height, Matrix m, boolean filter) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
		}
		return bmp;
	}

	public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
		}
		return bmp;
	}

	public Bitmap createBitmap(int[] colors, int offset, int stride, int width,
			int height, Bitmap.Config config) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(colors, offset, stride, width, height,
					config);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
		}
		return bmp;
	}

	public Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(source, x, y, width, height);
		} catch (OutOfMemoryError e) {
			HandleOutOfMemory();
		}
		return bmp;
	}

	/**
	 * Scales the bitmap to a size by size square, ignoring aspect ratio, e.g. a 400x200 input with
	 * size 100 gets factors 0.25 and 0.5. It writes the result as JPEG at quality 75 to destPath,
	 * replacing any file there, and returns the scaled bitmap even when the file cannot be opened;
	 * bitmapOrg is not recycled.
	 */
	public Bitmap resizePicture(Bitmap bitmapOrg, int size, String destPath) {
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		// 设置想要的大小
		int newWidth = size;
		int newHeight = size;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizedBitmap = createBitmap(bitmapOrg, 0, 0, width, height,
				matrix, true);
		File destFile = new File(destPath);
		if (destFile.exists()){
			destFile.delete();
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(destFile);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);// 把压缩后的图片保存到指定路径中
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resizedBitmap;
	}

	/**
	 * Decodes the file at a reduced sample size, then stretches it to exactly newWidth by
	 * newHeight without keeping the aspect ratio; returns null if the file cannot be opened or
	 * decoded.
	 */
	public Bitmap resizeBitmap(String fName, int newWidth, int newHeight) {
		int sWidth, sHeight;
		FileInputStream input = null;
		try {
			input = new FileInputStream(fName);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			LogUtil.w("resizeBitmap:" + e2.toString());
			return null;
		}

		// 获取原图像大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap mBitmap = BitmapFactory.decodeStream(input, null, options);

		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		input = null;

		int mWidth = options.outWidth;
		int mHeight = options.outHeight;
		sHeight = newHeight;
		sWidth = newWidth;

		// 计算压缩比率
		int s = 1;
		// Doubles s while both sides still exceed twice the target. For example, 4000x3000 with
		// target 500x500: s=1 (4000 and 3000 both over 1000) gives 2, then (2000, 1500) gives 4,
		// then 1000 is not over 1000, so inSampleSize is 4. If the bounds pass learned no size,
		// positive targets leave s at 1.
		while (mWidth / s > sWidth * 2 && mHeight / s > sHeight * 2) {
			s *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so the second pass returns pixels
		// instead of only a size.
		options = new BitmapFactory.Options();
		// 从原图像取点填充新图像
		options.inSampleSize = s;
		options.inDither = true;
		try {
			input = new FileInputStream(fName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// If the second open fails, or the file is no image, decodeStream returns null and so does
		// this method.
		mBitmap = BitmapFactory.decodeStream(input, null, options);
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil.w("resizeBitmap:" + e.toString());
			}
		}
		input = null;
		if (mBitmap == null) {
			return null;
		}

		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();

		// 计算缩放比例
		float scaleWidth = ((float) sWidth) / bmpWidth;
		float scaleHeight = ((float) sHeight) / bmpHeight;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		Bitmap resizedBitmap = createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
		// The sampled bitmap is recycled once a separate scaled bitmap exists. If createBitmap
		// returned null, equals(null) is false, so mBitmap is recycled and null is returned.
		if (mBitmap.equals(resizedBitmap) != true) {
			mBitmap.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * Only sub-samples, so the aspect ratio is kept. Decoding goes through DecodeFromStream, so
	 * running out of memory yields null, and an unopenable or non-image file also gives null.
	 */
	public Bitmap ratioBitmap(String fName, int newWidth, int newHeight) {
		int sWidth, sHeight;
		FileInputStream input = null;
		try {
			input = new FileInputStream(fName);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return null;
		}

		// 获取原图像大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		@SuppressWarnings("unused")
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);

		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		input = null;

		int mWidth = options.outWidth;
		int mHeight = options.outHeight;
		sHeight = newHeight;
		sWidth = newWidth;

		// 计算压缩比率
		int s = 1;
		// Unlike resizeBitmap, this loop goes on while either side is too large. For example,
		// 4000x1000 with target 500x500 goes s=1, 2, 4 (1000x250) and stops, while the both-sides
		// test would stop at 1.
		while (mWidth / s > sWidth * 2 || mHeight / s > sHeight * 2) {
			s *= 2;
		}
		options = new BitmapFactory.Options();
		// 从原图像取点填充新图像
		options.inSampleSize = s;
		try {
			input = new FileInputStream(fName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Bitmap tempBitmap = DecodeFromStream(input, null, options);
		if (input != null)
			try {
				input.close();
				input = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		return tempBitmap;
	}

	// leftMargin ,topMargin, right,bottom,为第一个bitmap上裁边的像素值
	public Bitmap trimBitmap(String fName, int ileftMargin, int itopMargin,
			int newWidth, int newHeight, int irightMargin, int iBottomMargin) {
		// Treats the file as a canvas of (left + newWidth + right) by (top + newHeight + bottom)
		// units. It returns the newWidth by newHeight window after the left and top margins,
		// mapped onto the decoded bitmap's pixels.
		int sWidth, sHeight;
		FileInputStream input = null;
		try {
			input = new FileInputStream(fName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 获取原图像大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap mBitmap = BitmapFactory.decodeStream(input, null, options);

		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		input = null;

		int mWidth = options.outWidth;
		int mHeight = options.outHeight;
		// For example, newWidth 100 with left and right margins of 10 gives sWidth 120; the sample
		// size is then chosen against these padded sizes.
		sHeight = newHeight + itopMargin + iBottomMargin;
		sWidth = newWidth + ileftMargin + irightMargin;

		// 计算压缩比率
		int s = 1;
		while (mWidth / s > sWidth * 2 || mHeight / s > sHeight * 2) {
			s *= 2;
		}
		options = new BitmapFactory.Options();
		// 从原图像取点填充新图像
		options.inSampleSize = s;
		try {
			input = new FileInputStream(fName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap = BitmapFactory.decodeStream(input, null, options);
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A missing file or one that is no image decodes to null.
		if (mBitmap == null) {
			return null;
		}

		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		float fL, ft, fw, fh;
		// Margins and size are scaled by decoded pixels per unit, so the crop stays proportional
		// whatever inSampleSize was used. For example, a 600-pixel-wide decode with sWidth 120
		// gives fL = 10*600/120 = 50 and fw = 100*600/120 = 500; the (int) casts below then drop
		// fractions.
		fL = (float) ileftMargin * bmpWidth / sWidth;
		ft = (float) itopMargin * bmpHeight / sHeight;
		fw = (float) newWidth * bmpWidth / sWidth;
		fh = (float) newHeight * bmpHeight / sHeight;

		// 得到新的图片
		Bitmap resizedBitmap = createBitmap(mBitmap, (int) fL, (int) ft,
				(int) fw, (int) fh);
		// A crop of the whole decoded bitmap is that same object, so it is only recycled when
		// createBitmap made a new one.
		if (mBitmap != resizedBitmap) {// 这个判断保证这个不recycle同一个Bitmap；
			mBitmap.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * Draws a region of bitmap into a new ARGB_8888 bitmap of rect's size. rect is read in a space
	 * whose width is rect.right + iMarginRight and whose height is rect.bottom + iMarginBottom,
	 * then scaled onto bitmap's pixels.
	 */
	public Bitmap tripBitmap(Bitmap bitmap, Rect rect, int iMarginRight,// 追加的margin的宽度
			int iMarginBottom)// 追加的margin的高度
	{
		// 创建一个bitmap：
		int photoWidth = rect.right - rect.left;
		int photoHeight = rect.bottom - rect.top;
		Bitmap newb = createBitmap(photoWidth, photoHeight,
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);

		Rect srcRect = new Rect();
		// Multiplying before dividing keeps precision in int arithmetic. For example, a bitmap 800
		// wide, with rect left 100, right 300 and iMarginRight 100, gives left = 800*100/400 = 200
		// and width = 800*200/400 = 400.
		srcRect.left = bitmap.getWidth() * rect.left
				/ (rect.right + iMarginRight);
		srcRect.top = bitmap.getHeight() * rect.top
				/ (rect.bottom + iMarginBottom);
		srcRect.right = bitmap.getWidth()
				* (rect.right - rect.left) / (rect.right + iMarginRight);
		srcRect.bottom = bitmap.getHeight()
				* (rect.bottom - rect.top) / (rect.bottom + iMarginBottom);

		// right and bottom held widths and heights until now; adding left and top turns them into
		// edges, so 400 becomes 600 in the example above.
		srcRect.right += srcRect.left;
		srcRect.bottom += srcRect.top;
		// 将源区域绘制到整个新图片上
		cv.drawBitmap(bitmap, srcRect, new Rect(0, 0, photoWidth, photoHeight),
				null);

		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}

	/**
	 * Logs, asks for garbage collection and empties the Universal Image Loader memory cache to
	 * free room for later allocations; the failed allocation itself is not retried.
	 */
	private void HandleOutOfMemory() {
		LogUtil.e("HandleOutOfMemory");
		System.gc();
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Decodes the file and encodes it as PNG, which is lossless, so the quality value 100 has no
	 * effect.
	 */
	public byte[] Bitmap2Bytes(String msPhotoPath) {
		Bitmap bm = DecodeFromFile(msPhotoPath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	// 将Bitmap转化成的byte[]
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		// Encodes at JPEG quality 100; a null bitmap gives null. The bitmap is recycled after
		// compress when needRecycle is set, because the bytes no longer depend on it.
		byte[] result = null;
		if (bmp != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			if (needRecycle) {
				bmp.recycle();
			}
			result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * @Description: 图片的压缩处理
	 * @param image
	 *            要压缩的位图
	 * @return 压缩后重新解码的位图
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 75, baos);// 质量压缩方法，这里以75的质量压缩，把压缩后的数据存放到baos中
		// The first pass uses quality 75, but each retry restarts at 100 and drops by 10. For
		// example, a 150 KB result at 75 leads to tries at 100, 90, 80 and so on.
		int options = 100;
		// Integer division means output of up to 103423 bytes counts as 100 KB and ends the loop.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * @Description: 压缩图片的处理
	 * @param srcPath
	 *            源图片的地址
	 * @return 读取的图片
	 */

	public Bitmap getImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;
		// A full decode also fills newOpts.outWidth and outHeight for the sample size below. The
		// bitmap is encoded to JPEG only to measure its size and is recycled by bmpToByteArray.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		byte[] thumbByte = bmpToByteArray(bitmap, true);
		// 图片大于600kb时按采样率缩小
		if (thumbByte != null && (thumbByte.length / 1024) > 600) {
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float screenWidth = Constants.WIDTH_PIXELS;
			float screenHeight = Constants.HEIGHT_PIXELS;
			// 缩放比
			int be = (int) (((w / screenHeight) + (h / screenWidth)) / 2);
			// A ratio below 1 truncates to 0, and 3 is used instead.
			if (be <= 0) {
				be = 3;
			}

			// Adds the screen size relative to 480x800, e.g. 1080/480 + 1920/800 = 4.65 truncated
			// to 4, so be becomes 6. The decoder may round inSampleSize down to a power of two.
			be += (int) ((Constants.WIDTH_PIXELS / 480.0f) + (Constants.HEIGHT_PIXELS / 800.0f));
			newOpts.inSampleSize = be;// 设置缩放比例
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		// When the JPEG measured 600 KB or less, newOpts has no sample size set, and the image is
		// decoded again at full size.
		try {
			bitmap = readBitmap(srcPath, newOpts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Decodes through the file descriptor, and any failure is printed and yields null. If the file
	 * cannot be opened, fs stays null and the close in finally throws a NullPointerException,
	 * which its own catch swallows.
	 */
	public Bitmap readBitmap(String filePath, BitmapFactory.Options newOpts) {
		Bitmap bitmap = null;
		FileInputStream fs = null;
		try {
			try {
				fs = new FileInputStream(filePath);
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						newOpts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return bitmap;
	}

	// 读取图片属性：旋转的角度
	public static int readBitmapDegree(String path) {
		// Maps the EXIF orientation to a rotation in degrees. Mirrored or transposed orientations,
		// a missing tag and an unreadable file all give 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 返回旋转后的图片
	public static Bitmap rotaingBitmap(int degree, Bitmap bitmap) {
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// 将原始图片按照旋转矩阵进行旋转，得到新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input bitmap is recycled unless createBitmap returned that same object, as it does
		// for a 0 rotation.
		if (resizedBitmap != bitmap) {
			bitmap.recycle();
		}
		// Clearing the parameter changes only this local; the caller still holds the original
		// reference, which may now be recycled.
		bitmap = null;
		return resizedBitmap;
	}

	// 旋转浏览view下的图片
	public static void rotateImageView(ImageView imageView, int rotateDegree) {
		Matrix matrix = imageView.getImageMatrix(); // 获取当前图片的mMatrix对象
		matrix.postRotate(rotateDegree); // 在原有基础上进行旋转；rotate()是set操作，不会在原有基础上累加
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			// The view must show a BitmapDrawable; any other drawable makes this cast throw
			// ClassCastException. The shown bitmap is replaced by a copy transformed through the
			// view's matrix after the extra rotation.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmapOrg = bd.getBitmap();

			// 得到新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
					bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
			// 改变到新的Drawable
			BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
			imageView.setAdjustViewBounds(true);
			imageView.setImageDrawable(bmd);
			// The old bitmap, no longer shown, is recycled unless createBitmap returned it as the new
			// one.
			if (resizedBitmap != bitmapOrg) {
				bitmapOrg.recycle();
			}
		}
	}

	/**
	 * Fetches the URL's content, decodes it and stores it as JPEG at quality 75 under
	 * MX_FILE_PATH_IMAGECACHE, named by the current time in milliseconds. It returns that path, or
	 * null on any failure.
	 */
	public final static String loadBitMapToSDcard(String url) {
		URL imageUrl = null;
		InputStream in = null;
		try {
			imageUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			if (imageUrl == null || imageUrl.getContent() == null) {
				return null;
			}
			in = (InputStream) imageUrl.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// A stream that is no image gives a null drawable, and the NullPointerException from
			// getBitmap is caught below, returning null.
			final BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable
					.createFromStream(in, "src");
			final Bitmap bmp = drawable.getBitmap();
			if (bmp == null || bmp.isRecycled()) {
				return null;
			}
			String fileName = Constants.MX_FILE_PATH_IMAGECACHE
					+ System.currentTimeMillis() + ".jpg";
			boolean result = FileUtil.getInstance().storeImageToFile(bmp,
					fileName, Bitmap.CompressFormat.JPEG, 75);
			// On failed storage null is returned and the bitmap is left unrecycled.
			if (!result) {
				return null;
			}
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// in is always set here, because every earlier failure returned before this try.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
