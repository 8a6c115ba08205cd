/*
 * Shows a list of notices, one row each, with the other user's avatar, the date, and the notice
 * text with the marked nickname coloured black. Each row also gets an action control, chosen first
 * from the notice's own action and then from the action in its json. A "confirmfriend" notice
 * shows a pass icon that sends a confirm request. A json action of "contactfriend" shows an
 * enabled add-friend button. Requests go through ConfirmFriendHandler or AddFriendHandler, which
 * report back to this adapter's Handler. After a confirm (what 0), the handler sets the row's json
 * action to "bycontactfriendrequests" and refreshes, so the next getView shows the mutual-friend
 * label.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.NoticeJson;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.ConfirmFriendHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.ConfirmFriendRequest;
import com.talbevel.inshare.http.response.NoticeListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知适配器
 * 
 */
public class InformAdapter extends BaseAdapter
{
	/**
	 * The empty list is replaced by the constructor's list, which is held by reference, so changes
	 * the handler makes to an item show in the caller's list too.
	 */
	private List<NoticeListResponseData> data = new ArrayList<NoticeListResponseData>();
	private LayoutInflater inflater = null;
	private int blue ;//主题蓝色
	private int separator ;//分割线灰色
	private Context context;
	/**
	 * One span instance is attached to each row's new SpannableStringBuilder in getView.
	 */
	private ForegroundColorSpan blackSpan ;//字体颜色
	public BitmapUtils bitmapUtils ;// 网络图片缓存工具类
	/**
	 * Per-display settings for avatars: rounded corners, with the default photo shown while
	 * loading and on failure.
	 */
	BitmapDisplayConfig bmBitmapDisplayConfig;
	public InformAdapter(Context context,List<NoticeListResponseData> data)
	{
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		blue = context.getResources().getColor(R.color.blue_four);
		separator = context.getResources().getColor(R.color.separator);
		blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
		bitmapUtils = new BitmapUtils(context);
		// These are the BitmapUtils defaults; getView always passes bmBitmapDisplayConfig, which
		// sets the same placeholder and RGB_565 (2 bytes per pixel, no alpha) again and adds
		// rounding.
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
	    bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
        bmBitmapDisplayConfig.setShowOriginal(false);
        
		bmBitmapDisplayConfig.setRoundStyle(true);
		// Corner radius taken from Constants.
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}
	@Override
	public int getCount()
	{
		return data.size();
	}
	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow list order rather than identifying a
		// notice.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row builds the holder once and stores it as the view's tag; a recycled row reuses
		// it, so every field below must be reset on each call.
		Hodler hodler = null;
		if (convertView == null)
		{
			hodler = new Hodler();
			// With a null parent, the root's layout_ attributes in inform_item are not applied.
			convertView = inflater.inflate(R.layout.inform_item, null);
			hodler.userAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			hodler.pass = (ImageView) convertView.findViewById(R.id.pass_iv);
			hodler.date = (TextView) convertView.findViewById(R.id.date_tv);
			hodler.ok_tv = (TextView) convertView.findViewById(R.id.ok_tv);
			hodler.comment = (TextView) convertView.findViewById(R.id.comment_title_tv);
			convertView.setTag(hodler);
		}
		else
		{
			hodler = (Hodler) convertView.getTag();
		}
		// Final so the click listeners below capture this row's notice and json, not whatever the
		// recycled view shows later.
		final NoticeListResponseData msgData = data.get(position);
		final NoticeJson json =  msgData.getMsgjson();
		
		try
		{
			// 去掉|nickname|标记，并将昵称标为黑色
			String content = json.getContent();
			// The marker is 10 characters long, so s+10 is where the nickname starts. For
			// "|nickname|Tom|/nickname| added you", s=0 and e=13, which gives "Tom". If a marker
			// is missing, substring throws and the catch shows the content as it came.
			int s = content.indexOf("|nickname|");
			int e = content.lastIndexOf("|/nickname|");
			String nickname = content.substring(s+10, e);
			content = content.replace("|nickname|", "");
			content = content.replace("|/nickname|", "");
			// Once the markers are removed, "Tom added you" gives index 0, and the span covers 0
			// to 3. indexOf takes the first match, so the same text appearing earlier would be
			// coloured instead.
			int index = content.indexOf(nickname);
			
			SpannableStringBuilder sp = new SpannableStringBuilder(content);
			sp.setSpan(blackSpan, index, index+nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			hodler.comment.setText(sp);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to the raw content, markers included.
			hodler.comment.setText(json.getContent());
		}
		hodler.date.setText(msgData.getCreated_time());
		
		String str = msgData.getAction();
		// Keeps the part after the first underscore, so "notice_confirmfriend" becomes
		// "confirmfriend". With no underscore, indexOf returns -1, the start becomes 0, and the
		// whole string is kept.
		String s = str.substring(str.indexOf("_") + 1, str.length());
		String action = json.getAction();
		if (s.equals("confirmfriend"))
		{
			hodler.pass.setVisibility(View.VISIBLE);
			hodler.ok_tv.setVisibility(View.GONE);
			hodler.pass.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The position goes with the request so the handler's case 0 can find this row
					// again.
					getData(msgData.getNoticeid(),json.getTarget_userid(),position);
				}
			});
		}
		else
		{
			hodler.pass.setVisibility(View.GONE);
			// shown again below only for a json action that has the button
			hodler.ok_tv.setVisibility(View.GONE);
		}
		// The json action runs after the notice action and overrides its pass/ok visibility. The
		// three values are compared separately, and at most one can match.
		if (action != null)
		{
			if (action.equals("contactfriend"))
			{
				hodler.pass.setVisibility(View.GONE);
				hodler.ok_tv.setVisibility(View.VISIBLE);

				hodler.ok_tv.setText("添加好友");
				hodler.ok_tv.setEnabled(true);
				hodler.ok_tv.setTextColor(blue);

			}
			else if(action.equals("addcontactfriend")){
				hodler.pass.setVisibility(View.GONE);
				hodler.ok_tv.setVisibility(View.VISIBLE);
				hodler.ok_tv.setText("确认等待");
				hodler.ok_tv.setEnabled(false);
				hodler.ok_tv.setTextColor(separator);
			}
			if (action.equals("bycontactfriendrequests"))
			{
				hodler.pass.setVisibility(View.GONE);
				hodler.ok_tv.setVisibility(View.VISIBLE);

				hodler.ok_tv.setText("互为好友");
				hodler.ok_tv.setEnabled(false);
				hodler.ok_tv.setTextColor(separator);
			}
		}
		
		String imgUrl = json.getTarget_avatar();
		
		bitmapUtils.display(hodler.userAvatar, imgUrl, bmBitmapDisplayConfig);
		// Set on every row, but it only fires while ok_tv is visible and enabled; of the cases
		// above, only "contactfriend" makes it so.
		hodler.ok_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				addFriend(json.getTarget_userid());
			}
		});
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated.
	 */
	final class Hodler
	{
		ImageView userAvatar;//用户头像
		ImageView pass;//同意添加好友
		TextView date;//日期
		TextView comment;//备注（详细内容）
		TextView ok_tv;//添加好友/好友状态
	}
	/**
	 * 确认好友申请
	 * @param noticeid
	 */
	private void getData(int noticeid,int to_userid,int listPosition)
	{
		// 1：创建请求对象
		ConfirmFriendRequest request = new ConfirmFriendRequest();
		request.setNoticeid(noticeid);
		request.setTo_userid(to_userid);
		ConfirmFriendHandler handler = new ConfirmFriendHandler(InformAdapter.this.handler,listPosition);
		// 3.发送请求
		handler.excute(request);
	}
	/**
	 * 发送添加好友请求
	 * @param userid
	 */
	private void addFriend(int userid)
	{
		// 1：创建请求对象
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(userid);
		// 2：创建相应的实现类的对象（重要）
		AddFriendHandler handler = new AddFriendHandler(InformAdapter.this.handler);
		// 3.发送请求
		handler.excute(request);
	}
	
	/**
	 * 设置数据待处理的Handle
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:// 已通过好友申请
					// msg.arg1 carries the list position passed in getData.
					int pos = msg.arg1;
					NoticeListResponseData data = InformAdapter.this.data.get(pos);
					// Changing the json action makes the next getView show "互为好友" in place of the
					// pass icon.
					data.getMsgjson().setAction("bycontactfriendrequests");
					toast(InformAdapter.this.context, "通过申请");
					InformAdapter.this.notifyDataSetChanged();
					break;
				case 1:// 服务器或网络异常
					// msg.obj must be a String here, or the cast throws.
					toast(InformAdapter.this.context, (String) msg.obj);
					break;
				case -1:// 服务器或网络异常
					toast(InformAdapter.this.context, (String) msg.obj);
					break;
				case 102:
					// 102 is the add-friend success code from AddFriendHandler.
					toast(InformAdapter.this.context, "申请成功");
					InformAdapter.this.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	protected void toast(Context context, String string)
	{
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();

	}
}
