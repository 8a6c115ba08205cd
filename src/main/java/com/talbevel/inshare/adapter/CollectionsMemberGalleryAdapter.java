/*
 * Binds a list of collection members to round avatar images. The constructor builds one shared
 * loader and one display config. getView reuses row views through a holder kept as the view tag,
 * then hands each member's avatar URL to that loader with the config. Count and item lookup read
 * the list passed to the constructor directly, so changes to that list appear once the view is
 * told the data changed.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.response.CollectionUsersResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.List;

public class CollectionsMemberGalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CollectionUsersResponseData> data;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public CollectionsMemberGalleryAdapter(Context context,
			List<CollectionUsersResponseData> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		// One loader per adapter. Its configured defaults cover calls made without a config, but
		// getView always passes bmBitmapDisplayConfig.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 默认是ARGB_8888，这里指定为RGB_565。减少内存开销。
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setShowOriginal(false); // 调整大小
		// Round style, with the radius from Constants, applies to every avatar this adapter shows.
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
		// The id is simply the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		// A new row is inflated only when no recycled view is given. The holder stored as its tag
		// spares the findViewById lookup on reuse.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.album_member_item, null);
			hodler.imageView = (ImageView) convertView
					.findViewById(R.id.member_cover_iv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}

		CollectionUsersResponseData user = data.get(position);
		String imgUrl = user.getAvatar();
		// display runs on every bind, reused rows included, so each row is pointed at its own
		// member's avatar URL.
		bitmapUtils.display(hodler.imageView, imgUrl, bmBitmapDisplayConfig);
		return convertView;
	}

	class Hodler {
		ImageView imageView;
	}
}
