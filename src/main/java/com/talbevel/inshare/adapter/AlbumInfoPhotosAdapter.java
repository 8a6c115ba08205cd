/*
 * Binds a list of Photos to grid cells, loading each image with this adapter's own loader. Each
 * cell shows like and comment counts or a status bar, depending on the photo's status. Cells are
 * recycled through a Hodler stored in each cell's tag.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.List;

public class AlbumInfoPhotosAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Photos> data;
	/**
	 * Chooses the alternative cell layout. It is read only when a new cell is inflated, so set it
	 * before the grid first asks for views.
	 */
	private boolean isSetNumColumn;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public AlbumInfoPhotosAdapter(Context context, List<Photos> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Passed on every display call; it repeats the loader's placeholder and RGB_565 settings.
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	public void setSetNumColumn(boolean isSetNumColumn) {
		this.isSetNumColumn = isSetNumColumn;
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

		Hodler holder;

		// A fresh cell is inflated and its child views are looked up once; a recycled cell reuses
		// the holder from its tag. Both layouts must therefore contain the same four ids.
		if (convertView == null) {
			holder = new Hodler();
			if (isSetNumColumn) {
				convertView = inflater.inflate(
						R.layout.albuminfo_photos_grid_item_other, null);
			} else {
				convertView = inflater.inflate(
						R.layout.albuminfo_photos_grid_item, null);
			}
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.collections = (TextView) convertView
					.findViewById(R.id.like_tv);
			holder.comments = (TextView) convertView
					.findViewById(R.id.comment_tv);
			holder.photoStatus = (LinearLayout) convertView
					.findViewById(R.id.photo_status);
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}

		Photos photo = data.get(position);
		// Status 0 shows each count only when it is nonzero: 3 likes and 0 comments shows "3" and
		// hides the comment text. Status 1 shows the status bar and hides both counts.
		if (photo.getStatus() == 0) {
			holder.photoStatus.setVisibility(View.GONE);
			if (photo.getCollections() != 0) {
				holder.collections.setVisibility(View.VISIBLE);
				holder.collections.setText(String.valueOf(photo.getCollections()));
			} else {
				holder.collections.setVisibility(View.GONE);
			}
			if (photo.getComments() != 0) {
				holder.comments.setVisibility(View.VISIBLE);
				holder.comments.setText(String.valueOf(photo.getComments()));
			} else {
				holder.comments.setVisibility(View.GONE);
			}
		} else if (photo.getStatus() == 1) {
			holder.photoStatus.setVisibility(View.VISIBLE);
			holder.comments.setVisibility(View.GONE);
			holder.collections.setVisibility(View.GONE);
		}
		// Runs on every bind, including recycled cells, so the image view is pointed at this
		// position's photo each time.
		bitmapUtils.display(holder.imageView, photo.getImage(),bmBitmapDisplayConfig);
		return convertView;
	}

	class Hodler {
		ImageView imageView;
		TextView collections;
		TextView comments;
		LinearLayout photoStatus;
	}
}
