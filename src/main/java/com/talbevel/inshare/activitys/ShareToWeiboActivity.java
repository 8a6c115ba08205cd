/*
 * Lets the user edit a share text, see a counter of characters left and preview the picture, then
 * posts the text through the base class to Sina or Tencent Weibo. onCreate reads the extras and
 * seeds the text and preview. onClick checks the text before sending, and SendResult receives the
 * answer on the main thread.
 */
package com.talbevel.inshare.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

/**
 * 分享到新浪微博/腾讯微博: the text (editable) with a picture. Extras: "weibo" "sina" or "qq"; the
 * picture as a local file under "path" or as an address on the server under "url" (an address under
 * "path" counts as one too); "title" starts the text when given.
 */
public class ShareToWeiboActivity extends SnsBaseActivity {

	private static final int MAX_LENGTH = 140;

	private EditText editText;
	private TextView countTv;
	private String weibo;
	private String path;
	private String url;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_weibo_activity);
		weibo = getIntent().getStringExtra("weibo");
		path = getIntent().getStringExtra("path");
		url = getIntent().getStringExtra("url");
		if (URLUtil.isNetworkUrl(path)) {
			url = path;
			path = null;
		}
		String title = getIntent().getStringExtra("title");
		setTitle("qq".equals(weibo) ? "分享到腾讯微博" : "分享到新浪微博");
		findViewById(R.id.left_tv).setOnClickListener(this);
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		rightTv.setText("发送");
		rightTv.setOnClickListener(this);

		countTv = (TextView) findViewById(R.id.textView);
		editText = (EditText) findViewById(R.id.editText);
		// The watcher is attached before setText below, so the counter already shows the count for
		// the seeded text; it goes negative past the limit, e.g. 150 characters shows "-10".
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				countTv.setText(String.valueOf(MAX_LENGTH - s.length()));
			}
		});
		// Without a title the text is the invite text; with one, the title is followed by the
		// share tail that ends with the user's ID.
		editText.setText(StringUtils.isEmpty(title) ? sInviteText : title + sSharePicText);
		editText.setSelection(editText.getText().length());

		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// A local file wins over a URL for the preview; with neither, the picture view is hidden.
		String picture = StringUtils.isEmpty(path) ? url : path;
		if (StringUtils.isEmpty(picture)) {
			imageView.setVisibility(View.GONE);
		} else {
			bitmapUtils = new BitmapUtils(this);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadingDrawable(getResources().getDrawable(R.drawable.default_photo));
			config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_photo));
			config.setShowOriginal(false);
			config.setBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(imageView, picture, config);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Trimmed text is what gets checked and sent; length counts UTF-16 chars, so a
			// character outside the BMP counts as two.
			String text = editText.getText().toString().trim();
			if (StringUtils.isEmpty(text)) {
				toast(this, "请输入分享内容");
			} else if (text.length() > MAX_LENGTH) {
				toast(this, "分享内容不能超过" + MAX_LENGTH + "个字");
			} else {
				// The loading dialog stays up until SendResult closes it.
				loadingDialog();
				if ("qq".equals(weibo)) {
					// Both picture sources are passed; the base class uploads the file if path is
					// set, else the URL, else posts text only.
					SendToQQWeibo(text, path, url);
				} else {
					SendToWeiBo(text, path, url);
				}
			}
			break;
		}
	}

	@Override
	protected void SendResult(String resultTxt, boolean success, String fl) {
		closeLoadingDialog();
		if (success) {
			toast(this, "分享成功");
			finish();
		} else {
			// On failure the screen stays open with the text intact, so the user can send again.
			toast(this, "分享失败，请稍后再试");
		}
	}
}
