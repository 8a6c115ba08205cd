/*
 * Helpers for files and external storage: they write bytes, streams and bitmaps to disk, copy,
 * move and delete files and folder trees, list folder contents, read and write text, and check
 * whether external storage is mounted and how much space it has free. A single instance is created
 * when the class loads. Some methods are static; the rest are reached through getInstance. Copying
 * is built on copyFile: moveFile copies and then deletes, copyFolder moves each file it finds, and
 * CopyAndScannable copies and then asks the media scanner to index the new file.
 */
package com.talbevel.inshare.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.List;

public class FileUtil {
	/**
	 * Created once by the static block below, so getInstance always returns this same object.
	 */
	private static FileUtil instance;

	private static final String NO_CACHE_PATH = "/.nomedia";

	static {
		instance = new FileUtil();

	}

	/**
	 * get FileUtil
	 * 
	 * @return FileUtil
	 */
	public static FileUtil getInstance() {
		return instance;
	}

	private FileUtil() {
	}

	/*
	 * Turns a URL into a flat file name: '/' becomes '_', ':' becomes '$' and
	 * the extension is dropped. A URL without a '/' after its first character
	 * is returned unchanged.
	 */
	public static String getFileName(String url) {
		String name = "";
		if (url == null)
			return name;

		name = url;
		if (url.lastIndexOf("/") > 0) {
			name = url.replace("/", "_").replace(":", "$");
			name = replaceFileName(name);
		}
		return name;
	}

	public static String replaceFileName(String name) {
		// Everything from the last '.' is taken as the extension. For example, "a_b.jpg" gives
		// "a_b". A name whose last part (after the last '_') has no '.' is returned unchanged.
		if (name.lastIndexOf(".") <= name.lastIndexOf("_")) {
			return name;
		}
		String removeStr = name.substring(name.lastIndexOf("."));
		return name.replace(removeStr, "");

	}

	/**
	 * 
	 * @param data
	 *            : data
	 * @param path
	 *            : file path
	 * @param fileName
	 *            : filename without SD path
	 */
	public static void saveDataToSD(final byte[] data, final String path,
			final String fileName) {
		// The write is skipped with no error when storage is not mounted, when data is null, or
		// when less than 30 * 1024 KB (30 MB) is free.
		if (!isHaveSDCard() || data == null
				|| (30 * 1024) > freeSpaceOnSd_KB()) {

			return;
		}

		// The write runs on a new thread, so this method returns before the file exists, and
		// failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedOutputStream fos = null;
				File file = null;
				
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The path and the file name are joined with nothing between them, so path must
				// end with a separator.
				file = new File(path + fileName);

				ByteArrayInputStream input = new ByteArrayInputStream(data);
				try {
					fos = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int b;
					while ((b = input.read(buffer)) != -1) {
						fos.write(buffer, 0, b);
					}
					fos.flush();

				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

				}
			}
		}).start();
	}

	public static boolean isHaveSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static int freeSpaceOnSd_KB() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Free bytes divided by 1024. The product is taken in double so it cannot overflow int;
		// for example, 100000 blocks of 4096 bytes give 409,600,000 bytes, or 400,000 KB.
		double sdFreeKB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / 1024;
		return (int) sdFreeKB;
	}

	/**
	 * save photo to disk
	 * 
	 * @param inputStream
	 *            : photo inputStream
	 * @param path
	 *            : photo loading path
	 * @return boolean : true/false
	 * @throws FileHandlingException
	 *             : file handling exception
	 */
	public synchronized boolean savePhotoToDisk(InputStream inputStream,
			String path) throws FileHandlingException {
		// Synchronized on the shared instance, so saves made through getInstance run one at a
		// time.
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bos = null;
		File file = null;
		try {
			file = new File(path);
			// An existing file is deleted first, so the append-mode stream below starts from an
			// empty file.
			if (file.exists()) {
				file.delete();
			}
			fileOutputStream = new FileOutputStream(file, true);
			bos = new BufferedOutputStream(fileOutputStream);
			int bytesRead = 0;
			while (true) {
				byte data[] = new byte[1024];
				bytesRead = inputStream.read(data);
				// A read that returns 0 or -1 ends the copy.
				if (bytesRead <= 0) {
					break;
				}
				bos.write(data, 0, bytesRead);
			}
			bos.flush();

			fileOutputStream.close();
			bos.close();

			// I/O errors are rethrown as FileHandlingException. Any other exception skips this
			// return and ends in false, and the input stream is closed in every case.
			return true;
		} catch (FileNotFoundException e) {
			throw new FileHandlingException(e.toString());
		} catch (IOException e) {
			throw new FileHandlingException(e.toString());
		} catch (Exception e) {

		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	public boolean storeImageToFile(Bitmap myBitmap, String filePath,
			Bitmap.CompressFormat fm, int quality) {

		boolean result = false;
		if (myBitmap != null) {
			// The whole bitmap is compressed into memory before anything is written. The result is
			// false when the bitmap is null or the write throws.
			File file = new File(filePath);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			myBitmap.compress(fm, quality, baos);
			byte[] b = baos.toByteArray();

			try {

				RandomAccessFile f = new RandomAccessFile(file, "rw");
				f.write(b);
				baos.close();
				f.close();
				result = true;
			} catch (IOException e) {
			} catch (Exception e) {

			}
		}
		return result;
	}

	public boolean isExistFile(String strFile) {
		File f = new File(strFile);
		return f.exists();
	}

	/**
	 * 新建文件夹
	 * 
	 * @param path
	 *            String 如 c:/fqf
	 */

	public static void mkdir(String path) {
		File f = new File(path);
		// mkdir creates only the last path component, so the parent folders must already exist.
		if (!(f.exists() && f.isDirectory())) {
			f.mkdir();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 *            String
	 */
	public void delFile(String fileName) {
		File file = new File(fileName);
		file.delete();
	}

	/**
	 * 删除文件夹下的所有文件（包括子文件夹中的文件）
	 * 
	 * @param folderPath
	 *            String
	 */
	public void delAllFile(String folderPath) {
		File file = new File(folderPath);
		// 如果文件夹不存在 或者 不是文件夹，则退出
		if (!(file.exists() && file.isDirectory())) {
			return;
		}
		// 如果文件夹存在
		File temp = null;
		String[] tempList = file.list();

		// Files are deleted at every depth, but the folders themselves are left in place.
		for (int i = 0; i < tempList.length; i++) {
			if (folderPath.endsWith(File.separator)) {
				temp = new File(folderPath + tempList[i]);
			} else {
				temp = new File(folderPath + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(folderPath + "/" + tempList[i]);// 删除子文件夹里面的文件
			}
		}
	}

	/**
	 * 移动文件
	 * 
	 * @param oldPath
	 *            String
	 * @param newPath
	 *            String
	 * @throws Exception
	 */
	public void moveFile(String oldPath, String newPath) throws Exception {
		// If copyFile throws, the delete is never reached and the source stays where it was.
		copyFile(oldPath, newPath);
		delFile(oldPath);
	}

	public void copyFile(String oldPath, String newPath) throws Exception {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			File oldfile = new File(oldPath);
			// A missing source, or a source that is not a regular file, produces no output and no
			// error. Copy errors are logged and thrown.
			if (oldfile.exists() && oldfile.isFile()) {
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				int byteRead = 0;
				while ((byteRead = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteRead);
				}
				fs.flush();
			}
		} catch (Exception e) {
			LogUtil.e("CopyFile  Error= " + e.toString());
			throw e;
		} finally {
			// The streams are closed here whether the copy succeeded or threw.
			if (fs != null)
				fs.close();

			if (inStream != null)
				inStream.close();
		}
	}

	public boolean CopyAndScannable(String oldPath, String newPath,
			Context context) {
		// False only when copyFile throws. A missing source still returns true and still sends the
		// scan broadcast.
		try {
			copyFile(oldPath, newPath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// This broadcast asks the media scanner to scan the copied file, so it shows up in media
		// apps.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(newPath));
		intent.setData(uri);
		context.sendBroadcast(intent);
		return true;
	}

	/**
	 * 将整个文件夹内容移动到新路径
	 * 
	 * @param oldPath
	 *            String 原文件路径 如 c:/fqf/
	 * @param newPath
	 *            String 移动后路径 如 f:/fqf/ff/
	 * @throws Exception
	 */
	public void copyFolder(String oldPath, String newPath) throws Exception {

		(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
		File oFile = new File(oldPath);
		String[] file = oFile.list();
		File temp = null;
		for (int i = 0; i < file.length; i++) {
			// Child names are appended directly to oldPath and newPath, so both must end with a
			// separator; the recursive call adds "/" for the next level.
			temp = new File(oldPath + file[i]);
			String coldPath = oldPath + file[i];
			String cnewPath = newPath + file[i];

			if (temp.isFile()) {
				// Files are moved rather than copied, so the source tree is left holding only
				// empty folders.
				moveFile(coldPath, cnewPath);
			}
			if (temp.isDirectory()) {// 如果是子文件夹
				copyFolder(coldPath + "/", cnewPath + "/");
			}
		}
	}

	public String GetFolderID(String sPath) {
		File f = new File(sPath);
		File[] t = f.listFiles();
		String sIds = "";
		if (t == null) {
			return sIds;
		}
		// Names are collected depth-first, each followed by a comma. A folder holding a.jpg and
		// sub/b.jpg gives "a.jpg,b.jpg,". An unreadable or missing path gives "".
		for (int n = 0; n < t.length; n++) {
			if (t[n].isFile()) {
				sIds += t[n].getName();
				sIds += ",";
			} else if (t[n].isDirectory()) {
				sIds += GetFolderID(t[n].getPath());
			}
		}
		return sIds;
	}

	public void GetFolderPathList(String sPath, List<String> mFilePathLst) {
		File f = new File(sPath);
		File[] t = f.listFiles();
		if (t == null) {
			return;
		}
		for (int n = 0; n < t.length; n++) {
			if (t[n].isFile()) {
				String sID = t[n].getPath();
				// Zero-length files are skipped, and paths are appended to the caller's list,
				// which is not cleared first.
				if (t[n].length() > 0)
					mFilePathLst.add(sID);
			} else if (t[n].isDirectory()) {
				GetFolderPathList(t[n].getPath(), mFilePathLst);
			}
		}
	}

	public void FileToDisk() throws FileHandlingException {
	}

	public boolean haveSD() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public long getSDSize() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		StatFs statFs = new StatFs(new File(sdcard).getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Available bytes, multiplied as long so that large volumes do not overflow.
		long availableSpare = blocks * blockSize;
		return availableSpare;
	}

	/**
	 * If the available space needs more than 32 bits (available >= 4G, i.e.
	 * value >= 0x100000000), there is always enough space.
	 */
	public boolean isSDcardSpaceEnough(long fileLong) {
		// False whenever storage is not mounted, whatever size is asked for.
		boolean status = false;
		if (haveSD()) {
			long available = getSDSize();
			if ((available >> 32) > 0) {
				status = true;
			} else if (available >= fileLong) {
				status = true;
			}
		}
		return status;
	}

	public void WriteXml(String sResponse, String sFilePath) {
		File file = new File(sFilePath);
		PrintWriter pWriter;
		try {
			// FileWriter replaces any existing content. Failures are printed and nothing is
			// returned.
			pWriter = new PrintWriter(new FileWriter(file));
			pWriter.print(sResponse);
			pWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String ReadXml(String sFilePath){
		String sResponse = "";
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(sFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String line;
		if(bufferedReader != null){
			try {
				// readLine strips line endings, so "a\nb" comes back as "ab". A file that cannot
				// be opened gives "".
				while( (line = bufferedReader.readLine()) != null){
					sResponse+=line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sResponse;
	}
	
	private byte[] Bitmap2Bytes(Bitmap bm){  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// Encodes the bitmap as PNG into a byte array held in memory.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		return baos.toByteArray();  
	}  
}
