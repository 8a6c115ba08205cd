/*
 * Scratch activity that, on creation, prints the EXIF date and last-modified time of one image at
 * a fixed path. It also offers helpers to dump EXIF tags, read the ringer mode, test whether the
 * app's process is in the foreground and step a progress bar. The static active flag follows
 * onStart and onStop, so it is true only while this activity is visible.
 */
package com.talbevel.inshare.activitys;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talbevel.inshare.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TestActivity extends BaseActivity implements Runnable {
	ProgressBar bar;

	/**
	 * Thread around this activity's own run method, created in onCreate.
	 */
	private Thread thread = null;
	private ProgressDialog mypDialog;
	private boolean stateChange;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);

		bar = (ProgressBar) findViewById(R.id.loadProgressBar);
		bar.setMax(10);
		thread = new Thread(this);
		try {
			// The constructor throws IOException when the file cannot be read. That exception is
			// caught and logged, and the rest of onCreate still runs.
			ExifInterface exif = new ExifInterface(
					"/mnt/sdcard/Tencent/MicroMsg/Camera/microMsg.1353068057679.jpg");
			String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			System.out.println(dateTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file = new File("/mnt/sdcard/Tencent/MicroMsg/Camera/microMsg.1353068057679.jpg");
		try {
			if (file.exists()) {
				System.out.println("@@" + file.lastModified());
			}

		} catch (Exception e) {
			System.out.println("EEE");
		}
		Calendar cal = Calendar.getInstance();
		// lastModified returns 0 for a missing file, so the printed line then shows the epoch
		// start in local time.
		long time = file.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cal.setTimeInMillis(time);
		System.out.println("修改时间[2] " + formatter.format(cal.getTime()));
	}

	private String getTagString(String tag, ExifInterface exif) {
		// getAttribute gives null for a tag the file lacks, which string concatenation prints as
		// "null".
		return (tag + " : " + exif.getAttribute(tag) + "\n");
	}

	/**
	 * Builds one "tag : value" line per listed tag, in the fixed order below.
	 */
	private String getExif(ExifInterface exif) {
		String myAttribute = "";
		myAttribute += getTagString(ExifInterface.TAG_DATETIME, exif);
		myAttribute += getTagString(ExifInterface.TAG_FLASH, exif);
		myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE, exif);
		myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE_REF, exif);
		myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE, exif);
		myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE_REF, exif);
		myAttribute += getTagString(ExifInterface.TAG_IMAGE_LENGTH, exif);
		myAttribute += getTagString(ExifInterface.TAG_IMAGE_WIDTH, exif);
		myAttribute += getTagString(ExifInterface.TAG_MAKE, exif);
		myAttribute += getTagString(ExifInterface.TAG_MODEL, exif);
		myAttribute += getTagString(ExifInterface.TAG_ORIENTATION, exif);
		myAttribute += getTagString(ExifInterface.TAG_WHITE_BALANCE, exif);

		return myAttribute;
	}

	public boolean isAudioNormal() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// True only in normal ringer mode; silent and vibrate both give false.
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	static boolean active = false;

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}

	public boolean isAppOnForeground() {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		System.out.println(packageName);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return result;
		}
		// The process named after the package must have foreground importance, and the first match
		// ends the loop.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void run() {

		// Five steps of one, each followed by a half-second pause, then one more step if the bar
		// is still below its maximum. Starting from 0 with the maximum of 10 set in onCreate, the
		// bar ends at 6. Primary and secondary progress move together.
		int max = bar.getMax();
		for (int i = 0; i < 5; i++) {
			int current = bar.getProgress();
			bar.setProgress(current + 1);
			bar.setSecondaryProgress(current + 1);
			try {
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		if (bar.getProgress() < max) {
			int current = bar.getProgress();
			bar.setProgress(current + 1);
			bar.setSecondaryProgress(current + 1);
			try {
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
