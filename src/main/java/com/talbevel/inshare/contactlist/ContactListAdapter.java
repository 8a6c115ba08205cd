/*
 * Binds a sorted list of contact items to list rows with section headers, round avatars loaded
 * through BitmapUtils, and per-row action controls. The constructor and initData sort the items
 * with ContactItemComparator and build a ContactsSectionIndexer, which getView asks whether a row
 * starts a section. Callers set editFlag, isJoinAlbum and isInshareFlag, and these choose which
 * controls a row shows. A tap on add-friend or album-invite starts a request whose replies go to
 * the shared handler field; it closes the progress dialog and reports the result by message code.
 */
package com.talbevel.inshare.contactlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.InviteAddAlbumHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.InviteAddAlbumRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {

	private boolean inSearchMode = false;
	private LayoutInflater inflater = null;
	private ContactsSectionIndexer indexer = null;
	private int resource;
	/**
	 * Maps a section key to the first position holding it; filled only by initData, so it stays
	 * empty after construction alone.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Holds the key at each section-start position and null everywhere else; only initData fills
	 * it.
	 */
	public String[] sections;
	private Context context;
	private int grayColor;
	private int blueColor;
	private String albumName;
	private String albumCode;
	private int albumsid;
	/**
	 * When true, rows hide avatar and gender and show the add-friend or invite controls instead.
	 */
	public boolean editFlag;
	public boolean isInshareFlag; // 区别是影享用户还是导入手机通讯录
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	/**
	 * The current user id is appended to this text once in the constructor, and sInviteText is
	 * built again from it there.
	 */
	private String sSharePicText = "。它可以让我们共享一段美妙的回忆，一起加入，收集我们错过的每一瞬间。下载地址：http://app.photoshare.example，"
			+ "记得下载安装后添加我的用户ID：";
	protected String sInviteText = "我在用影享" + sSharePicText;
	private boolean isJoinAlbum = false;
	ProgressDialog progressDialog;

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setAlbumCode(String albumCode) {
		this.albumCode = albumCode;
	}

	public void setJoinAlbum(boolean isJoinAlbum) {
		this.isJoinAlbum = isJoinAlbum;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	protected void toast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	public ContactListAdapter(Context context, int resource,
			List<ContactItemInterface> items) {
		super(context, resource, items);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.resource = resource;

		alphaIndexer = new HashMap<String, Integer>();
		// Sized to the item count; initData replaces it when new data arrives.
		sections = new String[items.size()];
		grayColor = context.getResources().getColor(R.color.separator);
		blueColor = context.getResources().getColor(R.color.blue_four);
		
		// Collections.sort reorders the same list passed to super in place, so the adapter shows
		// sorted order; the indexer must be built after sorting because section starts depend on
		// that order.
		Collections.sort(items, new ContactItemComparator());
		setIndexer(new ContactsSectionIndexer(items));
		
		//头像图片
		bitmapUtils = new BitmapUtils(this.context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));  
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default)); 
		bmBitmapDisplayConfig.setShowOriginal(false);// 是否显示原图
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);//圆角半径
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型
		
		// With no logged-in user, nothing is appended and the share text ends at the user ID
		// prompt.
		if (Constants.userinfo != null) {
			sSharePicText += Constants.userinfo.getUserid();
		}
		// Rebuilt because the field initializer for sInviteText ran before the user id was
		// appended.
		sInviteText = "我在用影享" + sSharePicText;

	}

	/**
	 * Builds sections over a new list; alphaIndexer is cleared first, so no keys from earlier data
	 * remain.
	 */
	public void initData(List<ContactItemInterface> _items) {
		// Example: sorted keys "!","!","A" give alphaIndexer {"!":0,"A":2} and sections [ "!",
		// null, "A" ].
		alphaIndexer.clear();
		Collections.sort(_items, new ContactItemComparator());
		setIndexer(new ContactsSectionIndexer(_items));
		sections = new String[_items.size()];
		for (int i = 0; i < _items.size(); i++) {
			String currentStr = _items.get(i).getItemForIndex();
			// A single space stands in for the item before index 0, so the first item starts a
			// section unless its own key is a space.
			String previousStr = (i - 1) >= 0 ? _items.get(i - 1)
					.getItemForIndex() : " ";
			if (!previousStr.equals(currentStr)) {
				String name = _items.get(i).getItemForIndex();
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	public TextView getSectionTextView(View rowView) {
		return (TextView) rowView
				.findViewById(R.id.sectionTextView);
	}

	public void showSectionViewIfFirstItem(View rowView,
			ContactItemInterface item, int position) {

		TextView sectionTextView = getSectionTextView(rowView);
		// Search mode hides every header, whether or not the row starts a section.
		if (inSearchMode) {
			sectionTextView.setVisibility(View.GONE);
		} else if (indexer.isFirstItemInSection(position)) {
			String section = indexer.getSectionTitle(item.getItemForIndex());
			if (isInshareFlag) { // 影享好友排序
				// With isInshareFlag set, the "!" section is titled with the in-app user label
				// instead of the raw key.
				if (section.equals("!")) {
					section = "影享用户";
				}
			}
			sectionTextView.getPaint().setFakeBoldText(true);
			sectionTextView.setText(section);
			sectionTextView.setVisibility(View.VISIBLE);
		} else {
			sectionTextView.setVisibility(View.GONE);
		}
	}

	public void populateDataForRow(View parentView, ContactItemInterface item,
			int position) {
		RelativeLayout infoRowContainer = (RelativeLayout) parentView
				.findViewById(R.id.infoRowContainer);
		TextView nameView = (TextView) infoRowContainer
				.findViewById(R.id.nameView);
		nameView.setText(item.getItemForIndex());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		LinearLayout parentView = null;
		ContactItemInterface item = getItem(position);
		// Every item must be an ExampleContactItem; any other ContactItemInterface throws
		// ClassCastException here.
		final ExampleContactItem exampleItem = (ExampleContactItem) getItem(position);
		// A new row inflates the layout into a fresh LinearLayout and caches its child views in a
		// Holder tag; a recycled row reuses that Holder.
		if (convertView == null) {
			holder = new Holder();

			parentView = new LinearLayout(getContext());
			inflater.inflate(resource, parentView, true);
			holder.avatar = (ImageView) parentView
					.findViewById(R.id.userImg);
			holder.gender = (ImageView) parentView
					.findViewById(R.id.gender_iv);
			holder.invite_iv = (ImageView) parentView
					.findViewById(R.id.invite_iv);
			holder.add_friend_tv = (TextView) parentView
					.findViewById(R.id.add_friend_tv);

			holder.infoRowContainer = (RelativeLayout) parentView
					.findViewById(R.id.infoRowContainer);
			parentView.setTag(holder);
		} else {
			parentView = (LinearLayout) convertView;
			holder = (Holder) parentView.getTag();
		}

		// Header and name are set on every bind because a recycled row still shows its previous
		// item's state.
		showSectionViewIfFirstItem(parentView, item, position);
		populateDataForRow(parentView, item, position);

		String imgUrl = exampleItem.getAvatar();
		bitmapUtils.display(holder.avatar, imgUrl, bmBitmapDisplayConfig);
		int gender = exampleItem.getGender();
		// String.valueOf of an int is never empty, so the icon is always set: 1 gets the men icon,
		// any other value the women icon.
		if (!StringUtils.isEmpty(String.valueOf(gender))) {

			if (gender == 1) {
				holder.gender.setImageResource(R.drawable.gender_men_icon);
			} else {
				holder.gender.setImageResource(R.drawable.gender_women_icon);
			}
		}

		if (editFlag) {
			holder.avatar.setVisibility(View.GONE);
			holder.gender.setVisibility(View.GONE);

			// This is a reference comparison, so the branch runs only when getItemForIndex returns
			// the same String instance as the "!" literal.
			if (exampleItem.getItemForIndex() == "!") { // 影享通讯录用户
				holder.add_friend_tv.setVisibility(View.VISIBLE);
				holder.invite_iv.setVisibility(View.GONE);
				// In join-album mode, the invite icon replaces the add-friend text even for these
				// rows.
				if (isJoinAlbum) {
					holder.invite_iv.setVisibility(View.VISIBLE);
					holder.add_friend_tv.setVisibility(View.GONE);
				} else {
					if (exampleItem.isFriend()) {
						holder.add_friend_tv.setText("互为好友");
						holder.add_friend_tv.setTextColor(grayColor);
						holder.add_friend_tv.setOnClickListener(null);
					} else {
						holder.add_friend_tv.setText("添加好友");
						holder.add_friend_tv
								.setTextColor(blueColor);
						// A recycled row loses this listener when later bound to a friend row.
						holder.add_friend_tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										addFriend(exampleItem
												.getUserid());
									}
								});
					}
				}

			} else {
				holder.add_friend_tv.setVisibility(View.GONE);
				holder.invite_iv.setVisibility(View.VISIBLE);
			}
			// Set on every edit-mode bind, so it replaces any listener left from a row's earlier
			// item; exampleItem is captured as final.
			holder.invite_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isJoinAlbum) {
						// Userid 0 sends an SMS to the item's phone with the album name text; any
						// other id calls inviteReq for the current albumsid.
						if (exampleItem.getUserid() == 0) {
							String sendText = "我和好友在影享影集："
									+ albumName + sSharePicText;
							Uri smsToUri = Uri.parse("smsto:"
									+ exampleItem.getPhone());
							Intent intent = new Intent(Intent.ACTION_VIEW,
									smsToUri);
							intent.putExtra("sms_body", sendText);
							context.startActivity(intent);
						} else {
							inviteReq(exampleItem.getUserid());
						}
					} else {
						// Outside join-album mode every invite goes by SMS with sInviteText, even
						// when the row has a user id.
						Uri smsToUri = Uri.parse("smsto:"
								+ exampleItem.getPhone());
						Intent intent = new Intent(Intent.ACTION_VIEW,
								smsToUri);
						intent.putExtra("sms_body", sInviteText);
						context.startActivity(intent);

					}

				}
			});

		} else {
			// Outside edit mode, only the avatar and gender show.
			holder.avatar.setVisibility(View.VISIBLE);
			holder.gender.setVisibility(View.VISIBLE);
			holder.invite_iv.setVisibility(View.GONE);
			holder.add_friend_tv.setVisibility(View.GONE);
		}
		// Runs after both branches, so join-album mode shows the invite icon outside edit mode
		// too.
		if (isJoinAlbum) {
			holder.invite_iv.setVisibility(View.VISIBLE);
			holder.add_friend_tv.setVisibility(View.GONE);
		}

		return parentView;
	}

	/**
	 * Caches a row's child views so rebinding a recycled row skips the findViewById lookups.
	 */
	class Holder {
		ImageView avatar;
		ImageView gender;
		ImageView invite_iv;
		TextView add_friend_tv;
		RelativeLayout infoRowContainer;
	}

	public boolean isInSearchMode() {
		return inSearchMode;
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	public ContactsSectionIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(ContactsSectionIndexer indexer) {
		this.indexer = indexer;
	}

	// 加好友
	private void addFriend(int friendid) {
		// The dialog opens before the request, and the handler closes it on any reply code.
		loadingDialog();
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(friendid);

		AddFriendHandler addFriendHandler = new AddFriendHandler(handler);
		addFriendHandler.excute(request);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * replies run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			// Codes 1 and -1 share this case, and msg.obj must be a String or the cast throws.
			case 1: // 错误
			case -1:
				toast(context, (String) msg.obj);
				break;
			case 102:
				toast(context, "已向对方申请加为好友！");
				break;
			case 111:
				// The finish button casts context to Activity, so this path needs an adapter built
				// with an Activity context.
				new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("邀请已经发送")
						.setPositiveButton("继续邀请",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								})
						.setNegativeButton("完成",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										((Activity) context).finish();
									}
								}).show();
				break;
			}
		}
	};
	/**
	 * Sends one user id for the album set earlier by setAlbumsid; the local variable shadows the
	 * field, so this.handler gets the reply.
	 */
	protected void inviteReq(int userid) {
		loadingDialog();
		InviteAddAlbumRequest request = new InviteAddAlbumRequest();
		request.setAlbumsid(albumsid);
		request.setUserids(userid);
		InviteAddAlbumHandler handler = new InviteAddAlbumHandler(this.handler);
		handler.excute(request);
	}

	/**
	 * One ProgressDialog is created lazily and reused; show is called again on each request.
	 */
	public void loadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
	}

	protected void closeLoadingDialog() {
		if (progressDialog != null) {
			// Any exception from dismiss is ignored, so the handler still goes on to process the
			// reply code.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
