// Stand-in for the Umeng self-update SDK's com.umeng.update.UmengUpdateAgent (not served by any
// registry here): the update check finds no newer version and contacts no server.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update check skipped: no update server");
	}
}
