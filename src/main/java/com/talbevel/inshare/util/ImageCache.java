/*
 * Keeps a disk cache of downloaded images keyed by URL. The MD5 of the URL names the file, and its
 * first two characters name a subfolder under the cache root. setUrlCache writes a JPEG there, and
 * getUrlCache returns that path only if the file exists.
 */
package com.talbevel.inshare.util;

import android.graphics.Bitmap;

import com.talbevel.inshare.Constants;

public class ImageCache {

	/**
	 * only support image; cache entries never expire
	 */
	private static String path = Constants.MX_FILE_PATH_IMAGECACHE;

	public static String getUrlCache(String url) {
		if (url == null)
			return null;
		String fileName = MD5.md5_string(url);
		// Spreads the files over subfolders named by the hash's first two characters.
		String folderName = fileName.substring(0, 2);

		String filepath = path + folderName + "/" + fileName + ".jpg";
		return FileUtil.getInstance().isExistFile(filepath) ? filepath : null;
	}

	public static void setUrlCache(Bitmap bitmap, String url) {
		String fileName = MD5.md5_string(url);
		String folderName = fileName.substring(0, 2);
		if (!FileUtil.getInstance().isExistFile(path + "/" + folderName)) {
			FileUtil.mkdir(path + "/" + folderName);
		}
		try {
			FileUtil.getInstance().storeImageToFile(bitmap,
					path + "/" + folderName + "/" + fileName + ".jpg",
					Bitmap.CompressFormat.JPEG, 75);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCacheDecodeString(String url) {
		if (url == null)
			return null;
		return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}
}
