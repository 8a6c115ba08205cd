/*
 * Backs a list that mixes header rows with rows of up to two photos, and opens
 * `ImagePagerActivity` when a photo is tapped. The kind of row is decided per position: a first
 * photo whose album id is 0 makes a header showing a round avatar and "nickname--date", and
 * anything else makes a photo row. `getItemViewType` and `getViewTypeCount` tell the list which
 * layout each position uses, so recycled views only come back for rows of the same kind.
 * `setPhotosList` must be called before a photo is tapped, because click handlers search that flat
 * list for the pager start index.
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

public class AlbumInfoPhotosListOtherAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Keys are read as row positions 0 to size-1. A missing key makes `getItem` null and throws in
	 * `getItemViewType` at `photos.get(0)`.
	 */
	HashMap<Integer, ArrayList<Photos>> data;
	List<Photos> photosList;
	public BitmapUtils bitmapUtils;
	/**
	 * `avatarDisplayConfig` draws the header avatar with round style and the `photo_default`
	 * placeholder. `bmBitmapDisplayConfig` draws thumbnails with `default_photo`, and both decode
	 * in RGB_565.
	 */
	BitmapDisplayConfig bmBitmapDisplayConfig,avatarDisplayConfig;
	private boolean isMember;
	private boolean isFriendAlbum;

	/**
	 * These values are what `getItemViewType` returns, and they must stay in the range 0 to
	 * `getViewTypeCount()` - 1.
	 */
	public interface PhotoViewType {
		int TEXT_XML = 0;
		int IMAGE_XML = 1;
	}
	public AlbumInfoPhotosListOtherAdapter(Context context,
			HashMap<Integer, ArrayList<Photos>> data) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		avatarDisplayConfig=new BitmapDisplayConfig();
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		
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
	 * Only the first photo of a row decides its type; album id 0 gives a header, and every other
	 * id gives a photo row.
	 */
	@Override
	public int getItemViewType(int position) {
		ArrayList<Photos> photos = data.get(position);
		Photos photo = photos.get(0);
		if (photo.getAlbumsid()==0) {
			return PhotoViewType.TEXT_XML;
		}
		return PhotoViewType.IMAGE_XML;
	}

	/**
	 * Matches the two `PhotoViewType` values. Adding a row kind means raising this count too,
	 * since the list builds one recycle pool per type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The layout and the holder fields are chosen from the view type only when inflating. A
	 * recycled view is assumed to carry a holder of the same type, so a header holder has only
	 * `avatar_iv` and `detail_tv` set, and a photo holder has only the slot views set.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
			Hodler holder;
		if (convertView == null) {
			holder = new Hodler();
			if(getItemViewType(position)==PhotoViewType.TEXT_XML){
				convertView = inflater.inflate(R.layout.album_info_listview_title,
						null);
				holder.avatar_iv=(ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.detail_tv=(TextView) convertView.findViewById(R.id.detail_tv);
				
			}else if(getItemViewType(position)==PhotoViewType.IMAGE_XML){
				convertView = inflater.inflate(R.layout.album_info_listview_item_other,
						null);
				holder.imageView_one = (ImageView) convertView
						.findViewById(R.id.imageView_one);
				holder.imageView_two = (ImageView) convertView
						.findViewById(R.id.imageView_two);
				holder.collections_one = (TextView) convertView
						.findViewById(R.id.like_tv_one);
				holder.collections_two = (TextView) convertView
						.findViewById(R.id.like_tv_two);
				holder.comments_one = (TextView) convertView
						.findViewById(R.id.comment_tv_one);
				holder.comments_two = (TextView) convertView
						.findViewById(R.id.comment_tv_two);
				holder.photoStatus_one = (LinearLayout) convertView
						.findViewById(R.id.photo_status_one);
				holder.photoStatus_two = (LinearLayout) convertView
						.findViewById(R.id.photo_status_two);
			}

			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}
		ArrayList<Photos> photos = data.get(position);
		// The header reuses the first photo's image URL as the avatar and joins nickname and date
		// with "--"; nickname "a" and date "b" show as "a--b".
		if(getItemViewType(position)==PhotoViewType.TEXT_XML){
			bitmapUtils.display(holder.avatar_iv, photos.get(0).getImage(),avatarDisplayConfig);
			holder.detail_tv.setText(photos.get(0).getNickname()+"--"+photos.get(0).getDate());
		
		}else if(getItemViewType(position)==PhotoViewType.IMAGE_XML){
			final Photos photo = photos.get(0);
			final String imgUrl_one = photo.getImage();
			final int imageId = photo.getImageid();
			// With an empty first URL, this slot keeps whatever a recycled photo row last bound to
			// it.
			if (!StringUtils.isEmpty(imgUrl_one)) {
				bitmapUtils.display(holder.imageView_one, imgUrl_one,
						bmBitmapDisplayConfig);
				holder.imageView_one
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// An id missing from `photosList` leaves `curIndex` at 0, so the
								// pager opens at the first photo.
								int curIndex = 0;
								for (int i = 0; i < photosList.size(); i++) {
									if (imageId == photosList.get(i)
											.getImageid()) {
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
				// Status 0 shows the non-zero counts, and status 1 shows the status layout with
				// the counts hidden. Other values leave visibility unchanged.
				if (photo.getStatus() == 0) {
					holder.photoStatus_one.setVisibility(View.GONE);
					if (photo.getCollections() != 0) {
						holder.collections_one.setVisibility(View.VISIBLE);
						holder.collections_one.setText(photo.getCollections()
								+ "");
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
			// Photo rows hold at most two photos here; any third entry in the row list is never
			// displayed.
			if (photos.size() > 1) {
				final Photos photoTwo = photos.get(1);
				holder.imageView_two.setVisibility(View.VISIBLE);
				final String imgUrl_two = photoTwo.getImage();
				final int imageIdTwo = photoTwo.getImageid();
				if (!StringUtils.isEmpty(imgUrl_two)) {
					bitmapUtils.display(holder.imageView_two, imgUrl_two,
							bmBitmapDisplayConfig);
					holder.imageView_two
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The second slot here also falls back to index 0 when the id
									// is not found, so a tap always opens the pager.
									int curIndex = 0;
									for (int i = 0; i < photosList.size(); i++) {
										if (imageIdTwo == photosList.get(i)
												.getImageid()) {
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
					if (photoTwo.getStatus() == 0) {
						holder.photoStatus_two.setVisibility(View.GONE);
						if (photoTwo.getCollections() != 0) {
							holder.collections_two.setVisibility(View.VISIBLE);
							holder.collections_two.setText(photoTwo
									.getCollections() + "");
						} else {
							holder.collections_two.setVisibility(View.GONE);
						}
						if (photoTwo.getComments() != 0) {
							holder.comments_two.setVisibility(View.VISIBLE);
							holder.comments_two.setText(photoTwo.getComments()
									+ "");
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
				// Resets every view of the second slot, since a recycled photo row may have shown
				// two photos. INVISIBLE keeps the first slot's width unchanged.
				holder.imageView_two.setVisibility(View.INVISIBLE);
				holder.photoStatus_two.setVisibility(View.GONE);
				holder.comments_two.setVisibility(View.GONE);
				holder.collections_two.setVisibility(View.GONE);
			}
		
		}
		return convertView;
	}
	/**
	 * Holds the views for both layouts; only the fields of the layout inflated for this view are
	 * filled, and the rest stay null.
	 */
	class Hodler {
		ImageView imageView_one, imageView_two, avatar_iv;
		TextView collections_one, collections_two;
		TextView comments_one, comments_two, detail_tv;
		LinearLayout photoStatus_one, photoStatus_two;
	}

}
