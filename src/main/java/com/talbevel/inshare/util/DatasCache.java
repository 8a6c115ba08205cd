/*
 * Stores and reads text responses in files keyed by URL. Each file is named MD5.md5_string(url)
 * plus .xml, inside a folder named by that name's first two characters under
 * MX_FILE_PATH_DATACACHE.
 */
package com.talbevel.inshare.util;

import com.talbevel.inshare.Constants;

public class DatasCache {
	private static String path = Constants.MX_FILE_PATH_DATACACHE;

	public static String getUrlCache(String url) {
		if (url == null){
			return null;
		}
		// A null url or a missing file gives null.
		String data = null;
		String fileName = MD5.md5_string(url);
		String folderName = fileName.substring(0, 2);
		String filepath = path + folderName + "/" + fileName+".xml";
		if (FileUtil.getInstance().isExistFile(filepath))
			data = FileUtil.getInstance().ReadXml(filepath);
		else {
			data = null;
		}
		return data;
	}

	public static void setUrlCache(String data, String url) {
		String fileName = MD5.md5_string(url);
		String folderName = fileName.substring(0, 2);
		boolean folderExists = FileUtil.getInstance().isExistFile(path+folderName);
		if (folderExists == false){
			FileUtil.mkdir(path+"/"+folderName);
		}

		try {
			byte[] b = data.getBytes();
			FileUtil.saveDataToSD(b, path + folderName + "/", fileName+".xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCacheDecodeString(String inputString) {
		if (inputString == null)
			return null;
		// Each of these URL characters becomes +, then any run of + collapses to one, e.g.
		// "a.b//c" gives "a+b+c".
		return inputString.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}
}
