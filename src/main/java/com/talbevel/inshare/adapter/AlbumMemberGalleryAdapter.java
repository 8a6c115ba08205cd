/*
 * Shows album members as avatar items: a member with an avatar address gets a rounded image, one
 * without gets the placeholder plus the nickname. Rows reuse a holder stored as their tag.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

/**
 * 影集成员gallery 的适配器
 * 
 */
public class AlbumMemberGalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Kept by reference; the adapter never changes it.
	 */
	private List<Users> data;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;


	/**
	 * Avatars load as rounded images with radius Constants.ROUND_RADIUS, showing photo_default
	 * while loading or after a failure, decoded as RGB_565.
	 */
	public AlbumMemberGalleryAdapter(Context context, List<Users> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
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

	/**
	 * Caches the image and name views per inflated row so recycled rows skip the lookups.
	 */
	class Hodler {
		ImageView imageView;
		TextView nameTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler;
		// Only a fresh row is inflated; a recycled row gets its holder back from the tag.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.album_member_item, null);
			hodler.imageView = (ImageView) convertView.findViewById(R.id.member_cover_iv);
			hodler.nameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}

		// Rows are recycled, so each branch sets the name, the placeholder background and the
		// image that the other branch may have left.
		Users user = data.get(position);

		String imgUrl = user.getAvatar();
		if (!StringUtils.isEmpty(imgUrl)) {
			hodler.nameTv.setVisibility(View.GONE);
			// Resource 0 clears the placeholder background, so only the loaded avatar shows.
			hodler.imageView.setBackgroundResource(0);
			bitmapUtils.display(hodler.imageView, imgUrl, bmBitmapDisplayConfig);
		}else{
			hodler.nameTv.setVisibility(View.VISIBLE);
			hodler.nameTv.setText(user.getNickname());
			hodler.imageView.setBackgroundResource(R.drawable.photo_default);
			// the empty address shows the placeholder and stops an earlier row's load
			bitmapUtils.display(hodler.imageView, imgUrl, bmBitmapDisplayConfig);
		}

		return convertView;
	}

}
