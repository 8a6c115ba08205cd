/*
 * Lets the user type feedback and sends it as a FeedbackRequest through FeedbackHandler, which
 * reports back through handler. The loading dialog shown before sending is closed by any reply.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.FeedbackHandler;
import com.talbevel.inshare.http.request.FeedbackRequest;
import com.talbevel.inshare.util.StringUtils;

/**
 * 意见反馈：填写内容提交给服务器
 */
public class FeedbackActivity extends BaseActivity {

	private EditText editInfo;

	/**
	 * 0 提交成功关闭页面，1/-1 错误信息
	 */
	private Handler handler = new Handler() {

		// On code 0 the page thanks the user and closes. Codes 1 and -1 show the message text and
		// leave the page open, so the user can edit the text and submit again.
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				toast(FeedbackActivity.this, "感谢您的反馈！");
				finish();
				break;
			case 1:
			case -1:
				toast(FeedbackActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		setTitle("意见反馈");

		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("提交");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		editInfo = (EditText) findViewById(R.id.edit_info_et);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// The text is trimmed first, so input made only of spaces counts as empty and is never
			// sent.
			String editStr = editInfo.getText().toString().trim();
			if (!StringUtils.isEmpty(editStr)) {
				postData(editStr);
			} else {
				toast(this, "反馈内容不能为空！");
			}
			break;
		}
	}

	private void postData(String editStr) {
		loadingDialog();
		FeedbackRequest request = new FeedbackRequest();
		request.setContent(editStr);
		new FeedbackHandler(handler).excute(request);
	}
}
