/*
 * Lists the members of one album with display name, gender icon, avatar and an action label:
 * approve for pending applicants, add-friend for non-friends, or a disabled "mutual friends" mark.
 * When the viewer is not a member, the constructor drops pending applicants from the passed list
 * in place. Action clicks send add-friend or approve-join requests. Their results reach the
 * Handler, which shows a message and, after an approval, refreshes the rows and sets the
 * refresh-album-info flag.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.ApprovedJoinAlbumHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.ApprovedJoinAlbumRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.http.response.UserAlbumListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumMembersAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<FriendListResponseData> friendList = new ArrayList<FriendListResponseData>();
	
	/**
	 * Shared with the caller; the constructor and the delete click remove entries from it
	 * directly.
	 */
	private List<UserAlbumListResponseData> data;
	private Context context;
	private int userid;
	/**
	 * Album sent with every approve-join request from this adapter.
	 */
	private int albumsid;
	private LinearLayout curDelete;
	
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	private boolean isMember;
	/**
	 * Resolved once; used as the active button background and as the mutual-friend text color.
	 */
	private int blue_four;

	public AlbumMembersAdapter(Context context, List<UserAlbumListResponseData> data,int userid,int albumsid,boolean isMember) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.userid=userid;
		this.albumsid=albumsid;
		this.isMember=isMember;
		blue_four= context.getResources().getColor(R.color.blue_four);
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
		// After a removal, i-- rechecks the slot the next element shifted into, and getCount is
		// reread as the list shrinks. E.g. statuses [1, 1, 0]: index 0 is removed twice, leaving
		// [0].
		if(!isMember){//不是成员 移除未通过申请的成员
			for (int i = 0; i < getCount(); i++) {
				UserAlbumListResponseData userData = data.get(i);
				if(userData.getStatus()==1){
					data.remove(i);	
					i--;
				}
			}
			
		}
	}
	
	
	public List<FriendListResponseData> getFriendList() {
		return friendList;
	}
	
	public void setFriendList(
			List<FriendListResponseData> friendList) {
		this.friendList = friendList;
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
		// Ids are positions, so they shift whenever entries are removed.
		return position;
	}
	
	
	
	/**
	 * Caches each row's child views so recycled rows skip findViewById.
	 */
	class Hodler {
		ImageView avatar;
		ImageView gender;
		TextView name;
		TextView apply;
		LinearLayout delete;
	}
	
	private float x;

	private float ux;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler hodler;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.friend_list_item, null);
			hodler.avatar=(ImageView) convertView.findViewById(R.id.avatar_iv);
			hodler.gender=(ImageView) convertView.findViewById(R.id.gender_iv);
			hodler.name=(TextView) convertView.findViewById(R.id.nickname_tv);
			hodler.apply=(TextView) convertView.findViewById(R.id.apply_tv);
			hodler.delete=(LinearLayout)convertView.findViewById(R.id.delete_layout);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		final UserAlbumListResponseData user = data.get(position);
		
		// The alias is used only for a friend with a non-empty alias; otherwise the nickname is
		// shown.
		if(user.getIsfriend()==1 && !StringUtils.isEmpty(user.getAlias())){
			hodler.name.setText(user.getAlias());
		}else{
			hodler.name.setText(user.getNickname());
		}
			
			
		// String.valueOf of an int is never empty, so this check always passes. Genders other than
		// 1 or 2 show no icon, whatever the recycled view showed.
		if(!StringUtils.isEmpty(String.valueOf(user.getGender()))){
			if(user.getGender()==1){
				hodler.gender.setBackgroundResource(R.drawable.gender_men_icon);
			}else if(user.getGender()==2){
				hodler.gender.setBackgroundResource(R.drawable.gender_women_icon);
			}else{
				hodler.gender.setBackgroundResource(0);
			}
		}
		// isfriend is one adapter-wide field set by whichever row was bound last, so the click
		// listener reads the clicked row's own user instead.
		if(user.getStatus()==0){
			 if(user.getIsfriend()==1){
				 hodler.apply.setText("互为好友");
				 // Color 0 is transparent, so the mutual-friend label has no button background and
				 // is disabled against clicks.
				 hodler.apply.setBackgroundColor(0);
				 hodler.apply.setTextColor((blue_four));     
				 isfriend=false;
				hodler.apply.setEnabled(false);
			 }else{
				hodler.apply.setEnabled(true);
				hodler.apply.setText("申请好友");
				hodler.apply.setBackgroundColor(blue_four);     
				hodler.apply.setTextColor(context.getResources().getColor(R.color.white));     
				 isfriend=true;
			 }
		}else if(user.getStatus()==1){
			// Pending applicants get an enabled approve button, whatever the recycled view showed.
			hodler.apply.setText("通过申请");
			hodler.apply.setEnabled(true);
			hodler.apply.setBackgroundColor(blue_four);
			hodler.apply.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		
		// The row for the user whose id matches Constants.userinfo hides its action, so no one can
		// befriend or approve themselves.
		if(user.getUserid()==Constants.userinfo.getUserid()){
			hodler.apply.setVisibility(View.GONE);
		}else{
			hodler.apply.setVisibility(View.VISIBLE);
		}
		
		
		 String imgUrl = user.getAvatar();
		// Called even for an empty address, so the placeholder replaces any avatar a recycled row
		// showed.
		bitmapUtils.display(hodler.avatar, imgUrl, bmBitmapDisplayConfig);

		// A final copy of the row, so the click listener can animate it.
		final View itemView = convertView;
		hodler.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curDelete != null) {
					curDelete.setVisibility(View.GONE);
					removeListItem(itemView);
					data.remove(position);
					notifyDataSetChanged();
				}

			}
		});
		// Status 1 sends an approval for this user to this album; status 0 sends a friend request
		// only to a non-friend. Anything else does nothing.
		hodler.apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user.getStatus()==1){
					AlbumMembersAdapter.this.notifyDataSetChanged();
					getApprovedJoinData(user.getUserid(),albumsid);
				}else if(user.getStatus()==0 && user.getIsfriend()!=1){
					getData(user.getUserid());
				}
			}
		});
		return convertView;
	}
	
	private boolean isfriend=true;
	/**
	 * Built with no Looper argument, so it handles results on the thread that created the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both codes carry a text message in msg.obj and only show it.
			case -1:
			case 1:
				toast(context, (String) msg.obj);
				break;
			case 102:
				toast(context, "好友申请已经发送");
				break;
			// Approval confirmed: rows redraw and the album-info refresh flag is stored in
			// settings.
			case 103:
				toast(context, "确认申请通过");
				AlbumMembersAdapter.this.notifyDataSetChanged();
				AppSetting.setRefreshAlbumInfo(context, true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The handler gets this adapter's Handler, so the outcome arrives as a message there.
	 */
	private void getData(int userid) {
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(userid);
		new AddFriendHandler(handler).excute(request);
	}
	/**
	 * Both ids go into the request: the applicant to approve and the album they asked to join.
	 */
	private void getApprovedJoinData(int userid,int albumsid) {
		ApprovedJoinAlbumRequest request = new ApprovedJoinAlbumRequest();
		request.setAlbumsid(albumsid);
		request.setUserid(userid);
		new ApprovedJoinAlbumHandler(handler).excute(request);
	}
	
	/**
	 * Plays item_anim on the row; the listener callbacks are empty, so nothing waits for the
	 * animation to end before the data changes.
	 */
	protected void removeListItem(View rowView) {
		Animation animation = AnimationUtils.loadAnimation(
				rowView.getContext(), R.anim.item_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		rowView.startAnimation(animation);
	}
	
	protected void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
