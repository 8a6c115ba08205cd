/*
 * Binds rows of up to three photos to a list, and opens a full-screen pager when a thumbnail is
 * tapped. `data` maps each row position to that row's photos, so `getCount` gives rows, not
 * photos. `getView` fills each slot through `BitmapUtils` with placeholder images, then shows
 * either like and comment counts or a status layout. It also sets click listeners that find the
 * tapped photo's index in the flat `photosList` and start `ImagePagerActivity`. `setPhotosList`
 * must be called before any thumbnail is tapped, and the member and friend-album flags are read at
 * click time, so later setter calls take effect without rebinding.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.ImagePagerActivity;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumInfoPhotosListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Keys are read as row positions 0 to size-1. A missing key makes `getItem` return null and
	 * `getView` fail on `photos.get(0)`; for example, keys {0,1,3} give a count of 3, and position
	 * 2 has no entry.
	 */
	HashMap<Integer, ArrayList<Photos>> data;
	/**
	 * Flat list of every photo across all rows. It is searched by image id to find the pager start
	 * index and sent whole as the "data" extra, so the list object must be `Serializable` to
	 * survive the cast.
	 */
	List<Photos> photosList;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	private boolean isMember;
	private boolean isFriendAlbum;

	public AlbumInfoPhotosListAdapter(Context context,
			HashMap<Integer, ArrayList<Photos>> data) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		// The loader defaults and `bmBitmapDisplayConfig` both use `default_photo` while loading
		// and on failure. Both decode in RGB_565, which uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	public void setPhotosList(List<Photos> photosList) {
		this.photosList = photosList;
	}

	public void setMember(boolean flag) {
		isMember = flag;
	}

	public void setisFriendAlbum(boolean isFriendAlbum) {
		this.isFriendAlbum = isFriendAlbum;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row layout and caches its twelve child views in a `Hodler` tag only when no
	 * recycled view is given. Every later call reuses those cached views, so each slot must be
	 * reset explicitly for rows with fewer photos.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler holder;
		if (convertView == null) {
			holder = new Hodler();
			convertView = inflater.inflate(R.layout.album_info_listview_item,
					null);
			holder.imageView_one = (ImageView) convertView
					.findViewById(R.id.imageView_one);
			holder.imageView_two = (ImageView) convertView
					.findViewById(R.id.imageView_two);
			holder.imageView_three = (ImageView) convertView
					.findViewById(R.id.imageView_three);
			holder.collections_one = (TextView) convertView
					.findViewById(R.id.like_tv_one);
			holder.collections_two = (TextView) convertView
					.findViewById(R.id.like_tv_two);
			holder.collections_three = (TextView) convertView
					.findViewById(R.id.like_tv_three);
			holder.comments_one = (TextView) convertView
					.findViewById(R.id.comment_tv_one);
			holder.comments_two = (TextView) convertView
					.findViewById(R.id.comment_tv_two);
			holder.comments_three = (TextView) convertView
					.findViewById(R.id.comment_tv_three);
			holder.photoStatus_one = (LinearLayout) convertView
					.findViewById(R.id.photo_status_one);
			holder.photoStatus_two = (LinearLayout) convertView
					.findViewById(R.id.photo_status_two);
			holder.photoStatus_three = (LinearLayout) convertView
					.findViewById(R.id.photo_status_three);
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}
		// Each row list needs at least one photo; an empty list throws at `get(0)`.
		final ArrayList<Photos> photos = data.get(position);
		final Photos photo = photos.get(0);
		final String imgUrl_one = photo.getImage();
		final int imageId = photo.getImageid();
		// With an empty first URL, this slot's image, listener and labels are not touched and keep
		// whatever the recycled view last held.
		if (!StringUtils.isEmpty(imgUrl_one)) {
			bitmapUtils.display(holder.imageView_one, imgUrl_one,
					bmBitmapDisplayConfig);
			holder.imageView_one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// If the id is not found in `photosList`, `curIndex` stays 0 and the pager
					// opens at the first photo.
					int curIndex = 0;
					for (int i = 0; i < photosList.size(); i++) {
						if (imageId == photosList.get(i).getImageid()) {
							curIndex = i;
							break;
						}
					}
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putExtra("data", (Serializable) photosList);
					intent.putExtra("image_index", curIndex);
					intent.putExtra("isMembers", isMember);
					intent.putExtra("isFriendAlbum", isFriendAlbum);
					context.startActivity(intent);
				}
			});
			// Status 0 shows the counts and hides the status layout, and status 1 does the
			// reverse. Any other value leaves visibility as the recycled view had it.
			if (photo.getStatus() == 0) {
				holder.photoStatus_one.setVisibility(View.GONE);
				// A zero count hides its label instead of showing "0"; 12 likes is shown as the
				// text "12".
				if (photo.getCollections() != 0) {
					holder.collections_one.setVisibility(View.VISIBLE);
					holder.collections_one.setText(photo.getCollections() + "");
				} else {
					holder.collections_one.setVisibility(View.GONE);
				}
				if (photo.getComments() != 0) {
					holder.comments_one.setVisibility(View.VISIBLE);
					holder.comments_one.setText(photo.getComments() + "");
				} else {
					holder.comments_one.setVisibility(View.GONE);
				}
			} else if (photo.getStatus() == 1) {
				holder.photoStatus_one.setVisibility(View.VISIBLE);
				holder.comments_one.setVisibility(View.GONE);
				holder.collections_one.setVisibility(View.GONE);
			}
		}
		// The second slot is shown only when the row holds two or more photos. Otherwise every
		// view of that slot is reset, because a recycled row may have shown a second photo.
		if (photos.size() > 1) {
			final Photos photoTwo = photos.get(1);
			holder.imageView_two.setVisibility(View.VISIBLE);
			final String imgUrl_two = photoTwo.getImage();
			final int imageIdTwo = photoTwo.getImageid();
			if (!StringUtils.isEmpty(imgUrl_two)) {
				bitmapUtils.display(holder.imageView_two, imgUrl_two,
						bmBitmapDisplayConfig);
				holder.imageView_two.setOnClickListener(new View.OnClickListener() {
					// Unlike the first slot, an id absent from `photosList` starts nothing instead
					// of falling back to index 0.
					public void onClick(View v) {
						// Opens the pager only when the photo is found in the full list
						for (int i = 0; i < photosList.size(); i++) {
							if (imageIdTwo == photosList.get(i).getImageid()) {
								Intent intent = new Intent(context,
										ImagePagerActivity.class);
								intent.putExtra("data", (Serializable) photosList);
								intent.putExtra("image_index", i);
								intent.putExtra("isMembers", isMember);
								intent.putExtra("isFriendAlbum", isFriendAlbum);
								context.startActivity(intent);
								break;
							}
						}
					}
				});
				if (photoTwo.getStatus() == 0) {
					holder.photoStatus_two.setVisibility(View.GONE);
					if (photoTwo.getCollections() != 0) {
						holder.collections_two.setVisibility(View.VISIBLE);
						holder.collections_two
								.setText(photoTwo.getCollections() + "");
					} else {
						holder.collections_two.setVisibility(View.GONE);
					}
					if (photoTwo.getComments() != 0) {
						holder.comments_two.setVisibility(View.VISIBLE);
						holder.comments_two.setText(photoTwo.getComments() + "");
					} else {
						holder.comments_two.setVisibility(View.GONE);
					}

				} else if (photoTwo.getStatus() == 1) {
					holder.photoStatus_two.setVisibility(View.VISIBLE);
					holder.comments_two.setVisibility(View.GONE);
					holder.collections_two.setVisibility(View.GONE);
				}
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
			holder.imageView_two.setVisibility(View.INVISIBLE);
			holder.photoStatus_two.setVisibility(View.GONE);
			holder.comments_two.setVisibility(View.GONE);
			holder.collections_two.setVisibility(View.GONE);
		}
		// The third slot follows the same rules as the second, for rows of three or more photos.
		if (photos.size() > 2) {
			holder.imageView_three.setVisibility(View.VISIBLE);
			final Photos photoThree = photos.get(2);
			final String imgUrl_three = photoThree.getImage();
			final int imageIdThree = photoThree.getImageid();
			if (!StringUtils.isEmpty(imgUrl_three)) {
				bitmapUtils.display(holder.imageView_three, imgUrl_three,
						bmBitmapDisplayConfig);
				holder.imageView_three
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Opens the pager only when the photo is found in the full list
								for (int i = 0; i < photosList.size(); i++) {
									if (imageIdThree == photosList.get(i)
											.getImageid()) {
										Intent intent = new Intent(context,
												ImagePagerActivity.class);
										intent.putExtra("data", (Serializable) photosList);
										intent.putExtra("image_index", i);
										intent.putExtra("isMembers", isMember);
										intent.putExtra("isFriendAlbum", isFriendAlbum);
										context.startActivity(intent);
										break;
									}
								}
							}
						});
				if (photoThree.getStatus() == 0) {
					holder.photoStatus_three.setVisibility(View.GONE);
					if (photoThree.getCollections() != 0) {
						holder.collections_three.setVisibility(View.VISIBLE);
						holder.collections_three.setText(photoThree
								.getCollections() + "");
					} else {
						holder.collections_three.setVisibility(View.GONE);
					}
					if (photoThree.getComments() != 0) {
						holder.comments_three.setVisibility(View.VISIBLE);
						holder.comments_three.setText(photoThree.getComments()
								+ "");
					} else {
						holder.comments_three.setVisibility(View.GONE);
					}
				} else if (photoThree.getStatus() == 1) {
					holder.photoStatus_three.setVisibility(View.VISIBLE);
					holder.comments_three.setVisibility(View.GONE);
					holder.collections_three.setVisibility(View.GONE);
				}
			}
		} else {
			holder.imageView_three.setVisibility(View.INVISIBLE);
			holder.photoStatus_three.setVisibility(View.GONE);
			holder.comments_three.setVisibility(View.GONE);
			holder.collections_three.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Holds the views found once per inflated row, in three parallel groups: image, like count,
	 * comment count and status layout for each slot.
	 */
	class Hodler {
		ImageView imageView_one, imageView_two, imageView_three;
		TextView collections_one, collections_two, collections_three;
		TextView comments_one, comments_two, comments_three;
		LinearLayout photoStatus_one, photoStatus_two, photoStatus_three;
	}

}
