/*
 * Applies per-pixel color effects to a row-major ARGB buffer of iw by ih pixels and hands each
 * result to BitmapUtil as an RGB_565 bitmap. The buffer is filled from a Bitmap or taken as given.
 * changeGrey, median, lineGrey, grayFilter and iosFilter overwrite it in place, so calling several
 * effects on one instance stacks them, while sharp writes into a copy. iosFilter maps every pixel
 * through a 4×5 color matrix; each static preset keeps alpha through its last row 0, 0, 0, 1, 0.
 */
package com.talbevel.inshare.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbevel.inshare.util.BitmapUtil;

public class ImageFilter
{
	private  int iw = 0;
	private  int ih = 0;
	/**
	 * Pixel (x, y) sits at index y * iw + x; every loop relies on this layout.
	 */
	private  int pixels[];
	// lomo滤镜矩阵
	public static float[] colormatrix_lomo = new float[]
	{ 1.5f, 0.1f, 0.1f, 0, -163.1f, 0, 1.5f, 0.1f, 0, -163.1f, 0, 0.1f, 1.4f,
			0, -163.1f, 0, 0, 0, 1.0f, 0 };
	// 黑白滤镜矩阵
	public static float[] colormatrix_heibai = new float[]
	{ 0.6f, 0.9f, 0.2f, 0, -173.9f, 0.6f, 0.9f, 0.2f, 0, -173.9f, 0.6f, 0.9f,
			0.2f, 0, -173.9f, 0, 0, 0, 1, 0 };
	// 哥特滤镜矩阵
	public static float[] colormatrix_gete = new float[]
	{ 1.9f, -0.3f, -0.2f, 0, -87.0f, -0.2f, 1.7f, -0.1f, 0, -87.0f, -0.1f,
			-0.6f, 2.0f, 0, -87.0f, 0, 0, 0, 1.0f, 0 };
	// 淡雅滤镜矩阵
	public static float[] colormatrix_danya = new float[]
	{ 0.6f, 0.3f, 0.1f, 0, 53.3f, 0.2f, 0.7f, 0.1f, 0, 53.3f, 0.2f, 0.3f,
			0.4f, 0, 53.3f, 0, 0, 0, 1.0f, 0 };
	// 酒红滤镜矩阵
	public static float[] colormatrix_jiuhong = new float[]
	{ 1.2f, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1.0f, 0 };
	// 清宁滤镜矩阵
	public static float[] colormatrix_qingning = new float[]
	{ 0.9f, 0, 0, 0, 0, 0, 1.1f, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1.0f, 0 };
	// 光晕滤镜矩阵
	public static float[] colormatrix_guangyun = new float[]
	{ 0.9f, 0, 0, 0, 54.9f, 0, 0.9f, 0, 0, 54.9f, 0, 0, 0.9f, 0, 54.9f, 0, 0,
			0, 1.0f, 0 };
	// 蓝调滤镜矩阵
	public static float[] colormatrix_landiao = new float[]
	{ 2.1f, -1.4f, 0.6f, 0, -21.0f, -0.3f, 2.0f, -0.3f, 0, -21.0f, -1.1f,
			-0.2f, 2.6f, 0, -21.0f, 0, 0, 0, 1.0f, 0 };
	// 梦幻滤镜矩阵
	public static float[] colormatrix_menghuan = new float[]
	{ 0.8f, 0.3f, 0.1f, 0, 40.5f, 0.1f, 0.9f, 0.0f, 0, 40.5f, 0.1f, 0.3f,
			0.7f, 0, 40.5f, 0, 0, 0, 1.0f, 0 };
	// 夜色滤镜矩阵
	public static float[] colormatrix_yese = new float[]
	{ 1.0f, 0, 0, 0, -66.6f, 0, 1.1f, 0, 0, -66.6f, 0, 0, 1.0f, 0, -66.6f, 0,
			0, 0, 1.0f, 0 };
	public ImageFilter(Bitmap image)
	{
		iw = image.getWidth();
		ih = image.getHeight();
		pixels = new int[iw * ih];
		image.getPixels(pixels, 0, iw, 0, 0, iw, ih);
	}

	/**
	 * Keeps the given array without copying, so the in-place effects also change the caller's
	 * array; it needs at least w * h entries.
	 */
	public ImageFilter(int pixels[], int w, int h)
	{
		iw = w;
		ih = h;
		this.pixels = pixels;
	}

	/**
	 * 灰度处理
	 */
	public Bitmap changeGrey()
	{
		int a, r, g, b;
		// Each channel above 100 becomes 255 and any other becomes 0, e.g. red 120 gives 255 and
		// red 100 gives 0, leaving eight possible colors.
		int delta = 100;
		for (int i = 0; i < iw * ih; i++)
		{
			// 让通道值小于阈值的变为0，制成水墨风格或黑板风格。大于等于阈值的设定为255，背景虚化
			a = Color.alpha(pixels[i]);
			r = (Color.red(pixels[i]) > delta) ? 255 : 0;
			g = (Color.green(pixels[i]) > delta) ? 255 : 0;
			b = (Color.blue(pixels[i]) > delta) ? 255 : 0;
			pixels[i] = a << 24 | r << 16 | g << 8 | b;
		}
		return BitmapUtil.instance().createBitmap(pixels, 0, iw, iw, ih, Bitmap.Config.RGB_565);
	}

	/**
	 * 锐化
	 */
	public Bitmap sharp()
	{
		int a, sr, sg, sb;
		// Gradients are read from the untouched pixels and written to this copy; the first and
		// last rows and columns are skipped by the loops and keep their original values.
		int[] tempPixels = new int[iw * ih];
		for (int i = 0; i < iw * ih; i++)
			tempPixels[i] = pixels[i];
		int result;
		int k = 1;
		for (int j = 1; j < ih - k; j++)
		{
			for (int i = 1; i < iw - k; i++)
			{
				a = Color.alpha(pixels[j * iw + i]);
				sr = Color.red(pixels[j * iw + i + 1])
						- Color.red(pixels[j * iw + i]);
				// Per channel the result is |right − center| + |below − center|, capped at 255,
				// e.g. center 100, right 180, below 40 gives 80 + 60 = 140; flat areas go dark and
				// edges bright.
				result = Math.abs(sr)
						+ Math.abs(Color.red(pixels[(j + k) * iw + i])
								- Color.red(pixels[j * iw + i]));
				sr = result > 255 ? 255 : result;
				sg = Color.green(pixels[j * iw + i + 1])
						- Color.green(pixels[j * iw + i]);
				result = Math.abs(sg)
						+ Math.abs(Color.green(pixels[(j + k) * iw + i])
								- Color.green(pixels[j * iw + i]));
				sg = result > 255 ? 255 : result;
				sb = Color.blue(pixels[j * iw + i + 1])
						- Color.blue(pixels[j * iw + i]);
				result = Math.abs(sb)
						+ Math.abs(Color.blue(pixels[(j + k) * iw + i])
								- Color.blue(pixels[j * iw + i]));
				sb = result > 255 ? 255 : result;
				tempPixels[j * iw + i] = a << 24 | sr << 16 | sg << 8 | sb;
			}
		}
		return BitmapUtil.instance().createBitmap(tempPixels, 0, iw, iw, ih, Bitmap.Config.RGB_565);
	}

	// 中值滤波，达到消除噪声的效果
	public Bitmap median()
	{
		int a, r, g, b, r0, g0, b0, r1, g1, b1, r2, g2, b2;
		// Takes, per channel, the median of the left, center and right pixels only; border rows
		// and columns are left as they are. Writes in place, so the left neighbour read here
		// already holds its filtered value.
		for (int j = 1; j < ih - 1; j++)
		{
			for (int i = 1; i < iw - 1; i++)
			{
				a = Color.alpha(pixels[j * iw + i]);
				r0 = Color.red(pixels[j * iw + i - 1]);
				r1 = Color.red(pixels[j * iw + i]);
				r2 = Color.red(pixels[j * iw + i + 1]);
				// Picks the middle of three values, e.g. r0 = 50, r1 = 30, r2 = 40: r0 >= r1, r1 <
				// r2, r0 >= r2, so r = 40.
				if (r0 >= r1)
				{
					if (r1 >= r2)
						r = r1;
					else if (r0 >= r2)
						r = r2;
					else
						r = r0;
				} else
				{
					if (r0 > r2)
						r = r0;
					else if (r1 > r2)
						r = r2;
					else
						r = r1;
				}
				g0 = Color.green(pixels[j * iw + i - 1]);
				g1 = Color.green(pixels[j * iw + i]);
				g2 = Color.green(pixels[j * iw + i + 1]);
				if (g0 >= g1)
				{
					if (g1 >= g2)
						g = g1;
					else if (g0 >= g2)
						g = g2;
					else
						g = g0;
				} else
				{
					if (g0 > g2)
						g = g0;
					else if (g1 > g2)
						g = g2;
					else
						g = g1;
				}
				b0 = Color.blue(pixels[j * iw + i - 1]);
				b1 = Color.blue(pixels[j * iw + i]);
				b2 = Color.blue(pixels[j * iw + i + 1]);
				if (b0 >= b1)
				{
					if (b1 >= b2)
						b = b1;
					else if (b0 >= b2)
						b = b2;
					else
						b = b0;
				} else
				{
					if (b0 > b2)
						b = b0;
					else if (b1 > b2)
						b = b2;
					else
						b = b1;
				}
				pixels[j * iw + i] = a << 24 | r << 16 | g << 8 | b;
			}
		}
		return BitmapUtil.instance().createBitmap(pixels, 0, iw, iw, ih, Bitmap.Config.RGB_565);
	}

	// 提亮：各通道乘1.1再加30，超过255的截断
	public Bitmap lineGrey()
	{
		int a, r, g, b;
		for (int i = 0; i < iw * ih; i++)
		{
			a = Color.alpha(pixels[i]);
			r = Color.red(pixels[i]);
			g = Color.green(pixels[i]);
			b = Color.blue(pixels[i]);
			// E.g. 100 becomes 140; any input from 205 up reaches at least 255 and is clamped, so
			// bright areas flatten to white. Nothing here drops below 30.
			r = (int) (r * 1.1 + 30);
			g = (int) (g * 1.1 + 30);
			b = (int) (b * 1.1 + 30);

			if (r >= 255)
			{
				r = 255;
			}
			if (g >= 255)
			{
				g = 255;
			}
			if (b >= 255)
			{
				b = 255;
			}

			pixels[i] = a << 24 | r << 16 | g << 8 | b;

		}
		return BitmapUtil.instance().createBitmap(pixels, 0, iw, iw, ih, Bitmap.Config.RGB_565);
	}

	// 灰色
	public Bitmap grayFilter()
	{
		int r, g, b, a;
		for (int i = 0; i < iw * ih; i++)
		{
			a = Color.alpha(pixels[i]);
			r = Color.red(pixels[i]);
			g = Color.green(pixels[i]);
			b = Color.blue(pixels[i]);

			// The weights sum to 1.0, so the gray level stays within 0..255, e.g. (200, 100, 50)
			// gives 60 + 59 + 5.5 = 124.5, truncated to 124.
			r = g = b = (int) (0.3 * r + 0.59 * g + 0.11 * b);

			pixels[i] = Color.argb(a, r, g, b);
		}
		return BitmapUtil.instance().createBitmap(pixels, 0, iw, iw, ih, Bitmap.Config.RGB_565);
	}

	/**
	 * 调用此方法来生成滤镜效果,核心思想就是矩阵运算
	 */
	private  int changeRGBA(int r, int g, int b, int a, float[] f)
	{
		// f is read as a row-major 4×5 matrix and needs at least 20 entries; each output channel
		// is its row dotted with (r, g, b, a) plus the fifth value as offset. E.g. the lomo red
		// row on (200, 100, 100) gives 300 + 10 + 10 − 163.1 = 156.9, truncated to 156.
		int r1 = (int) (f[0] * r + f[1] * g + f[2] * b + f[3] * a + f[4]);
		int g1 = (int) (f[5] * r + f[6] * g + f[7] * b + f[8] * a + f[9]);
		int b1 = (int) (f[10] * r + f[11] * g + f[12] * b + f[13] * a + f[14]);
		int a1 = (int) (f[15] * r + f[16] * g + f[17] * b + f[18] * a + f[19]);

		// Results are clamped to 0..255 so negative offsets or large gains cannot spill into other
		// channels of the packed color.
		r = r1 > 255 ? 255 : r1 < 0 ? 0 : r1;
		g = g1 > 255 ? 255 : g1 < 0 ? 0 : g1;
		b = b1 > 255 ? 255 : b1 < 0 ? 0 : b1;
		a = a1 > 255 ? 255 : a1 < 0 ? 0 : a1;
		return Color.argb(a, r, g, b);
	}

	/**
	 * Splits each pixel into channels, maps them through changeRGBA with the given matrix and
	 * writes the packed result back, so repeated calls compound.
	 */
	public Bitmap iosFilter(float[] EFFECT_colormatric)
	{
		int a, r, g, b;
		for (int i = 0; i < iw * ih; i++)
		{
			a = Color.alpha(pixels[i]);
			r = Color.red(pixels[i]);
			g = Color.green(pixels[i]);
			b = Color.blue(pixels[i]);

			pixels[i] = changeRGBA(r, g, b, a, EFFECT_colormatric);
		}
		return BitmapUtil.instance().createBitmap(pixels, 0, iw, iw, ih, Bitmap.Config.RGB_565);
	}

}
