/*
 * Process-wide application object that, when the process starts, gathers device and network facts
 * into the static Constants fields and prepares the database helper, storage directories, cookies,
 * image loader and protocol handler, then starts and binds the push service. The bound Messenger
 * carries login and kick-out requests to that service, and its replies come back through a second
 * Messenger owned here. It also keeps a list of activities that registered themselves, so that
 * logout, exit or a crash can finish them together. It installs itself as the default handler for
 * uncaught exceptions.
 */
package com.talbevel.inshare;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.talbevel.inshare.R;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.services.PushService;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.FileUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class InShareApplication extends Application implements
		Thread.UncaughtExceptionHandler {
	private static InShareApplication mInstance = null;
	/**
	 * The handler that was installed before initApplication replaced it; uncaughtException checks
	 * this field for null before deciding what to do.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean isBinding = false;
	private Messenger mService;
	public static InShareApplication getInstances() {
		if (mInstance == null) {
			mInstance = new InShareApplication();
		}
		return mInstance;
	}
	public InShareApplication()
	{
		mInstance = this;
	}
	/**
	 * Looks up this package's versionName; if the package lookup throws, the empty string is
	 * returned.
	 */
	public String getVersion() {
		String vn = "";
		PackageInfo pi = null;
		try {
			pi = getApplicationContext().getPackageManager().getPackageInfo(
					"com.talbevel.inshare", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			vn = pi.versionName;
		}
		return vn;
	}

	private SharedPreferences sharedPreferences;

	private String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * True only when id is non-empty and has at least one character other than '0', so "" and
	 * "000000" are invalid while "0001" is valid.
	 */
	private boolean check(String id) {
		if (!TextUtils.isEmpty(id)) {
			for (int i = 0; i < id.length(); i++) {
				char c = id.charAt(i);
				if (c != '0') {
					return true;
				}
			}
		}
		return false;
	}

	private String getIMSI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simid = null;
		try {
			simid = tm.getSubscriberId();
		} catch (SecurityException e) {
			// READ_PHONE_STATE is granted at run time (Android 6 and later), and this app never asks
		}
		if (simid == null) {
			simid = "";
		}
		return simid;
	}

	/**
	 * Builds the device id in three tiers: the telephony id when check accepts it, else the Wi-Fi
	 * MAC with colons removed ("aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"), else a random UUID
	 * without dashes. The UUID fallback is generated afresh on every call.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imeiid = null;
		try {
			imeiid = tm.getDeviceId();
		} catch (SecurityException e) {
			// as in getIMSI: without READ_PHONE_STATE the id falls back below
		}
		boolean isValid = check(imeiid);
		if (TextUtils.isEmpty(imeiid)|| !isValid) {
			WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null) {
				WifiInfo info = (null == wifiMgr ? null : wifiMgr
						.getConnectionInfo());
				if (info != null && info.getMacAddress() != null) {

					imeiid = info.getMacAddress().replaceAll(":", "");
					return imeiid;
				}
			}
		}
		// isValid still describes the telephony id, so a valid id reaches here untouched and is
		// returned as is; only an invalid id with no MAC gets the UUID.
		if (TextUtils.isEmpty(imeiid) || !isValid) {
			imeiid = UUID.randomUUID().toString().replaceAll("-", "");
		}
		return imeiid;

	}

	/**
	 * Wi-Fi takes priority over mobile, and a CONNECTING state counts as connected. Returns only
	 * "no", "wifi" or "3g"; a device without a mobile radio has no mobile entry.
	 */
	private String getNetworkInfo() {
		String type = "no";
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State state = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (state == NetworkInfo.State.CONNECTED
				|| state == NetworkInfo.State.CONNECTING) {
			type = "wifi";
		} else if (mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			state = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			if (state == NetworkInfo.State.CONNECTED
					|| state == NetworkInfo.State.CONNECTING) {
				type = "3g";
			}
		}
		return type;
	}

	/**
	 * Returns the operator code with spaces turned into underscores, or the literal "null" when
	 * none is reported, so the result is never empty.
	 */
	private String getOperator() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		if (TextUtils.isEmpty(operator)) {
			return "null";
		}
		return operator.replace(" ", "_");
	}

	private String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();
	};

	@Override
	public void onTerminate() {
		super.onTerminate();
	};

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("onLowMemory--");
	};

	/**
	 * Runs once from onCreate. Network type and operator are read only here, so
	 * Constants.UserAgent keeps the values seen at start-up even if connectivity changes later.
	 */
	private void initApplication() {
		sharedPreferences = getSharedPreferences("hunt", MODE_PRIVATE);
		Constants.BasicInfo.imei = getIMEI();
		Constants.BasicInfo.imsi = getIMSI();

		Constants.BasicInfo.device = getDeviceModel();
		// deviceid is the same string as imei, including its MAC or random fallback.
		Constants.BasicInfo.deviceid = Constants.BasicInfo.imei;

		Constants.UserAgent.osversion = getOsVersion();
		Constants.UserAgent.network = getNetworkInfo();
		Constants.UserAgent.operator = getOperator();
		Constants.ROUND_RADIUS =getResources().getDimensionPixelSize(R.dimen.round_radius);
		Constants.SDK_INT = Build.VERSION.SDK_INT;
		DBHelper.initContext(getApplicationContext());
		FileUtil.mkdir(Constants.MX_FILE_PATH_HOME);
		FileUtil.mkdir(Constants.MX_FILE_PATH_SAVE);
		FileUtil.mkdir(Constants.MX_FILE_PATH_CACHE);
		FileUtil.mkdir(Constants.MX_FILE_PATH_DATACACHE);
		FileUtil.mkdir(Constants.MX_FILE_PATH_IMAGECACHE);
		HttpHelper.getInstance().UsePersistentCookie(this);

		// Saves the previous default handler before installing this object, so uncaughtException
		// can tell whether one existed.
		mInstance = this;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		initImageLoader(this);
		ProtocalHandler.getInstance().init(this);
		StartPushService();
	}
	
	/**
	 * Unbinds only when a connection is recorded, then stops the service; both steps are needed
	 * because StartPushService both starts and binds it.
	 */
	public void StopPushService()
	{
		if(isBinding)
		{
			unbindService(mConnection);
			isBinding = false;
		}
		Intent intent = new Intent(this,PushService.class);
		stopService(intent);
	}
	
	/**
	 * Starting keeps the service alive after an unbind, and binding (creating it if needed)
	 * delivers the Messenger through mConnection later, so mService is not yet usable when this
	 * returns.
	 */
	public void StartPushService()
	{
		Intent intent = new Intent(this,PushService.class);
		startService(intent);
		bindService(new Intent(this,PushService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * mService and isBinding are set only in these callbacks, so they stay null and false until the
	 * bind completes; StopPushService clears isBinding when it unbinds.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			isBinding = true;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isBinding = false;
		}
	};
	
	/**
	 * Sends LOGIN_SERVER to the push service, with replies going to mMessenger. mService must
	 * already be bound.
	 */
	public void  LoginOnChatServer()
	{
		Message msg = Message.obtain(null, PushService.LOGIN_SERVER);
		msg.obj="123";
		msg.replyTo= mMessenger;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		StartPushService();
	}
	
	/**
	 * Sends KICK_OUT to the push service, with replies going to mMessenger. mService must
	 * already be bound.
	 */
	public void KickOut()
	{
		Message msg = Message.obtain(null, PushService.KICK_OUT);
		msg.obj="123";
		msg.replyTo= mMessenger;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives replies from the push service. GET_RESULT is logged with arg1, and every other code
	 * goes to default handling.
	 */
	private Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PushService.GET_RESULT:
				Log.i("TAG", "Int form process B is " + msg.arg1);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	});

	/**
	 * Sets up the shared image loader: 5 worker threads at NORM_PRIORITY - 2, newest request
	 * first, a weak-reference memory cache capped at 2 * 1024 * 1024 = 2,097,152 bytes, disc files
	 * named by MD5, and disc copies at most 480 by 800 stored as JPEG quality 75. The default
	 * display options decode to RGB_565, 2 bytes per pixel, and are kept in options for
	 * getOptions.
	 */
	private void initImageLoader(Context context) {

		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.build();
		ImageLoader.getInstance().init(config);
		
	}

	/**
	 * The list keeps each added activity until removeAct is called; the same activity can be added
	 * twice since it is a plain LinkedList.
	 */
	public boolean add(Activity atv) {
		return activities.add(atv);
	}
	public void removeAct(Activity atv) {
		activities.remove(atv);
	}
	public void exit() {
		for (Activity ativity : activities) {
			if (ativity != null) {
				ativity.finish();
			}
		}
	}
	/**
	 * The argument is ignored; this does exactly what exit() does.
	 */
	public void exit(Activity activity) {
		exit();
	}
	private List<Activity> activities = new LinkedList<Activity>();
	private DisplayImageOptions options;

	public DisplayImageOptions getOptions() {
		return options;
	}
	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
	
	/**
	 * Clears the saved user, stops the push service, logs out and releases the protocol handler,
	 * then finishes every registered activity; the process itself keeps running.
	 */
	public void logout()
	{
		DBHelper.getInstance().saveUserInfo(null);
		StopPushService();
		ProtocalHandler.getInstance().Logout();
		ProtocalHandler.getInstance().release();
		exit();
    }
	
	/**
	 * With a previous handler recorded, the crash is not passed on: every registered activity is
	 * finished and the process is killed.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		if (ex != null && mDefaultHandler != null) {
			 exit();
			 android.os.Process.killProcess(android.os.Process.myPid());
			 System.exit(0);
		} else {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}
