/*
 * Lets the user send a free-text report about another user, whose id arrives as the "userid"
 * Intent extra (0 if absent). Submitting trimmed, non-empty text shows the loading dialog and
 * passes a ReportUserRequest to ReportUserHandler. The handler field then closes the dialog and
 * either confirms and closes the screen (what 0) or toasts the error text in obj (what 1 or -1).
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.ReportUserHandler;
import com.talbevel.inshare.http.request.ReportUserRequest;
import com.talbevel.inshare.util.StringUtils;

public class ReportUserActivity extends BaseActivity {

	private EditText editInfo;
	private int userid;

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				toast(ReportUserActivity.this, "举报已成功发送！");
				finish();
				break;
			case 1:
			case -1:
				String info = (String) msg.obj;
				toast(ReportUserActivity.this, info);
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the feedback layout; only the title and the button labels differ.
		setContentView(R.layout.feedback_activity);
		setTitle("举报用户");
		userid = getIntent().getIntExtra("userid", 0);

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
			String editStr = editInfo.getText().toString().trim();
			// Blank or whitespace-only input is ignored silently, with no toast.
			if (!StringUtils.isEmpty(editStr)) {
				postData(editStr);
			}
			break;
		}

	}

	private void postData(String editStr) {
		loadingDialog();
		ReportUserRequest request = new ReportUserRequest();
		request.setUserid(userid);
		request.setContent(editStr);
		new ReportUserHandler(handler).excute(request);
	}
}
