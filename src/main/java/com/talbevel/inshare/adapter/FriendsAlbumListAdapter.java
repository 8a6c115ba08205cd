/*
 * Binds friends' album entries to list rows. Each row shows a cover, title and photo count, an
 * update badge, view and collection counts for public albums, and a strip of member avatars. The
 * constructor sets up one loader and two display configs: a plain one for covers and a round one
 * for avatars. It also reads the avatar spacing from resources. getView recycles each row's fixed
 * views through a holder tag but rebuilds the avatar strip on every bind, wiring each avatar to
 * open that user's profile screen.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.http.response.FriendsAlbumListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

public class FriendsAlbumListAdapter extends AbsImageBaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private List<FriendsAlbumListResponseData> data;
	public BitmapUtils bitmapUtils;
	/**
	 * Covers use bmBitmapDisplayConfig, and avartaDisplayConfig adds round style for the member
	 * avatars.
	 */
	BitmapDisplayConfig bmBitmapDisplayConfig, avartaDisplayConfig;
	/**
	 * The constructor replaces this with the gallery_spacing_two dimension in pixels. It is the
	 * left margin of every avatar after the first.
	 */
	int spacing = -10;

	public FriendsAlbumListAdapter(Context context,
			List<FriendsAlbumListResponseData> data) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 默认是ARGB_8888，这里指定为RGB_565。减少内存开销。
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false); // 调整大小
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		avartaDisplayConfig = new BitmapDisplayConfig();
		avartaDisplayConfig.setShowOriginal(false);
		avartaDisplayConfig.setRoundStyle(true);
		avartaDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		spacing = context.getResources().getDimensionPixelSize(
				R.dimen.gallery_spacing_two);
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
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.albumlist_item, null);
			hodler.albumCover = (ImageView) convertView
					.findViewById(R.id.album_cover);
			hodler.albumNmae = (TextView) convertView
					.findViewById(R.id.album_name_tv);
			hodler.photoCount = (TextView) convertView
					.findViewById(R.id.photo_count_tv);
			hodler.msgCount = (TextView) convertView
					.findViewById(R.id.msg_count_tv);
			hodler.users_layout = (LinearLayout) convertView
					.findViewById(R.id.users_layout);
			hodler.viewAndCollect = (LinearLayout) convertView
					.findViewById(R.id.view_and_collect_layout);
			hodler.viewCount = (TextView) convertView
					.findViewById(R.id.view_count);
			hodler.collectCount = (TextView) convertView
					.findViewById(R.id.collections_count);
			hodler.isOpen = (ImageView) convertView
					.findViewById(R.id.is_open_iv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		FriendsAlbumListResponseData album = data.get(position);
		hodler.albumNmae.setText(album.getTitle());
		// String.valueOf turns the count into text for setText.
		hodler.photoCount.setText(String.valueOf(album.getImage_count()));
		String imgUrl = album.getCover();
		if(!StringUtils.isEmpty(imgUrl)){
		// For example, a cover URL ending in "abc_thumb.jpg" is requested as "abc_origin.jpg".
		// String.replace swaps every occurrence of the marker.
		imgUrl = imgUrl.replace("_thumb", "_origin");
		bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		}else{// an empty cover shows the default image and stops the recycled view's load
		bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		}
		//是否公开
		if (album.getPurview() == 2) {
			// Only purview 2 shows the open marker and the view and collection counts. Any other
			// value hides both with GONE, so they take no space and their counts are left
			// unwritten.
			hodler.isOpen.setVisibility(View.VISIBLE);
			hodler.viewAndCollect.setVisibility(View.VISIBLE);
			hodler.viewCount.setText(album.getViews() + "");
			hodler.collectCount.setText(album.getCollections() + "");
		} else {
			hodler.isOpen.setVisibility(View.GONE);
			hodler.viewAndCollect.setVisibility(View.GONE);
		}
		int msgCount = album.getUpdate_count();
		// A count of 0 or less hides the badge, 1 to 9 shows the number, and anything higher shows
		// "9+", so 12 displays as "9+".
		if (msgCount <= 0) {
			hodler.msgCount.setVisibility(View.GONE);
		} else {
			hodler.msgCount.setVisibility(View.VISIBLE);
			if (msgCount > 9) {
				hodler.msgCount.setText("9+");
			} else {
				hodler.msgCount.setText(msgCount + "");
			}
		}
		// users must be non-null. An empty list leaves the avatar strip empty.
		final List<Users> users = album.getUsers();
		// The strip is cleared before refilling, because a recycled row still holds the previous
		// album's avatars.
		hodler.users_layout.removeAllViewsInLayout();
		for (int i = 0; i < users.size(); i++) {
			final Users user = users.get(i);
			// A fresh avatar view is inflated for each user on every bind, and none is reused
			// across binds.
			final View layout = inflater.inflate(R.layout.album_member_item,
					null);
			ImageView avatarIv = (ImageView) layout
					.findViewById(R.id.member_cover_iv);
			// With an empty avatar URL, display is skipped and the newly inflated view keeps its
			// layout's own image.
			if (!StringUtils.isEmpty(user.getAvatar())) {
				bitmapUtils.display(avatarIv, users.get(i).getAvatar(),
						avartaDisplayConfig);
			}
			// The listener captures this user and opens UserInfoActivity with the user's id under
			// the "userid" extra.
			avatarIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userid",
							user.getUserid());
					intent.setClass(context, UserInfoActivity.class);
					context.startActivity(intent);
				}
			});
			// 设置layout大小
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			// 不是第一项时设置间距
			if (i != 0)
				param.leftMargin = spacing;
			// The params carry the margin. For example, three users get left margins of 0, spacing
			// and spacing.
			hodler.users_layout.addView(layout, param);
		}
		return convertView;
	}

	class Hodler {
		ImageView albumCover;
		ImageView isOpen;
		LinearLayout users_layout;
		LinearLayout viewAndCollect;
		TextView viewCount;
		TextView collectCount;
		TextView albumNmae;
		TextView photoCount;
		TextView msgCount;
	}
}
