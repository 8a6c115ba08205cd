/*
 * Shows a list of users with avatar, gender icon, display name and a friend-status button, and
 * sends a friend request when that button is tapped. getView picks the alias or the nickname and
 * sets the button according to whether the row is the signed-in user, already a friend, or
 * neither, with setFriendList hiding the request button for non-friends. A tap calls getData,
 * which builds an AddFriendRequest and runs it through AddFriendHandler with this adapter's
 * handler, whose handleMessage shows a toast for the result codes it knows.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

public class UsersAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<Users> data;
	private Context context;
	private int blue_four;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	/**
	 * When true, non-friend rows get no request button; it defaults to false, and a change takes
	 * effect on the next bind.
	 */
	private boolean isFriendList;
	
	@SuppressWarnings("deprecation")
	public UsersAdapter(Context context, List<Users> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		blue_four = context.getResources().getColor(R.color.blue_four);
		
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.photo_default));
		bmBitmapDisplayConfig.setShowOriginal(false);
		// Avatars are drawn in the round style with radius Constants.ROUND_RADIUS.
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	public void setFriendList(boolean isFriendList) {
		this.isFriendList = isFriendList;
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
		Hodler hodler;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.friend_list_item, null);
			hodler.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			hodler.gender = (ImageView) convertView.findViewById(R.id.gender_iv);
			hodler.name = (TextView) convertView.findViewById(R.id.nickname_tv);
			hodler.apply = (TextView) convertView.findViewById(R.id.apply_tv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		
		final Users user = data.get(position);
		// The alias is used only for friends (is_friend 1) whose alias is non-empty; every other
		// row shows the nickname.
		if(user.getIs_friend()==1&&!StringUtils.isEmpty(user.getAlias())){
			hodler.name.setText(user.getAlias());
		}else{
			hodler.name.setText(user.getNickname());
		}
		// Gender 0 hides the icon, and 1 and 2 pick the men or women icon.
		if(user.getGender()!=0){
			hodler.gender.setVisibility(View.VISIBLE);
			if(user.getGender()==1){
				hodler.gender.setBackgroundResource(R.drawable.gender_men_icon);
			}else if(user.getGender()==2){
				hodler.gender.setBackgroundResource(R.drawable.gender_women_icon);
			}
		}else{
			hodler.gender.setVisibility(View.GONE);
		}
		
		// The signed-in user's own row never shows the button; this compares against
		// Constants.userinfo, which must be set before the list binds.
		if(user.getUserid() == Constants.userinfo.getUserid()){
			hodler.apply.setVisibility(View.GONE);
		}else{
			hodler.apply.setVisibility(View.VISIBLE);
			if(user.getIs_friend()==1){
				hodler.apply.setText("互为好友");
				// A friend row shows a disabled label with no background, so a listener left over
				// from a recycled row cannot fire.
				hodler.apply.setBackgroundColor(0);
				hodler.apply.setTextColor(blue_four);
				hodler.apply.setEnabled(false);
			}else{
				if(isFriendList){
					hodler.apply.setVisibility(View.GONE);
				}else{
					hodler.apply.setEnabled(true);
					hodler.apply.setText("申请好友");
					hodler.apply.setBackgroundColor(blue_four);
					hodler.apply.setTextColor(context.getResources().getColor(R.color.white));
					// The captured final user makes the request target the user bound to this row
					// at the time the listener was set.
					hodler.apply.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getData(user.getUserid());
						}
					});
				}
			}
			
		}
		
		
		String imgUrl = user.getAvatar();
		bitmapUtils.display(hodler.avatar, imgUrl,bmBitmapDisplayConfig);

		return convertView;
	}
	/**
	 * 申请好友
	 * */
	private void getData(int userid) {
		AddFriendRequest addFriendRequest = new AddFriendRequest();
		addFriendRequest.setTo_userid(userid);
		new AddFriendHandler(handler).excute(addFriendRequest);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter, which must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			// Code 102 shows a fixed sent message, -1 and 1 show the text carried in msg.obj, and
			// any other code is ignored.
			case 102:
				toast(context, "好友申请已经发送");
				break;
			case -1:
			case 1:
				toast(context, (String)msg.obj);
				break;
			}
		}
	};
	
	protected void toast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	class Hodler {
		ImageView avatar;
		ImageView gender;
		TextView name;
		TextView apply;
	}
}
