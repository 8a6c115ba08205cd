/*
 * Binds a list of message records to list rows, each showing the sender's round avatar, nickname,
 * time, text and an attached image. The constructor prepares one image loader and two display
 * configs: a square one for the attached image and a rounded one for the avatar, each falling back
 * to a placeholder drawable while loading or on failure. getView reuses rows through a view holder
 * kept in the row's tag, fills the row from the record at that position, and makes the avatar open
 * the sender's profile screen.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.http.response.MsgListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * MsgAdapter 消息适配器
 */
public class MsgAdapter extends BaseAdapter {
	private List<MsgListResponseData> data = new ArrayList<MsgListResponseData>();
	private LayoutInflater inflater = null;
	private Context context;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig coverDisplayConfig;
	BitmapDisplayConfig avartaDisplayConfig;
	private ForegroundColorSpan blackSpan;
	
	private Typeface typeFace;

	public MsgAdapter(Context context, List<MsgListResponseData> dataList) {
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself rather than a copy, so getCount and getView read whatever
		// that list holds when the list view next asks for rows.
		this.data = dataList;
		this.context = context;
		blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_photo);
		// RGB_565 uses two bytes per pixel instead of four and has no alpha, so a 200 by 200
		// bitmap takes 80,000 bytes rather than 160,000.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		coverDisplayConfig = new BitmapDisplayConfig();
		coverDisplayConfig.setShowOriginal(false);
		Bitmap.Config bmpConfig = Bitmap.Config.RGB_565;
		coverDisplayConfig.setRoundStyle(false);
		coverDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_album_photo));
		coverDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_album_photo));
		coverDisplayConfig.setBitmapConfig(bmpConfig);
		
		avartaDisplayConfig = new BitmapDisplayConfig();
		avartaDisplayConfig.setShowOriginal(false);
		avartaDisplayConfig.setRoundStyle(true);
		avartaDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setBitmapConfig(bmpConfig);
		
		try{
			// Loaded once per adapter and applied to every message body; if the asset can't be
			// read, the exception is only printed and typeFace stays null.
			typeFace = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/AndroidEmoji.ttf");
		}catch(Exception e){
			e.printStackTrace();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		// A new row is inflated and its child views are looked up only once. Recycled rows get the
		// same holder back from their tag, which avoids repeated findViewById calls while
		// scrolling.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.msg_item, null);
			hodler.userAvatar = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			hodler.image = (ImageView) convertView 
 					.findViewById(R.id.iamge_iv);
			hodler.date = (TextView) convertView.findViewById(R.id.time_tv);
			hodler.titleName = (TextView) convertView
					.findViewById(R.id.title_name_tv);
			hodler.comment = (TextView) convertView
			.findViewById(R.id.comment_info_tv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}

		final MsgListResponseData msgData = data.get(position);
		hodler.date.setText((msgData.getCreated_time()));
		hodler.comment.setTypeface(typeFace);
		
		hodler.comment.setText((msgData.getContent()));
		hodler.titleName.setText(msgData.getNickname());
		String avatarUrl = msgData.getAvatar();
		bitmapUtils.display(hodler.userAvatar, avatarUrl, avartaDisplayConfig);
		String imageUrl = msgData.getImage();		
		bitmapUtils.display(hodler.image, imageUrl, coverDisplayConfig);
		// A fresh listener is set on every bind because rows are recycled. It captures this
		// position's record, so tapping the avatar passes that message's user id under the
		// "userid" extra to UserInfoActivity.
		hodler.userAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userid", msgData.getUserid());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class Hodler {
		ImageView userAvatar;
		ImageView image;
		TextView titleName;
		TextView comment;
		TextView date;
		
	}
}
