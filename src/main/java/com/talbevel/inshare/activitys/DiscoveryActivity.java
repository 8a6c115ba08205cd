/*
 * Runs a discovery screen: a paging header of recommended albums that advances on its own, a list
 * of discovery albums laid out three per row, and a search panel shown in place of the discovery
 * layout. Requests go to handler objects given the activity's Handler, and their replies come back
 * as Messages whose what code picks the branch: 21 for discovery data, 101 and 102 for search
 * results, -1 and 1 for error text, 99 to spin the refresh icon. The first discovery reply builds
 * the pager, its dots, its touch listener and the MyCount timer, while later replies only regroup
 * the list. onResume, onStop and onDestroy start and cancel that timer, and the type field decides
 * both the search request and which result adapter a tab shows.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.DiscoveryAlbumListAdapter;
import com.talbevel.inshare.adapter.UsersAdapter;
import com.talbevel.inshare.adapter.ViewPagerAdapter;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.http.httphandler.DiscoveryAlbumsHandler;
import com.talbevel.inshare.http.httphandler.SearchHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.SearchRequest;
import com.talbevel.inshare.http.response.Album;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;
import com.talbevel.inshare.view.ChildViewPager;
import com.talbevel.inshare.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoveryActivity extends BaseActivity {
  private DiscoveryAlbumListAdapter adapter;
  /**
   * Maps row index to that row's albums. The map is handed to adapter in initPage, so it is
   * cleared and refilled in place, never replaced.
   */
  private HashMap<Integer, ArrayList<Album>> data;
  private ListView listView;
  private List<Album> discoveryAlbums;// 发现页专辑
  private List<Album> recommendAlbums;// 推荐专辑

  private Context context;
  private ImageView freshArrowIv;
  /**
   * Stays null until the first discovery reply builds the pager, which is why every lifecycle use
   * checks for null.
   */
  private MyCount mCount;

  private LinearLayout search_activity;
  private RelativeLayout discovery_activity; // 发现页

  private LinearLayout usersLayout;
  private LinearLayout albumLayout;
  private EditText searchBox;
  private TextView cancel;
  private ListView resultListView;
  private UsersAdapter usersAdapter;
  private DiscoveryAlbumListAdapter albumAdapter;
  /**
   * Sent with every search and switched by the two tab clicks; the starting value 1 matches
   * albumLayout being selected in initPage.
   */
  private int type = 1; // 1:专辑 2:用户

  /**
   * Built with no Looper argument, so it binds to the thread that creates the activity.
   * DiscoveryAlbumsHandler and SearchHandler post their replies here, and the refresh click posts
   * 99 itself.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Replies that arrive after onDestroy are dropped, since onDestroy nulls the lists, adapter
      // and map the branches below use.
      if (isDestroyed()) {
        return;
      }
      // Runs for every code, including the 99 posted by the refresh click.
      closeLoadingDialog();

      switch (msg.what) {
        // 请求失败
        case -1:
        // Both codes expect msg.obj to be the text to show.
        case 1:
          toast(context, (String) msg.obj);
          break;
        // 发现页数据
        case 21:
          LinkedHashMap<String, List<Album>> datas = (LinkedHashMap<String, List<Album>>) msg.obj;
          // A null recommendAlbums means this is the first load, so the recommend pager still has
          // to be built. Later loads only rebuild the list, and recommendAlbums stays the list the
          // pager's pages were built from.
          boolean isRefresh = (recommendAlbums==null)?false:true;
          // A null map leaves the screen as it was; the loading dialog has already been closed
          // above.
          if (datas != null) {
            discoveryAlbums = datas.get("albums");
            if (!isRefresh) {
              // On a refresh the new recommend list is ignored, so the timer's wrap point and the
              // touch lookup keep indexing the same list the pages were built from.
              recommendAlbums = datas.get("recommend");
            }
            initDiscoveryData(isRefresh);
          }
          break;
        // 用户搜索结果
        case 102: {
          List<Users> usersData = (List<Users>) msg.obj;
          if (usersData != null) {
            resultListView.setAdapter(null);
            // The adapter is kept in its field so that switching back to the users tab in onClick
            // shows these results again.
            usersAdapter = null;
            usersAdapter = new UsersAdapter(context, usersData);
            resultListView.setAdapter(usersAdapter);
          }
        }
          break;
        // 影集搜索结果
        case 101: {
          List<Album> albumsData = (List<Album>) msg.obj;
          if (albumsData != null) {

            // Same grouping as the discovery list. For example, 7 results give div 2, rows 0 and 1
            // with three albums each, and mode 1 puts album 6 alone in row 2.
            HashMap<Integer, ArrayList<Album>> albumDatas =
                new HashMap<Integer, ArrayList<Album>>();
            ArrayList<Album> tempList = null; // 每次存放三个专辑
            int count = albumsData.size();

            int listItemNum = -1;
            int div = count / 3; // 除3取整

            for (int j = 0; j < div; j++) {
              tempList = new ArrayList<Album>();
              tempList.add(albumsData.get(j * 3));
              tempList.add(albumsData.get(j * 3 + 1));
              tempList.add(albumsData.get(j * 3 + 2));
              listItemNum++;

              albumDatas.put(listItemNum, tempList);
            }

            int mode = count % 3; // 除3取模
            switch (mode) {
              case 1:
                tempList = new ArrayList<Album>();
                tempList.add(albumsData.get(count - 1));
                listItemNum++;
                albumDatas.put(listItemNum, tempList);
                break;
              // For example, 5 results give row 0 with albums 0 to 2 and row 1 with albums 3 and
              // 4.
              case 2:
                tempList = new ArrayList<Album>();
                tempList.add(albumsData.get(count - 2));
                tempList.add(albumsData.get(count - 1));
                listItemNum++;

                albumDatas.put(listItemNum, tempList);
                break;
              default:
                break;
            }
            resultListView.setAdapter(null);
            albumAdapter = null;
            // A new map and adapter are built for each album search, unlike the discovery list,
            // which reuses data.
            albumAdapter = new DiscoveryAlbumListAdapter(context, albumDatas);
            resultListView.setAdapter(albumAdapter);
          }
        }
          break;
        // 开始刷新，转动刷新图标
        case 99:
          // 99 is posted only from the refresh click, after initPage has set this view.
          if (freshArrowIv != null) {
            Animation rotate =
                AnimationUtils.loadAnimation(context, R.anim.loading_progress);
            freshArrowIv.startAnimation(rotate);
          }
          break;
      }

    }

  };

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.discovery_albums_activity);
    boldText(R.id.title_tv);
    // initPage has to run before the request because the reply branches use the views and the map
    // it sets up; the dialog opened next is closed by the first reply.
    initPage();
    loadingDialog();
    getDiscoverAlbums();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // start() begins a full 3000 ms countdown again, so the first page change after resuming comes
    // a whole period later.
    if (mCount != null) {
      mCount.start();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Cancelling here keeps the pager from turning pages while the screen is not visible.
    if (mCount != null) {
      mCount.cancel();
    }
  }

  private void initPage() {
    context = this;

    data = new HashMap<Integer, ArrayList<Album>>();
    adapter = new DiscoveryAlbumListAdapter(context, data);

    listView = (ListView) findViewById(R.id.listview);

    View headView =
        LayoutInflater.from(DiscoveryActivity.this).inflate(
            R.layout.discovery_albumlist_head, null);

    // The header is added before setAdapter; before API 19 ListView throws if a header is added
    // after an adapter is set.
    listView.addHeaderView(headView);
    listView.setAdapter(adapter);

    findViewById(R.id.share_album_layout).setOnClickListener(this);

    freshArrowIv = (ImageView) findViewById(R.id.fresh_iv);
    freshArrowIv.setOnClickListener(this);
    findViewById(R.id.search_tv).setOnClickListener(this);



    discovery_activity = (RelativeLayout) findViewById(R.id.discovery_activity);
    search_activity = (LinearLayout) findViewById(R.id.search_activity);
    searchBox = (EditText) search_activity.findViewById(R.id.edit);
    cancel = (TextView) search_activity.findViewById(R.id.cancel_tv);
    usersLayout = (LinearLayout) findViewById(R.id.users_layout);
    albumLayout = (LinearLayout) findViewById(R.id.album_layout);
    resultListView = (ListView) search_activity.findViewById(R.id.listview);
    resultListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // album rows open their album from a cover (DiscoveryAlbumListAdapter)
            Object data = parent.getItemAtPosition(position);
            // Only user rows react here; rows of any other type fall through with no action.
            if (data instanceof Users) {
              int userid = ((Users) data).getUserid();
              Intent intent = new Intent(context, UserInfoActivity.class);
              intent.putExtra("userid", userid);
              startActivity(intent);
            }
          }
        });


    cancel.setOnClickListener(this);
    usersLayout.setOnClickListener(this);
    albumLayout.setOnClickListener(this);
    // Matches the starting type of 1, so the album tab shows as chosen before any click.
    albumLayout.setSelected(true);
    searchBox.setHint("输入影集名称");

    searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Empty text sends nothing, but true is still returned, so the editor action counts as
        // handled either way.
        if (!StringUtils.isEmpty(searchBox.getText().toString())) {
          InputMethodManager imm =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
          searchReq(searchBox.getText().toString());
        }
        return true;
      }
    });
  }

  private void getDiscoverAlbums() {
    BaseRequest request = new BaseRequest();
    // The request carries no fields of its own; the reply comes back to handler as code 21 or an
    // error code.
    new DiscoveryAlbumsHandler(handler).excute(request);
  }

  private void searchReq(String keyword) {
    SearchRequest request = new SearchRequest();
    request.setKeyword(keyword);
    // The type goes both into the request and to SearchHandler, so changing tabs after a search
    // does not rerun it.
    request.setType(type);
    new SearchHandler(handler, type).excute(request);
  }

  protected void initDiscoveryData(boolean isRefresh) {
    LayoutInflater inflater = LayoutInflater.from(this);

    // The pager and everything tied to it are built only on the first load; refreshes skip
    // straight to regrouping the list.
    if (!isRefresh) {
      final ChildViewPager childViewPager =
          (ChildViewPager) findViewById(R.id.viewpager);
      final ArrayList<View> views = new ArrayList<View>();

      View itemView = null;
      TextView albumNameTv = null;
      ImageView coverIv = null;
      Album album = null;
      BitmapUtils bitmapUtils = new BitmapUtils(context);
      bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
      bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
      bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

      BitmapDisplayConfig bmBitmapDisplayConfig = new BitmapDisplayConfig();
      bmBitmapDisplayConfig.setShowOriginal(false);
      bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
          .getDrawable(R.drawable.default_album_cover));
      bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
          .getDrawable(R.drawable.default_album_cover));
      bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
      String imgUrl = null;

      for (int i = 0; i < recommendAlbums.size(); i++) {
        itemView = inflater.inflate(R.layout.share_album_list_item, null);
        album = recommendAlbums.get(i);
        albumNameTv = (TextView) itemView.findViewById(R.id.album_title_tv);
        albumNameTv.setText(album.getTitle());

        imgUrl = album.getCover();
        if (!StringUtils.isEmpty(imgUrl)) {
          // Swaps the thumbnail marker in the URL for the full-size one. A cover with an empty URL
          // is not loaded and keeps the layout's own image.
          imgUrl = imgUrl.replace("_thumb", "_origin");
          coverIv = (ImageView) itemView.findViewById(R.id.album_cover);
          bitmapUtils.display(coverIv, imgUrl, bmBitmapDisplayConfig);
        }
        views.add(itemView);
      }

      ViewPagerAdapter viewAdapter = new ViewPagerAdapter(views);
      childViewPager.setAdapter(viewAdapter);

      // 设置当前页面和小圆点
      final LinearLayout pageLl =
          (LinearLayout) findViewById(R.id.page_select);
      // One dot per page. Dot 0 starts focused because the pager opens on page 0.
      final ImageView[] tips = new ImageView[views.size()];

      LinearLayout.LayoutParams pageParams =
          new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));

      for (int i = 0; i < tips.length; i++) {
        ImageView imageView = new ImageView(this);
        // 设置宽高
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
            10, 10));
        tips[i] = imageView;
        if (i == 0) {
          tips[i].setBackgroundResource(R.drawable.page_focused);
        } else {
          tips[i].setBackgroundResource(R.drawable.page_unfocused);
        }
        // All dots share this one params object, each getting 5 on both sides.
        pageParams.leftMargin = 5;
        pageParams.rightMargin = 5;
        pageLl.addView(imageView, pageParams);
      }

      // 设置滑动监听器
      childViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

          // 当滑动到第几页面，设置第几小圆点的状态
          for (int i = 0; i < tips.length; i++) {
            if (i == position) {
              tips[i].setBackgroundResource(R.drawable.page_focused);
            } else {
              tips[i].setBackgroundResource(R.drawable.page_unfocused);
            }
          }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
      });

      childViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

        @Override
        public void onSingleTouch() {
          // Pages were added in recommendAlbums order, so the current item index is also the album
          // index.
          int i = childViewPager.getCurrentItem();
          Album album = recommendAlbums.get(i);
          if (album != null) {
            int albumsid = album.getAlbumsid();
            Intent intent = new Intent(context, AlbumInfoActivity.class);
            intent.putExtra("albumsid", albumsid);
            intent.putExtra("isDiscovery", true);
            startActivity(intent);

          }
        }
      });

      // 通过反射替换ViewPager的Scroller，放慢翻页速度
      try {
        Field mScroller;
        // The field is looked up on the runtime class of the temp_viewpager view and then set on
        // childViewPager. This works only if that class declares mScroller and childViewPager is
        // an instance of it.
        mScroller =
            ((ViewPager) findViewById(R.id.temp_viewpager)).getClass().getDeclaredField("mScroller");
        mScroller.setAccessible(true);
        FixedSpeedScroller scroll = new FixedSpeedScroller(this);
        Field scrollDuration = scroll.getClass().getDeclaredField("mDuration");
        scrollDuration.setAccessible(true);
        // Sets a 1000 ms page-change animation on the replacement scroller, also by reflection.
        scrollDuration.set(scroll, 1000);
        mScroller.set(childViewPager, scroll);

      } catch (Exception e) {
        // Any lookup or access failure lands here, and the pager keeps its default scroller.
        Toast.makeText(this, "something happened", Toast.LENGTH_SHORT).show();
      }

      // onTick does nothing, so only onFinish matters: one page step every 3000 ms.
      mCount = new MyCount(childViewPager,3000,1000);
      mCount.start();
    }

    // Needed on refresh, where the map still holds the rows from the previous load.
    data.clear();

    ArrayList<Album> tempList = null; // 每次存放三个专辑
    int count = discoveryAlbums.size();

    int listItemNum = -1;
    // The div full groups of three, then the remainder in a last row. For example, 8 albums give
    // rows 0, 1 and 2.
    int div = count / 3; // 除3取整

    for (int j = 0; j < div; j++) {
      tempList = new ArrayList<Album>();
      tempList.add(discoveryAlbums.get(j * 3));
      tempList.add(discoveryAlbums.get(j * 3 + 1));
      tempList.add(discoveryAlbums.get(j * 3 + 2));
      listItemNum++;

      data.put(listItemNum, tempList);
    }
    if (count % 3 != 0) { // 余下的专辑
      // The tail is copied out of the sublist view. With 8 albums this row holds albums 6 and 7.
      data.put(listItemNum + 1, new ArrayList<Album>(discoveryAlbums.subList(div * 3, count)));
    }

    // The adapter still holds the same map, which was changed in place, so a notify is enough.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.left_tv:
        finish();
        break;

      case R.id.users_layout:
        type = 2;
        albumLayout.setSelected(false);
        usersLayout.setSelected(true);
        searchBox.setHint("输入用户id或用户名称");
        // Shows the last user results again; before any user search the field is null, so the list
        // is empty.
        resultListView.setAdapter(usersAdapter);
        break;
      case R.id.cancel_tv:
        discovery_activity.setVisibility(View.VISIBLE);
        search_activity.setVisibility(View.GONE);

        // The keyboard is hidden along with the search panel so it does not stay over the
        // discovery screen.
        InputMethodManager imm =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        break;
      case R.id.search_tv:
        discovery_activity.setVisibility(View.GONE);
        search_activity.setVisibility(View.VISIBLE);
        searchBox.requestFocus();
        // The keyboard toggle runs 500 ms later on the Timer's own background thread, after the
        // box has been shown and focused.
        new Timer().schedule(new TimerTask() {
          @Override
          public void run() {
            InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
          }
        }, 500);
        break;
      case R.id.share_album_layout:
        Intent intent = new Intent();
        intent.setClass(this, ShareAlbumListActivity.class);
        startActivity(intent);
        break;
      case R.id.fresh_iv:
        // Spins the icon first, then asks again. The reply finds recommendAlbums set and takes the
        // refresh path.
        handler.sendEmptyMessage(99);
        getDiscoverAlbums();
        break;
      case R.id.album_layout:
        type = 1;
        albumLayout.setSelected(true);
        usersLayout.setSelected(false);
        searchBox.setHint("输入影集名称");
        resultListView.setAdapter(albumAdapter);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mCount != null) {
      mCount.cancel();
    }
    // The handler checks isDestroyed before touching any of these, so nulling them does not reach
    // a late reply.
    discoveryAlbums = null;
    recommendAlbums = null;
    listView = null;
    adapter = null;
    data = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // Only the first back event is handled; repeats and other keys return false without calling
    // super. Back closes the search panel when it is showing, and otherwise exits through the
    // application object.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      ret = true;
      if (search_activity.getVisibility() == View.VISIBLE) {
        discovery_activity.setVisibility(View.VISIBLE);
        search_activity.setVisibility(View.GONE);
      } else {
        InShareApplication.getInstances().exit(this);
      }
    }
    return ret;
  }
  /**
   * A countdown used as a repeating timer. Each onFinish changes the page and starts the countdown
   * again.
   */
  private class MyCount extends CountDownTimer{

    ChildViewPager childViewPager;
    public MyCount(ChildViewPager viewPager,long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      childViewPager = viewPager;
    }

    @Override
    public void onFinish() {
      int i = childViewPager.getCurrentItem();
      // Wraps from the last page to page 0. recommendAlbums.size() equals the page count, since a
      // refresh never replaces the list.
      if(i==recommendAlbums.size()-1){
        i = 0;
        childViewPager.setCurrentItem(i, true);
        // Restarts through the field, which holds this timer because the pager and timer are built
        // only once.
        mCount.start();
      }else {
        i++;
        childViewPager.setCurrentItem(i, true);
        mCount.start();
      }
    }

    @Override
    public void onTick(long l) {
      
    }
    
  }

}
