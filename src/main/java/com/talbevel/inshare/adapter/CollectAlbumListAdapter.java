/*
 * Shows the user's collected albums using the home_item row layout: cover, title and photo count.
 * Rows whose can_review is 0 also get an action bar. Its buttons send a friend request, an album
 * join request or an uncollect request, and each request's HTTP handler is given the adapter's
 * shared Handler. That Handler turns result codes into toasts. On code 104 it removes the album
 * from the data list and refreshes the list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.ApplyJoinAlbumHandler;
import com.talbevel.inshare.http.httphandler.CollectAlbumHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.ApplyJoinAlbumRequest;
import com.talbevel.inshare.http.request.CollectAlbumRequest;
import com.talbevel.inshare.http.response.CollectAlbumListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectAlbumListAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced in the constructor by the caller's list. Removals in the
	 * handler therefore change the caller's list too.
	 */
	private List<CollectAlbumListResponseData> data = new ArrayList<CollectAlbumListResponseData>();
	private LayoutInflater inflater = null;
	private Context context;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	/**
	 * Only written and read inside the handler's case 104.
	 */
	private int index;

	public CollectAlbumListAdapter(Context context, List<CollectAlbumListResponseData> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		bitmapUtils = new BitmapUtils(this.context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * 
	 * 消息handler
	 */
	private Handler handler = new Handler() {
		// Created with the no-argument constructor, so it binds to the Looper of the thread that
		// builds the adapter; the adapter must be created on such a thread. Case -1 and case 1
		// expect msg.obj to be a String.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				toast(context, (String) msg.obj);
				break;
			case 1:
				toast(context, (String) msg.obj);
				break;
			case 102:
				toast(context, "好友申请已发送");
				break;
			case 103:
				toast(context, "影集申请已发送");
				break;
			case 104://取消收藏成功
				toast(context, "取消收藏成功");
				CollectAlbumListResponseData album=(CollectAlbumListResponseData) msg.obj;
			
				// indexOf matches with equals(), so msg.obj must equal an element of data, or be
				// that same instance if equals is not overridden. A result of -1 means the album
				// is already gone, and the list is left unchanged.
				index=data.indexOf(album);
				if (index>-1) {
					data.remove(index);
					notifyDataSetChanged();
				}
				
				
				break;
			default:
				break;
			}
		};
	};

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
			convertView = inflater.inflate(R.layout.home_item, null);
			hodler.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			hodler.albumNmae = (TextView) convertView.findViewById(R.id.album_name_tv);
			hodler.msgCount = (TextView) convertView.findViewById(R.id.msg_count_tv);
			hodler.msgInfo = (TextView) convertView.findViewById(R.id.msg_info_tv);
			hodler.photoCount = (TextView) convertView.findViewById(R.id.photo_count_tv);
			hodler.title = (TextView) convertView.findViewById(R.id.title_tv);

			hodler.tips = (TextView) convertView.findViewById(R.id.tips_tv);
			hodler.agree = (Button) convertView.findViewById(R.id.agree_btn);
			hodler.refuse = (Button) convertView.findViewById(R.id.refuse_btn);
			hodler.invite_layout = (LinearLayout) convertView.findViewById(R.id.invite_layout);

			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		// These two views belong to the shared home_item layout and are always hidden in this
		// list.
		hodler.msgCount.setVisibility(View.GONE);
		hodler.msgInfo.setVisibility(View.GONE);

		final CollectAlbumListResponseData album = data.get(position);
		// Concatenating an empty string makes setText receive a String. A bare int would be taken
		// as a string resource id.
		hodler.photoCount.setText(album.getImage_count() + "");
		hodler.albumNmae.setText(album.getTitle());
		String imgUrl = album.getCover();

		if (!StringUtils.isEmpty(imgUrl)) {

			// Requests the larger image variant by swapping the file-name suffix. For example,
			// "a_thumb.jpg" becomes "a_origin.jpg".
			imgUrl = imgUrl.replace("_thumb", "_origin");
			bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		} else { // an empty cover shows the default image and stops the recycled view's load
			bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		}
		// INVISIBLE, unlike GONE, keeps the title's space in the layout while the action bar is
		// shown.
		if (album.getCan_review() == 0) {
			hodler.invite_layout.setVisibility(View.VISIBLE);
			hodler.title.setVisibility(View.INVISIBLE);

			hodler.tips.setText(album.getTips());
			// A purview of 0 means befriending the owner and 1 means applying to join the album.
			// Any other value leaves the button text unset here, and the click does nothing.
			if (album.getPurview() == 0) {
				hodler.agree.setText("申请好友");
			} else if (album.getPurview() == 1) {
				hodler.agree.setText("申请加入");
			}

			hodler.agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (album.getPurview() == 0) {
						// 添加好友
						getAddFriendData(album.getUserid());
					} else if (album.getPurview() == 1) {
						// 申请影集
						applyReq(album.getAlbumsid());
					}

				}
			});
			hodler.refuse.setText("取消收藏");
			hodler.refuse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's album object is passed along so that the result can identify which
					// entry to remove.
					getCollectAlbum(album.getAlbumsid(), album);
				}
			});
		} else {
			// Hiding the bar leaves its old listeners attached. The next bind with can_review 0
			// replaces them.
			hodler.invite_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Hodler {
		ImageView albumCover;
		TextView albumNmae, photoCount, title, tips, msgInfo, msgCount;
		Button agree, refuse;
		LinearLayout invite_layout;
	}
	/**
	 * 取消收藏
	 */
	private void getCollectAlbum(int albumsids,CollectAlbumListResponseData album) {
		// Sends an uncollect request for one album. The album object is handed to the HTTP handler
		// together with the shared Handler, and case 104 expects that album back as msg.obj.
		CollectAlbumRequest request = new CollectAlbumRequest();
		request.setAlbumsid(albumsids);
		CollectAlbumHandler httpHandler = new CollectAlbumHandler(handler,album);
		httpHandler.excute(request);

	}

	/**
	 * 添加好友
	 */
	private void getAddFriendData(final int userid) {
		// The target is the album owner's user id. Case 102 of the Handler shows the confirmation
		// toast.
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(userid);
		AddFriendHandler httpHandler = new AddFriendHandler(handler);
		httpHandler.excute(request);
	}

	/**
	 * 申请影集
	 */
	private void applyReq(final int albumsid) {
		// Asks to join the album. Case 103 of the Handler shows the confirmation toast.
		ApplyJoinAlbumRequest request = new ApplyJoinAlbumRequest();
		request.setAlbumsid(albumsid);
		ApplyJoinAlbumHandler httpHandler = new ApplyJoinAlbumHandler(handler);
		httpHandler.excute(request);
	}

	/**
	 * Uses the short duration, and is only called from the Handler.
	 */
	protected void toast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();

	}

}
