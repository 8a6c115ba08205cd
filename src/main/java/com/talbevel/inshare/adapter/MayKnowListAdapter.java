/*
 * Lists people the user may know, each with avatar, nickname, gender icon and a button that sends
 * a friend request. getView sets each row's button first from isSelected, which marks positions
 * already requested, and then from friendList, matched by user id, so a friend match wins. A click
 * sends AddFriendRequest through AddFriendHandler, marks the position in isSelected and greys the
 * button at once, without waiting for the reply. Handler messages then only show toasts.
 * friendList starts empty and is replaced from outside through setFriendList.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.http.response.MayKnowListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加好友列表adaper
 * 
 * 
 */
public class MayKnowListAdapter extends BaseAdapter
{

	/**
	 * Held by reference; addItems appends to the caller's list.
	 */
	private List<MayKnowListResponseData> data;
	private Context context;
	private LayoutInflater inflater = null;
	private int	blue_four;
	public BitmapUtils bitmapUtils;// 网络图片缓存工具类
	BitmapDisplayConfig bmBitmapDisplayConfig;
	/**
	 * Position to requested flag: set to true when a request is sent from that row.
	 */
	public HashMap<Integer, Boolean> isSelected;
	private boolean isfriend = true;
	/**
	 * Friends compared by user id in getView. The setter accepts null, and getView then skips the
	 * friend check.
	 */
	private List<FriendListResponseData> friendList = new ArrayList<FriendListResponseData>();
	public List<FriendListResponseData> getFriendList() {
		return friendList;
	}
	public void setFriendList(List<FriendListResponseData> friendList) {
		this.friendList = friendList;
	}

	/**
	 * Sets up the avatar loading the same way as the other adapters, then fills isSelected for the
	 * current rows.
	 */
	public MayKnowListAdapter(Context context, List<MayKnowListResponseData> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		blue_four = context.getResources().getColor(R.color.blue_four);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
	    bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
        bmBitmapDisplayConfig.setShowOriginal(false);
        
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		isSelected = new HashMap<Integer, Boolean>();  
        // Every position present at construction starts as not requested.
        for (int i = 0; i < getCount(); i++)
        {  
            isSelected.put(i, false);  
        }  
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<MayKnowListResponseData> items) {
		// Appends without notifying; the caller must call notifyDataSetChanged.
		data.addAll(items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is built once per inflated row and reused through the tag, so every state
		// below must be set again on each bind.
		Hodler hodler = null;
		if (convertView == null)
		{
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.add_friend_item, null);
			hodler.userAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			hodler.userGender = (ImageView) convertView.findViewById(R.id.gender_iv);
			hodler.userNmae = (TextView) convertView.findViewById(R.id.nickname_tv);
			hodler.addFriendTV = (TextView) convertView.findViewById(R.id.add_friend_tv);

			convertView.setTag(hodler);
		}
		else
		{
			hodler = (Hodler) convertView.getTag();
		}
		final MayKnowListResponseData friendData = data.get(position);
		hodler.userNmae.setText(friendData.getNickname());
		if (friendData.getGender() == 1)
		{
			// 男
			hodler.userGender.setBackgroundResource(R.drawable.gender_men_icon);
		}
		else if (friendData.getGender() == 2)
		{
			// 女
			hodler.userGender.setBackgroundResource(R.drawable.gender_women_icon);
		}
		else
		{
			// no gender: no icon, whatever the recycled row showed
			hodler.userGender.setBackgroundResource(0);
		}

		String imgUrl = friendData.getAvatar();
		bitmapUtils.display(hodler.userAvatar, imgUrl, bmBitmapDisplayConfig);
		
		// the layout's white, not the colour a recycled friend's row left
		hodler.addFriendTV.setTextColor(context.getResources().getColor(R.color.white));
		// 后来通过addItems加入的条目在isSelected中没有记录，按未申请处理
		if (isSelected.size()>0 && Boolean.TRUE.equals(isSelected.get(position)))
		{
			// The text doubles as the requested marker: the click listener compares it with this
			// exact string.
			hodler.addFriendTV.setText("已经\n申请");
			hodler.addFriendTV.setBackgroundResource(R.color.gray_one);
		}
		else
		{
			hodler.addFriendTV.setText("申请\n好友");
			hodler.addFriendTV.setBackgroundResource(R.color.blue_one);
		}
		hodler.addFriendTV.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Assumes the button's parent in add_friend_item is a RelativeLayout; any other
				// parent makes the cast throw.
				RelativeLayout r = (RelativeLayout) v.getParent();
				TextView addTv = (TextView) r.findViewById(R.id.add_friend_tv);
				// A row already marked requested only shows a toast and sends nothing more.
				if(addTv.getText().equals("已经\n申请")){
					toast(context, "好友申请已经发送，请勿重复申请!");
				}else{
					// A friend's row is disabled by the loop in getView, so this reads the clicked row.
					if(addTv.isEnabled()){
						// Sends the request first, then records and greys the row, so the state
						// stays "已经\n申请" even if the request later fails.
						getData(friendData.getUserid());
						// Recorded by position so that rebinding this row, even in a recycled
						// view, still shows the requested state.
						isSelected.put(position, true);  
						addTv.setText("已经\n申请");
						addTv.setBackgroundResource(R.color.gray_one);
					}
				}
			}
		});
		// The loop stops at a match, so a friend's row stays disabled. The "互为好友" text set on a
		// match stays, and the text is not reset when there is no match.
		if(friendList != null){
			// Example: with friends of ids 5 and 9, a row for id 9 is disabled on j = 1, after j =
			// 0 had enabled it.
			for (int j = 0; j < friendList.size(); j++) {
				FriendListResponseData f = friendList.get(j);
				if(f.getUserid() == friendData.getUserid()){
					hodler.addFriendTV.setText("互为好友");
					// Colour 0 is fully transparent, which clears the blue or gray background set
					// above.
					hodler.addFriendTV.setBackgroundColor(0);
					hodler.addFriendTV.setTextColor(blue_four);
					isfriend = false;
					hodler.addFriendTV.setEnabled(false);
					break;
				}else{
					// Enables the button while no friend has matched yet; a later match disables
					// it again.
					hodler.addFriendTV.setEnabled(true);
					isfriend = true;
				}
			}
		}
		return convertView;
	}
	/**
	 * 发送添加好友请求
	 */

	private void getData(int userid)
	{
		// 1：创建请求对象
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(userid);
		// 2：创建相应的实现类的对象（重要）
		AddFriendHandler handler = new AddFriendHandler(MayKnowListAdapter.this.handler);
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
			
				case -1:// 服务器或网络异常
					// msg.obj must be a String for these error toasts.
					toast(MayKnowListAdapter.this.context, (String) msg.obj);
					break;
				case 1:// 服务器或网络异常
					toast(MayKnowListAdapter.this.context, (String) msg.obj);
					break;
				case 102:// 发送好友申请成功
					// Only shows a toast; the button was already greyed when it was clicked.
					toast(MayKnowListAdapter.this.context, "好友申请已经发送");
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

	/**
	 * Caches a row's child views between binds.
	 */
	final class Hodler
	{
		ImageView userAvatar;//用户头像
		TextView userNmae;//用户昵称
		ImageView userGender;//用户性别
		TextView addFriendTV;//加好友/已申请
	}

}
