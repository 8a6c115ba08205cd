/*
 * Binds a list of album records to home-list rows showing cover, title, photo count, an unread
 * badge, public-album stats and, for pending invites, accept and decline buttons. getView reuses a
 * holder stored as the row's tag and picks which sections show from each album's counts, purview
 * and status. Accept and decline clicks send requests whose results come back to the Handler,
 * which updates or removes that album in the shared list, refreshes the rows and then calls
 * redPointShow. redPointShow rescans every album to store the red-dot flag and broadcast a refresh
 * action.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AgreeInviteHandler;
import com.talbevel.inshare.http.httphandler.RejectInviteHandler;
import com.talbevel.inshare.http.request.AgreeInviteRequest;
import com.talbevel.inshare.http.request.RejectInviteRequest;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

/**
 * 影集列表的适配器
 * 
 */
public class AlbumListAdapter extends AbsImageBaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Kept by reference, so addItems and the invite results change the caller's list in place.
	 */
	private List<AlbumListResponseData> data;

	private Context context;
	/**
	 * Loader preset so covers show the default album cover while loading or after a failure.
	 */
	public BitmapUtils bitmapUtils;
	/**
	 * Passed to every cover load, so placeholders and RGB_565 decoding apply per call as well as
	 * by default.
	 */
	BitmapDisplayConfig bmBitmapDisplayConfig;

	/**
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving cover memory at the
	 * cost of alpha.
	 */
	public AlbumListAdapter(Context context, List<AlbumListResponseData> data) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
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
		// Ids are positions, so they shift when the accept and decline results remove or replace
		// entries.
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so afterwards for the new rows to
	 * appear.
	 */
	public void addItems(List<AlbumListResponseData> items) {
		data.addAll(items);
	}

	/**
	 * Caches a row's child views once per inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	class Hodler {
		ImageView albumCover;
		TextView albumNmae;
		TextView photoCount;
		TextView msgCount;
		LinearLayout inviteLayout;
		TextView inviteName;
		Button agreeBtn;
		Button refuseBtn;
		RelativeLayout msgLayout;
		LinearLayout viewAndCollect;
		TextView viewCount;
		TextView collectCount;
		ImageView isOpen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler;

		// Only a fresh row is inflated and looked up; a recycled row gets its holder back from the
		// tag set below.
		if (convertView == null) {
			hodler = new Hodler();
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.home_item, null);
			hodler.albumCover = (ImageView) convertView
					.findViewById(R.id.album_cover);
			hodler.albumNmae = (TextView) convertView
					.findViewById(R.id.album_name_tv);
			hodler.msgCount = (TextView) convertView
					.findViewById(R.id.msg_count_tv);

			hodler.photoCount = (TextView) convertView
					.findViewById(R.id.photo_count_tv);

			hodler.inviteLayout = (LinearLayout) convertView
					.findViewById(R.id.invite_layout);
			hodler.inviteName = (TextView) convertView
					.findViewById(R.id.invite_nickname_tv);
			hodler.agreeBtn = (Button) convertView.findViewById(R.id.agree_btn);
			hodler.refuseBtn = (Button) convertView
					.findViewById(R.id.refuse_btn);

			hodler.msgLayout = (RelativeLayout) convertView
					.findViewById(R.id.msg_layout);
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
		final AlbumListResponseData album = data.get(position);

		hodler.albumNmae.setText(album.getTitle());
		hodler.photoCount.setText(String.valueOf(album.getImage_count()));

		// 请求数
		int reqCount = album.getRequest_count();
		// 更新数
		int updCount = album.getUpdate_count();

		// Badge value, e.g. 4 requests + 7 updates = 11 shows "9+", 3 + 2 = 5 shows "5", and 0
		// hides the badge.
		int msgCount = reqCount + updCount;

		if (msgCount > 0) {
			hodler.msgCount.setVisibility(View.VISIBLE);
			if (msgCount > 9) {
				hodler.msgCount.setText("9+");
			} else {
				hodler.msgCount.setText(msgCount + "");
			}

		} else {
			hodler.msgCount.setVisibility(View.GONE);
		}
		// Purview 2 shows the open icon with view and collection counts; any other value hides
		// both.
		if (album.getPurview() == 2) {
			hodler.isOpen.setVisibility(View.VISIBLE);
			hodler.viewAndCollect.setVisibility(View.VISIBLE);
			hodler.viewCount.setText(album.getViews() + "");
			hodler.collectCount.setText(album.getCollections() + "");
		} else {
			hodler.isOpen.setVisibility(View.GONE);
			hodler.viewAndCollect.setVisibility(View.GONE);
		}

		// E.g. nickname "abc" becomes "abc 邀请你".
		if (!StringUtils.isEmpty(album.getInvite_nickname())) {
			hodler.inviteName.setText(album.getInvite_nickname() + " 邀请你");
		}

		String imgUrl = album.getCover();
		if (!StringUtils.isEmpty(imgUrl)) {
			// Swaps the thumbnail URL for the full-size one, e.g. "a_thumb.jpg" becomes
			// "a_origin.jpg".
			imgUrl = imgUrl.replace("_thumb", "_origin");

			bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		} else { // an empty cover shows the default image and stops the recycled view's load
			bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		}

		// Listeners are set on every bind, so a recycled row's buttons act on the album it now
		// shows, not an earlier one.
		if (album.getStatus() == 1) {
			hodler.inviteLayout.setVisibility(View.VISIBLE);
			hodler.msgLayout.setVisibility(View.GONE);
			hodler.agreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getAgreeData(album.getAlbumsid(), album);
				}
			});
			hodler.refuseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRejectData(album.getAlbumsid(), album);
				}
			});
		} else if (album.getStatus() == 0) {
			hodler.inviteLayout.setVisibility(View.GONE);
			hodler.msgLayout.setVisibility(View.VISIBLE);

		}

		return convertView;
	}

	/**
	 * The album goes to the result handler so it can come back as msg.obj, which case 101 reads as
	 * the album to update.
	 */
	private void getAgreeData(int albumsid, AlbumListResponseData album) {
		AgreeInviteRequest request = new AgreeInviteRequest();
		request.setAlbumsid(albumsid);
		new AgreeInviteHandler(handler, album).excute(request);
	}

	/**
	 * Same as accepting, but the album comes back under case 102 to be dropped from the list.
	 */
	private void getRejectData(int albumsid, AlbumListResponseData album) {
		RejectInviteRequest request = new RejectInviteRequest();
		request.setAlbumsid(albumsid);
		new RejectInviteHandler(handler, album).excute(request);
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that created the adapter and can
	 * refresh the list from there.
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
			// Accepted: status 0 makes the row show messages instead of invite buttons; removing
			// and re-adding at the same index keeps the order. An index of -1 skips the update but
			// still refreshes the red dot.
			case 101:
				toast(context, "已经加入本影集！");
				AlbumListResponseData album = (AlbumListResponseData) msg.obj;
				int index = data.indexOf(album);
				if (index > -1) {
					album.setStatus(0);
					data.remove(index);
					data.add(index, album);
					notifyDataSetChanged();
				}
				redPointShow();
				break;
			// Declined: the album leaves the list; the red dot is recomputed either way.
			case 102:
				toast(context, "已拒绝加入本影集！");
				AlbumListResponseData album1 = (AlbumListResponseData) msg.obj;
				int index1 = data.indexOf(album1);
				if (index1 > -1) {
					data.remove(index1);
					notifyDataSetChanged();
				}
				redPointShow();
				break;
			default:
				break;
			}
		}
	};
	
	protected void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any album with a nonzero request or update count sets the flag to true; an empty list or all
	 * zeros gives false. The refresh broadcast is sent in both cases.
	 */
	protected void redPointShow() {
		boolean hasNews=false;
		if(!hasNews){
			for (AlbumListResponseData album : data) {
				if (album.getRequest_count()!=0 || album.getUpdate_count()!=0) {
					hasNews=true;
					break;
				}  
			} 
		}
		if(!hasNews){//本影集 没有消息
			AppSetting.setShowAlbumMsgRedPoint(context, false);
			Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
			context.sendBroadcast(intent);
		}else{//本影集 有消息
			AppSetting.setShowAlbumMsgRedPoint(context, true);
			Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
			context.sendBroadcast(intent);
		}
			
	}


}
