/*
 * Shows the phone's address book as a searchable list with a letter index, and marks which numbers
 * belong to registered users. onCreate builds the views and starts a worker thread that reads
 * every phone row. When the read is done, the handler gets message 10, joins the numbers and names
 * into one string and posts it through UserContactHandler. The reply comes back on the same
 * handler as message 11, or as -1/1 with an error text. Message 11 builds contactList, passes it
 * to the adapter and copies the adapter's letter index for the side bar. Typing in the search box
 * runs a SearchListTask over contactList and puts a filtered adapter into the list view.
 */
package com.talbevel.inshare.activitys;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.contactlist.ContactItemInterface;
import com.talbevel.inshare.contactlist.ExampleContactAdapter;
import com.talbevel.inshare.contactlist.ExampleContactItem;
import com.talbevel.inshare.contactlist.MyLetterListView;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.UserContactHandler;
import com.talbevel.inshare.http.request.UserContactRequest;
import com.talbevel.inshare.http.response.UserContactResponseData;
import com.talbevel.inshare.util.Pinyin4jUtil;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity{

	/**
	 * Holds the activity itself for AppSetting.setBindContact in message 11, and is nulled in
	 * onDestroy.
	 */
	private Context context = this;

	private ListView listView;

	private ExampleContactAdapter adapter;

	/**
	 * The same list object is given to the adapter's constructor in initPage. It is filled only by
	 * message 11 and read by SearchListTask.
	 */
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;

	private MyLetterListView letterView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Created during field initialisation, so it runs on the main thread. Message codes: -1 and 1
	 * carry an error text in obj, 10 means the contact lists are filled, and 11 carries the
	 * server's reply map.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A message can arrive after onDestroy has nulled the fields this code uses, so it is
			// dropped.
			if (isDestroyed()) return;
			switch (msg.what) {
			case -1:
			case 1:
				closeLoadingDialog();
				toast(ContactListActivity.this, (String)msg.obj);
				break;
			case 10: //通讯录读取完成，提交号码和姓名
				// Each pair is written as "||" + number + "," + name, so numbers 111 and 222 with
				// names A and B give "||111,A||222,B" before the last character is removed.
				StringBuilder acounts = new StringBuilder();
				for (int i = 0; i < mContactsPhone.size(); i++) {
					acounts.append("||").append(mContactsPhone.get(i)).append(",").append(mContactsName.get(i));
				}
				// If no number was read, the builder is empty and nothing is posted.
				if(acounts.length()>0){
					acounts.deleteCharAt(acounts.length()-1);
					postData(acounts.toString());
				}
				break;
			case 11: //获取到的后台存在inshare用户
				AppSetting.setBindContact(context, true);
				closeLoadingDialog();
				
				// Keys are phone numbers as the server returns them, and values are that user's
				// data. The LinkedHashMap keeps the server's order in the list.
				linkedMap = (LinkedHashMap<String, UserContactResponseData>) msg.obj;
				
				if(linkedMap!=null){
					Iterator iter  =linkedMap.entrySet().iterator(); 
					while(iter.hasNext()){ 
					Map.Entry ent = (Map.Entry) iter.next(); 
					String phone = ent.getKey().toString(); 
					
					UserContactResponseData userData = (UserContactResponseData) ent.getValue(); 
					// Records each matched number so that the second loop skips that contact.
					inshareUserPhone.add(phone);
					
					String conName = mContactsMap.get(phone);
					StringBuilder sBuilder = new StringBuilder();
					// The shown name is the alias if it is non-empty, otherwise the nickname,
					// followed by the address-book name in brackets. For example, alias "Tom" and
					// contact "Li" give "Tom [Li]".
					if(StringUtils.isEmpty(userData.getAlias())){
						sBuilder.append(userData.getNickname());
					}else{
						sBuilder.append(userData.getAlias());
					}
					if(!conName.equals("")){
						sBuilder.append(" ").append("[").append(conName).append("]");
					}
					
					// Every matched user gets the section key "!" rather than a pinyin letter.
					ExampleContactItem item = new ExampleContactItem(
							sBuilder.toString(), 0, "!", 0, "");
						// Only an isfriend value of 1 marks the item as a friend.
						if(userData.getIsfriend() ==1){
							item.setFriend(true);
							
						}else{
							item.setFriend(false);
						}
						// The phone comes from the server's account field, not from the map key.
						item.setPhone(userData.getAccount());
						item.setUserid(userData.getUserid());
						contactList.add(item);
					} 
				}
				
					// Contacts not matched by the server are added after the users. Their section
					// key is the first character of Pinyin4jUtil.getFirst, upper-cased, which
					// needs a non-empty result for substring(0, 1).
					for (int i = 0; i < mContactsName.size(); i++) {
						if(!inshareUserPhone.contains(mContactsPhone.get(i))){
							String pinyin = Pinyin4jUtil.getFirst(mContactsName.get(i)).toUpperCase().substring(0, 1);
							String nickname = mContactsName.get(i);
							ExampleContactItem item = new ExampleContactItem(nickname, 0, pinyin, 0, "");
							item.setFriend(false);
							item.setPhone(mContactsPhone.get(i));
							item.setUserid(0);
							contactList.add(item);
						}
					}

				// alphaIndexer and sections are read back from the adapter after initData, so the
				// letter bar and the overlay use positions that match this data.
				adapter.initData(contactList);
				alphaIndexer = adapter.alphaIndexer;
				sections = adapter.sections;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};


	private EditText searchBox;
	/**
	 * Parallel with mContactsPhone: index i pairs a name with a number. Both are replaced as whole
	 * lists by the worker thread.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsPhone = new ArrayList<String>();
	private ArrayList<String> inshareUserPhone = new ArrayList<String>();
	/**
	 * Maps a number to its contact name. When two rows share a number, the later row's name wins.
	 */
	private HashMap<String, String> mContactsMap;
	private LinkedHashMap<String, UserContactResponseData> linkedMap;
	private ImageView del;
	private String searchString;
	/**
	 * The latest filter task, which is cancelled when the text changes again.
	 */
	private SearchListTask curSearchTask = null;
	/**
	 * Written in doInBackground and read in onPostExecute to pick the adapter.
	 */
	boolean inSearchMode = false;
	private Object searchLock = new Object();
	private TextView overlay;
	private OverlayThread overlayThread;
	private boolean isJoinAlbum=false;
	private String albumCode;
	private String albumName;
	private int albumsid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The loading dialog is closed by messages -1, 1 and 11, or directly when the contact
		// query returns no cursor.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_activity);
		setTitle("手机通讯录");
		isJoinAlbum = getIntent().getBooleanExtra("isJoinAlbum", false);
		albumsid = getIntent().getIntExtra("albumsid", 0);
		albumCode = getIntent().getStringExtra("albumCode");
		albumName = getIntent().getStringExtra("albumName");
		initPage();
		loadingDialog();
		// The contacts query runs on its own thread, not on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhoneContacts();
			}

		}).start();
	}
	private void initPage() {
		((Button)findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		searchBox=(EditText) findViewById(R.id.edit);
		searchBox.addTextChangedListener(searchTextChanged);
		
		del = (ImageView)findViewById(R.id.del);
		del.setOnClickListener(this);

		// These lists are created before the adapter because its constructor receives contactList
		// itself.
		mContactsMap = new HashMap<String, String>();
		contactList = new ArrayList<ContactItemInterface>();
		filterList = new ArrayList<ContactItemInterface>();
		adapter = new ExampleContactAdapter(this,
				R.layout.example_contact_item, contactList);
		// The album extras reach the adapter only when the screen was opened with isJoinAlbum.
		if(isJoinAlbum){
			adapter.setJoinAlbum(isJoinAlbum);
			adapter.setAlbumCode(albumCode);
			adapter.setAlbumName(albumName);
			adapter.setAlbumsid(albumsid);
		}
		adapter.isInshareFlag=true;
		adapter.editFlag=true;
		listView.setAdapter(adapter);
		
		letterView = (MyLetterListView) findViewById(R.id.myLetterListView);
		letterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		initOverlay();

	}
	@Override
	public void onClick(View v) {
	      super.onClick(v);
	      switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.del:
			// Clearing the text fires afterTextChanged. That hides the delete icon and runs a
			// search with an empty keyword, which puts the full adapter back.
			searchBox.setText("");
			break;
		default:
			break;
		}
	}
	
	private TextWatcher searchTextChanged = new TextWatcher(){
		// Tracks whether the delete icon is hidden, so setVisibility is called only when the
		// empty/non-empty state changes.
		private boolean isnull = true;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
			if(TextUtils.isEmpty(s)){
				if(!isnull){
					del.setVisibility(View.GONE);
					isnull=true;
				}
			}else{
				if(isnull){
					del.setVisibility(View.VISIBLE);
					isnull=false;
				}
			}
			// Trimmed and upper-cased to match the upper-cased nicknames compared in
			// doInBackground.
			searchString = searchBox.getText().toString().trim().toUpperCase();
			// The previous filter is cancelled so its older result cannot replace the newer one. A
			// cancelled AsyncTask gets onCancelled instead of onPostExecute.
			if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
	            try {
	            	curSearchTask.cancel(true);
	            }
	            catch (Exception e) {
	            	Log.i("mobaiContact", "Fail to cancel running search task");
	            }
	            
	        }
			// No search runs before message 11 has filled contactList, so typing during loading
			// changes nothing.
			if(contactList!=null&&contactList.size()>0){
		        curSearchTask = new SearchListTask();
		        curSearchTask.execute(searchString);
			}
			
		}
	};
	
	/**
	 * Runs on a worker thread. It fills mContactsPhone, mContactsName and mContactsMap, then posts
	 * 10. The numbers and names go to lists of its own first, since onDestroy nulls the fields
	 * while this may still run.
	 */
	private void getPhoneContacts() {
		ArrayList<String> phones = new ArrayList<String>(), names = new ArrayList<String>();
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();

		// 查询电话本中的所有号码
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				PHONES_PROJECTION, 
				null, 
				null, 
				null);

		if (cursor != null) {
			int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String phoneNumber;
			// Each row is one phone number, so a contact with two numbers gives two entries.
			while (cursor.moveToNext()) {
				phoneNumber = cursor.getString(numberFieldColumnIndex);
				if (!TextUtils.isEmpty(phoneNumber)) {
					// "+86" is removed wherever it appears, and all spaces are removed. For
					// example, "+86 139 1234" becomes "1391234".
					phoneNumber = phoneNumber.replace("+86", "")
							.replaceAll(" ", "");
					phones.add(phoneNumber);
					String contactName = cursor.getString(nameFieldColumnIndex);
					names.add(contactName);
					// Written on the worker thread and read later on the main thread by message
					// 11.
					mContactsMap.put(phoneNumber, contactName);
				}
			}
			cursor.close();
			// The lists are assigned before message 10 is sent, so the handler reads the filled
			// lists.
			mContactsPhone = phones;
			mContactsName = names;
			handler.sendEmptyMessage(10);
		}else {
			// With no cursor, no message is sent and the list stays empty.
			closeLoadingDialog();
		}
	}

	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };

	private void postData(String acounts) {
		loadingDialog();
		UserContactRequest request = new UserContactRequest();
		request.setAccounts(acounts);
		request.setFrom_type(0);
		request.setCheck_relation(1);
		// The server's reply returns to this activity's handler as message 11, or as -1/1.
		new UserContactHandler(handler).excute(request);
	}

	/**
	 * 实现类，响应字母滚动列表
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// A letter that has no entry in alphaIndexer is ignored. The list position found is
			// also used as the index into sections for the overlay text.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide restarts the delay, so the overlay disappears 1500 ms
				// after the last letter touched.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// The overlay field is null after onDestroy, so the delayed hide stops here.
			if (isDestroyed()) return;
			overlay.setVisibility(View.GONE);
		}
	}
	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The overlay is added straight to the window manager, starts invisible, and takes neither
		// focus nor touches.
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class SearchListTask extends AsyncTask<String, Void, List<ContactItemInterface>> {

        @Override
        protected List<ContactItemInterface> doInBackground(String... params) {
            
            // Runs on a background thread while inSearchMode is shared with the UI thread. It fills
            // a new list, which onPostExecute hands to the list view on the UI thread.
            List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
        	String keyword = params[0];
            inSearchMode = keyword.length()>0;
            
        	if(inSearchMode){
        		for(ContactItemInterface item : contactList){
        			ExampleContactItem contact = (ExampleContactItem)item;
        			String nickname = contact.getNickName().toUpperCase();
        			// Substring match on upper-cased names: the keyword "LI" matches "Tom [Li]".
        			// An empty keyword returns an empty list and clears inSearchMode.
        			if(nickname.indexOf(keyword)>-1){
        				found.add(item);        				
        			}
        		}	
        	}
        	
            return found;
        }
        
        @Override
        protected void onPostExecute(List<ContactItemInterface> result) { 
            synchronized(searchLock) {
	        	if(inSearchMode){
	        		
	        		// Each search builds a new adapter over its result. The original adapter stays
	        		// untouched and is attached again when the keyword is empty.
	        		filterList = result;
	        		/*		用filter data list 生成List Adapter给list view		*/
	        		ExampleContactAdapter searchListAdpater = new ExampleContactAdapter(ContactListActivity.this,
	        				R.layout.example_contact_item, filterList);
	        		searchListAdpater.setInSearchMode(true);
	        		searchListAdpater.isInshareFlag=true;
	        		searchListAdpater.editFlag=true;
	    			
	        		listView.setAdapter(searchListAdpater);
	        		
	        	}else{
	        		adapter.setInSearchMode(false);
	        		listView.setAdapter(adapter);
	        		
	        	}
            }
        }
    }


	@Override
	protected void onDestroy() {
		// The filter is cancelled before the fields it reads are nulled: a queued one never
		// starts, and a running one shows no result.
		if (curSearchTask != null) curSearchTask.cancel(true);
		// Views, lists and adapters are released here. The handler and the overlay runnable check
		// isDestroyed before using them.
		context = null;
		listView = null;
		adapter = null;
		contactList = null;
		filterList = null;
		mContactsName = null;
		mContactsPhone = null;
		inshareUserPhone = null;
		linkedMap = null;
		letterView = null;
		alphaIndexer = null;
		overlay = null;
		searchBox = null;
		del = null;
		curSearchTask = null;
		super.onDestroy();
	}

}
