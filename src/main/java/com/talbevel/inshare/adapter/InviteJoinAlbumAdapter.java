/*
 * Lists friends with their avatar, nickname and gender icon. Each row has an invite button that
 * sends an invite for that friend to the album id given at construction. The request goes through
 * InviteAddAlbumHandler, whose messages come back to this adapter's Handler. Code 111 opens a
 * dialog that offers to keep inviting or to finish, and finishing closes the context as an
 * Activity. Codes 1 and -1 show the message text as a toast.
 */
package com.talbevel.inshare.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.InviteAddAlbumHandler;
import com.talbevel.inshare.http.request.InviteAddAlbumRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.HashMap;
import java.util.List;

/**
 * 邀请参加相册
 * 
 */
public class InviteJoinAlbumAdapter extends BaseAdapter
{
	
	/**
	 * Held by reference; addItems appends to the caller's list.
	 */
	private List<FriendListResponseData> data;
	private Context context;	
	private LayoutInflater inflater = null;
	/**
	 * Album id that is sent with every invite.
	 */
	private int albumsid;
	public BitmapUtils bitmapUtils;// 网络图片缓存工具类
	BitmapDisplayConfig bmBitmapDisplayConfig;

	/**
	 * Keyed by list position; the constructor sets every position present at that time to false.
	 */
	public HashMap<Integer, Boolean> isSelected;
	public InviteJoinAlbumAdapter(Context context,List<FriendListResponseData> data,int albumsid)
	{
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.albumsid = albumsid;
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
        // 初始化数据  
        for (int i = 0; i < getCount(); i++)
        {  
            isSelected.put(i, false);  
        }  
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
		return position;
	}
	
	public void addItems(List<FriendListResponseData> items)
	{
		// Appends without calling notifyDataSetChanged, so the caller must do that for the list to
		// redraw.
		data.addAll(items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		
		 // Holder pattern: child views are looked up only when a row is inflated and are reused
		 // through the tag afterwards.
		 Hodler hodler = null;
			if (convertView == null)
			{
				hodler = new Hodler();
				convertView = inflater.inflate(R.layout.invite_join_album_item, null);
				hodler.userAvatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
				hodler.userGender = (ImageView) convertView.findViewById(R.id.gender_iv);
				hodler.userNmae = (TextView) convertView.findViewById(R.id.nickname_tv);
				hodler.invite = (ImageView) convertView.findViewById(R.id.invite_iv);
				convertView.setTag(hodler);
			}
			else
			{
				hodler = (Hodler) convertView.getTag();
			}
			final FriendListResponseData friendData = data.get(position);
			hodler.userNmae.setText(friendData.getNickname());
			// Gender 1 shows the men icon and 2 the women icon. Any other value clears the
			// background so a recycled row does not keep the previous icon.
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
			// Loads the avatar with rounding and shows the default photo while loading or on
			// failure.
			bitmapUtils.display(hodler.userAvatar, imgUrl, bmBitmapDisplayConfig);
			// A new listener is set on every bind, so a recycled button invites the friend now
			// shown, not the earlier one.
			hodler.invite.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{

					// Invites only this one friend; each tap sends its own request.
					getData(friendData.getUserid());
					
					


				}
			});
		return convertView;
	}
	
	final class Hodler
	{
		ImageView userAvatar;//用户头像
		TextView userNmae;//用户昵称
		ImageView userGender;//性别展示
		ImageView invite;//邀请按钮

	}
	
	/**
	 * 发送邀请加入相册请求
	 */

	private void getData(int userid)
	{
		// 1：创建请求对象
		InviteAddAlbumRequest request = new InviteAddAlbumRequest();
		// One user id per request, even though the setter name is plural.
		request.setUserids(userid);
		request.setAlbumsid(albumsid);
		// 2：创建相应的实现类的对象（重要）
		InviteAddAlbumHandler handler = new InviteAddAlbumHandler(InviteJoinAlbumAdapter.this.handler);
		// 3.发送请求
		handler.excute(request);
		
	}
	
	/**
	 * 设置数据待处理的Handle
	 */
	private Handler handler = new Handler()
	{
		// Made with the no-argument constructor, so messages are handled on the looper of the
		// thread that builds the adapter.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 111:// 邀请已发送
					
					// Code 111 means the invite was sent. The dialog shows the result and offers
					// to continue or finish.
					new AlertDialog.Builder(InviteJoinAlbumAdapter.this.context).setTitle("温馨提示").setMessage("邀请已经发送").setPositiveButton("继续邀请",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Dismissing keeps the screen open so more friends can be
									// invited.
									dialog.dismiss();
								}
							}).setNegativeButton("完成", new DialogInterface.OnClickListener()
					{

						// The context must be an Activity, or this cast throws when "完成" is
						// tapped.
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							((Activity) InviteJoinAlbumAdapter.this.context).finish();
						}
					}).show();
					
					break;
		
				case 1:// 服务器或网络异常
					// msg.obj must hold the error text as a String.
					toast(InviteJoinAlbumAdapter.this.context, (String) msg.obj);
					break;
				case -1:// 服务器或网络异常
					toast(InviteJoinAlbumAdapter.this.context, (String) msg.obj);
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
