package com.talbevel.inshare.scratchuisocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.*;
import com.talbevel.inshare.contactlist.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchUisocialTest {

	@Test
	public void welcomeToGuide() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT=" + next + " W=" + com.talbevel.inshare.Constants.WIDTH_PIXELS);
		assertEquals(WhatsPagerActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void screensOpen() {
		Robolectric.buildActivity(MsgActivity.class).setup().get();
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userid", 3)).setup().get();
		Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		Robolectric.buildActivity(AboutActivity.class, new Intent().putExtra("title", "t").putExtra("url", "about:blank")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		u.findViewById(R.id.left_tv).performClick();
		assertTrue(u.isFinishing());
	}

	@Test
	public void contactAdapter() {
		List<ContactItemInterface> l = new ArrayList<ContactItemInterface>();
		l.add(new ExampleContactItem("张三", 1, "zhangsan", 1, ""));
		l.add(new ExampleContactItem("A", 2, "!", 2, ""));
		l.add(new ExampleContactItem("李四", 1, "lisi", 3, ""));
		Activity act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ExampleContactAdapter ad = new ExampleContactAdapter(act, R.layout.example_contact_item, l);
		ad.initData(l);
		ListView lv = new ListView(act);
		lv.setAdapter(ad);
		for (int i = 0; i < l.size(); i++) ad.getView(i, null, lv);
		System.out.println("IDX=" + ad.alphaIndexer);
		assertEquals(Integer.valueOf(0), ad.alphaIndexer.get("!"));
	}

	@Test
	public void captureDecodes() throws Exception {
		BitMatrix m = new QRCodeWriter().encode("inshare://42", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("imagePath", f.getPath())).setup().get();
		for (int i = 0; i < 50 && !a.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("inshare://42", shadowOf(a).getResultIntent().getStringExtra("result"));
	}
}
