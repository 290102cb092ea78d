/*
 * Main screen that hosts four tab pages in a pager that cannot be swiped, a title bar with search,
 * sort and refresh controls, and a side drawer. On start it posts to the server's API-list
 * endpoint and stores every returned endpoint path in preferences. Only after a "200" reply does
 * it build the fragments, so the tabs fill in only on that success. Aria download callbacks arrive
 * through the listener proxy and drive the notifications. A finished download's cached record is
 * handed to the unpacker, whose handler messages record the map as local, post EventBus events and
 * report the download count. EventBus subscriptions are registered in onStart and dropped in
 * onDestroy.
 */
package com.raltara.gamemap.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.APIBean;
import com.raltara.gamemap.bean.MsgBean;
import com.raltara.gamemap.view.CustomViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import f6.MainPagerAdapter;

import api.ApiConstants;

import db.DownloadCacheManager;

import task.UploadTaskManager;

import java.util.ArrayList;
import java.util.List;

import event.DownloadProgressEvent;
import event.HeadImageEvent;
import event.LocalMapsChangedEvent;
import event.LoginEvent;
import event.MapDownloadEvent;
import event.MapDownloadRecord;
import event.MapStateEvent;
import event.SearchEvent;
import event.SortEvent;

import app.localmap.AppsFragment;
import app.localmap.LocalMapFragment;
import app.localmap.MapListFragment;
import app.localmap.ShopFragment;

import utils.FileUtils;
import utils.LogUtils;
import utils.MapPackager;
import utils.NetworkUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.StatusBarUtils;
import utils.StorageUtils;
import utils.ToastUtils;
import utils.DensityUtils;

import dialog.LoadingDialog;
import dialog.SortPopupWindow;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements SortPopupWindow.OnSortListener {
    public ImageView menuImageView;
    public TextView titleTextView;
    public LinearLayout titleLayout;
    public LinearLayout searchLayout;
    public EditText searchEditText;
    public TextView searchTextView;
    public ImageView sortImageView;
    public ImageView searchImageView;
    public ImageView refreshImageView;
    public ImageView headImageView;
    public DrawerLayout drawerLayout;
    public TextView drawerTitleTextView;
    public RadioGroup tabRadioGroup;
    public RadioButton netRadioButton, localRadioButton, appsRadioButton, shopRadioButton;
    public CustomViewPager viewPager;
    /**
     * Created in initData. handleTaskComplete passes it each finished record together with
     * unpackHandler, so unpacking reports back through handler messages.
     */
    public MapPackager unzipper;
    public TextView freeSpaceTextView, totalSpaceTextView;
    /**
     * Filled in initData from StorageUtils and shown as text by updateSpaceInfo.
     */
    public String freeSpace, totalSpace;
    public boolean refreshing = false;
    /**
     * Handles progress messages from the map unpacker. UNPACK_PROGRESS reports percent,
     * UNPACK_DONE reports completion with the record and UNPACK_ERROR reports an error. The
     * refreshing flag is set on progress and cleared on done or error, and the refresh button is
     * refused while it is true.
     */
    public Handler unpackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MapPackager.UNPACK_START:
                    LogUtils.d("PACK_ZIP", "PACK_ZIP_START");
                    break;
                // Each progress step is reposted as a DownloadProgressEvent keyed by map id, so
                // any subscriber can show the percent for that map.
                case MapPackager.UNPACK_PROGRESS://解压
                    refreshing = true;
                    Bundle data = msg.getData();
                    String mapId = data.getString("UN_PACK_ZIP_MAPID");
                    int percent = data.getInt("UN_PACK_ZIP_PERCENT");
                    LogUtils.d("UNPACK_ZIP_HANDLING", percent + "");
                    DownloadProgressEvent event = new DownloadProgressEvent(mapId, percent);
                    EventBus.getDefault().post(event);
                    break;
                case MapPackager.UNPACK_DONE:
                    LogUtils.d("PACK_ZIP", "PACK_ZIP_COMPLETED");
                    Bundle bundle = msg.getData();
                    // The whole serialized record travels under the UN_PACK_ZIP_PATH key. Its task
                    // id string is parsed to an int to cancel the notification that was opened for
                    // the download.
                    MapDownloadRecord mapRecord = (MapDownloadRecord) bundle.getSerializable("UN_PACK_ZIP_PATH");
                    downloadNotifier.cancel(Integer.valueOf(mapRecord.getTaskID()));
                    // The task is cleaned before the archive is removed and before the map is
                    // recorded as local.
                    FileUtils.cleanTask(mapRecord);
                    String downPath = mapRecord.getDownPath();
                    FileUtils.cleanupZip(downPath, MainActivity.this);
                    // The local folder path is the download path without its last four characters.
                    // For example, /maps/abc.zip becomes /maps/abc.
                    String localMapPath = downPath.substring(0, downPath.length() - 4);
                    //插入本地地图
                    mapDatabase.insert("tb_local", mapRecord.getMapID(), mapRecord.getMapName(),
                            mapRecord.getMapCover(), mapRecord.getMapScore(), localMapPath, mapRecord.getZipPwd());
                    // The event carries the unpacked path rather than the archive path, with
                    // isPublic "1" and download set to true, so subscribers can treat the map as
                    // present locally.
                    MapDownloadEvent downloadEvent = new MapDownloadEvent();
                    downloadEvent.setId(mapRecord.getId());
                    downloadEvent.setMapID(mapRecord.getMapID());
                    downloadEvent.setMapName(mapRecord.getMapName());
                    downloadEvent.setDownPath(localMapPath);
                    downloadEvent.setMapCover(mapRecord.getMapCover());
                    downloadEvent.setZipPwd(mapRecord.getZipPwd());
                    downloadEvent.setIsPublic("1");
                    downloadEvent.setDownload(true);
                    downloadEvent.setAuthorEmail(mapRecord.getAuthorEmail());
                    EventBus.getDefault().post(downloadEvent);
                    // Cleared only after the row insert and the event post, so the refresh button
                    // stays refused until the map is fully recorded.
                    refreshing = false;
                    //请求地图下载统计接口
                    countDownloads(mapRecord.getMapID());
                    break;
                case MapPackager.UNPACK_ERROR:
                    // The unpacker's error text is shown to the user as it stands and also logged.
                    String errMsg = msg.getData().getString("UN_PACK_ZIP_ERROR");
                    ToastUtils.showToast(MainActivity.this, errMsg);
                    LogUtils.d("PACK_ZIP", errMsg);
                    refreshing = false;
                    break;
                default:
                    break;
            }
        }
    };
    public LoadingDialog loadingDialog;
    public String headImageUrl, drawerTitle, countDownloadsUrl;
    public boolean loggedIn, searchVisible = false;
    public Bundle savedState;
    public FragmentManager fragmentManager;
    public FragmentFactory fragmentFactory;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public MapListFragment netFragment;
    public LocalMapFragment localFragment;
    public AppsFragment appsFragment;
    public ShopFragment shopFragment;
    public DownloadCacheManager mapDatabase;
    public UploadTaskManager downloadNotifier;
    public String openApp, openShop;

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_main;
    }

    @Override
    public void updateSpaceInfo() {
        // Shows the sizes read in initData and resets the title to the net tab's label.
        freeSpaceTextView.setText("Free  Space : " + freeSpace);
        totalSpaceTextView.setText("Total Space : " + totalSpace);
        titleTextView.setText(R.string.net);
    }

    @Override
    public void setSavedState(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent loginEvent) {
        // The login flag comes from the event, and then the head image is reloaded or reset to
        // match it.
        loggedIn = loginEvent.isLoggedIn();
        updateHeadImage();
    }

    @Override
    public void initTitleBar() {
        titleLayout = findViewById(R.id.ll_main_title);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, ApiConstants.GRADIENT_COLORS);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);//线性渐变
        titleLayout.setBackground(drawable);
        StatusBarUtils.apply(this, titleLayout);
    }

    @Override
    public void postSortEvent(int type) {
        switch (type) {
            case 0:
                EventBus.getDefault().post(new SortEvent("latest"));
                break;
            case 1:
                EventBus.getDefault().post(new SortEvent("grade"));
                break;
            case 2:
                EventBus.getDefault().post(new SortEvent("downloads"));
                break;
            case 3:
                EventBus.getDefault().post(new SortEvent(""));
                break;
        }
    }

    @Override
    public void onViewClick(View view) {
        // Dispatches on the clicked view's id. Every view registered in setListeners lands in one
        // of these branches.
        int id = view.getId();
        if (id == R.id.iv_menu) {
            if (drawerLayout != null) {
                try {
                    // Any exception from opening the left drawer (DrawerLayout throws when no
                    // drawer has that gravity) is caught and only logged.
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    LogUtils.d("mDrawerLayout", e.getMessage());
                }
            }
        } else if (id == R.id.iv_sort) {
            showSortPopup();
        } else if (id == R.id.iv_refresh) {
            // Refresh does nothing without network. While unpacking is underway it shows an error
            // toast instead. Otherwise it posts LocalMapsChangedEvent for subscribers to reload
            // local maps.
            if (NetworkUtils.isNetworkDown()) return;
            if (refreshing) {
                ToastUtils.showToast(MainActivity.this, R.string.error_refresh);
                return;
            }
            LocalMapsChangedEvent event = new LocalMapsChangedEvent();
            EventBus.getDefault().post(event);
        } else if (id == R.id.iv_search) {
            // Toggles between the search bar and the title. INVISIBLE keeps both views' layout
            // space, so the title bar does not shift.
            if (!searchVisible) {
                searchLayout.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.INVISIBLE);
                searchVisible = true;
            } else {
                searchLayout.setVisibility(View.INVISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                searchVisible = false;
            }
        } else if (id == R.id.tv_search) {
            if (NetworkUtils.isNetworkDown()) return;
            // The key is trimmed before posting. An empty field posts an empty key, which is the
            // same event the net tab sends to clear the search.
            String key = searchEditText.getText().toString().trim();
            EventBus.getDefault().post(new SearchEvent(key));
        } else if (id == R.id.iv_head) {
            startActivity(new Intent(this, MyActivity.class));
        }
    }

    @Override
    public void setListeners() {
        menuImageView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        refreshImageView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        sortImageView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        // Each tab selects the pager page at the index where initFragments placed its fragment (0
        // net, 1 local, 2 apps, 3 shop). It then sets the title and which of the sort, search and
        // refresh icons show.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_net) {
                    viewPager.setCurrentItem(0);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(R.string.net);
                    sortImageView.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                    refreshImageView.setVisibility(View.GONE);
                    // Returning to the net tab posts an empty search key so a previous search is
                    // cleared. The search bar's open state is left as it was.
                    EventBus.getDefault().post(new SearchEvent(""));
                } else if (checkedId == R.id.rb_local) {
                    viewPager.setCurrentItem(1);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(R.string.local);
                    sortImageView.setVisibility(View.INVISIBLE);
                    searchImageView.setVisibility(View.GONE);
                    refreshImageView.setVisibility(View.VISIBLE);
                    // Leaving the net tab closes the search bar and resets searchVisible, so the
                    // next search click opens it again.
                    searchVisible = false;
                    searchLayout.setVisibility(View.INVISIBLE);
                } else if (checkedId == R.id.rb_apps) {
                    viewPager.setCurrentItem(2);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(R.string.app);
                    sortImageView.setVisibility(View.INVISIBLE);
                    refreshImageView.setVisibility(View.GONE);
                    searchImageView.setVisibility(View.GONE);
                    searchVisible = false;
                    searchLayout.setVisibility(View.INVISIBLE);
                } else if (checkedId == R.id.rb_shop) {
                    viewPager.setCurrentItem(3);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(R.string.shop);
                    sortImageView.setVisibility(View.INVISIBLE);
                    searchImageView.setVisibility(View.GONE);
                    refreshImageView.setVisibility(View.GONE);
                    searchVisible = false;
                    searchLayout.setVisibility(View.INVISIBLE);
                }
                // After any tab change the drawer is closed if it was open, so picking a tab from
                // the drawer also dismisses it.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });
    }

    public final void showSortPopup() {
        // The activity is both the popup's context and its OnSortListener, so a choice comes back
        // through postSortEvent.
        SortPopupWindow sortPopup = new SortPopupWindow(this, this);
        int[] location = new int[2];
        sortImageView.getLocationOnScreen(location);
        // The popup is placed at the sort icon's screen x, just below the icon. For example, an
        // icon at (900, 120) that is 48 px tall puts the popup at (900, 168).
        sortPopup.showAtLocation(sortImageView, Gravity.NO_GRAVITY, location[0],
                location[1] + sortImageView.getHeight());
    }

    @Override
    public void initViews() {
        // Registers this activity with Aria, so download task callbacks reach the handle methods
        // below through the listener proxy.
        Aria.download(this).register();
        menuImageView = findViewById(R.id.iv_menu);
        titleTextView = findViewById(R.id.tv_title);
        searchLayout = findViewById(R.id.ll_search);
        searchEditText = findViewById(R.id.et_search);
        searchTextView = findViewById(R.id.tv_search);
        sortImageView = findViewById(R.id.iv_sort);
        searchImageView = findViewById(R.id.iv_search);
        refreshImageView = findViewById(R.id.iv_refresh);
        headImageView = findViewById(R.id.iv_head);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.trans_40));
        drawerTitleTextView = findViewById(R.id.tv_drawer_title);
        freeSpaceTextView = findViewById(R.id.tv_space);
        totalSpaceTextView = findViewById(R.id.tv_totle);
        tabRadioGroup = findViewById(R.id.radiogroup);
        netRadioButton = findViewById(R.id.rb_net);
        localRadioButton = findViewById(R.id.rb_local);
        appsRadioButton = findViewById(R.id.rb_apps);
        shopRadioButton = findViewById(R.id.rb_shop);
        // 20 dp converted to pixels, for example 60 px at density 3. setCompoundDrawables draws
        // with the bounds set here, so each tab icon is a square of that size whatever its
        // intrinsic size.
        int size = DensityUtils.dp2px(this, 20.0F);
        Drawable drawable = getResources().getDrawable(R.drawable.map_sele_rb_net);
        drawable.setBounds(0, 0, size, size);
        netRadioButton.setCompoundDrawables(drawable, null, null, null);
        Drawable drawable1 = getResources().getDrawable(R.drawable.map_sele_rb_local);
        drawable1.setBounds(0, 0, size, size);
        localRadioButton.setCompoundDrawables(drawable1, null, null, null);
        Drawable drawable2 = getResources().getDrawable(R.drawable.map_sele_rb_app);
        drawable2.setBounds(0, 0, size, size);
        appsRadioButton.setCompoundDrawables(drawable2, null, null, null);
        Drawable drawable3 = getResources().getDrawable(R.drawable.map_sele_rb_shop);
        drawable3.setBounds(0, 0, size, size);
        shopRadioButton.setCompoundDrawables(drawable3, null, null, null);
        viewPager = findViewById(R.id.viewpager);
        // Notifications for uploads, downloads and unpacking all go through this one object, keyed
        // by integer task or event id.
        downloadNotifier = new UploadTaskManager();
        // Created before loadApiList, whose request shows this dialog and whose callbacks close
        // it.
        loadingDialog = new LoadingDialog(this);
        loadApiList();
    }

    /**
     * 注册apk api网络接口
     */
    public final void loadApiList() {
        try {
            loadingDialog.show();
            // The request sends module=uploadgamemap to the API-list endpoint. The reply is run
            // through ResponseDecoder before it is parsed as JSON.
            OkHttpUtils.post().url(ApiConstants.BASE_URL + ApiConstants.API_LIST_URL)
                    .addParams("module", "uploadgamemap")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("getAPIList ===== ", "errMsg == " + e.getMessage() + " errID == " + id + " errCause == " + e.getCause());
                    loadingDialog.cancel();
                    ToastUtils.showToast(MainActivity.this, R.string.error_net);
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        String str = ResponseDecoder.decode(response);
                        LogUtils.d("getAPIList", str);
                        Gson gson = new Gson();
                        APIBean bean = gson.fromJson(str, APIBean.class);
                        String code = bean.getError_code();
                        // On "200" every endpoint path is saved under its preference key, so other
                        // screens can build URLs from it. The download-count path is also kept in
                        // a field for countDownloads.
                        if (code.equals("200")) {
                            APIBean.DataBean api = bean.getData();
                            PrefUtils.put(ApiConstants.REGISTER_KEY, api.getResigster());
                            PrefUtils.put(ApiConstants.LOGIN_KEY, api.getLogin());
                            PrefUtils.put(ApiConstants.EMAIL_VERIFY_KEY, api.getEmailverify());
                            PrefUtils.put(ApiConstants.FORGET_PASSWORD_KEY, api.getForgetpassword());
                            PrefUtils.put(ApiConstants.LOGOUT_KEY, api.getLogout());
                            PrefUtils.put(ApiConstants.GAME_CATEGORY_KEY, api.getGetgamecategorylists());
                            PrefUtils.put(ApiConstants.GAME_INFO_KEY, api.getGetgameinfo());
                            PrefUtils.put(ApiConstants.GAME_DETAILS_KEY, api.getGetgamedetails());
                            PrefUtils.put(ApiConstants.MERCHANDISE_LIST_KEY, api.getGetmerchandiselists());
                            PrefUtils.put(ApiConstants.APP_LIST_KEY, api.getGetapplists());
                            PrefUtils.put(ApiConstants.ABOUT_KEY, api.getGetabout());
                            PrefUtils.put(ApiConstants.NOTICE_LIST_KEY, api.getGetnoticelists());
                            PrefUtils.put(ApiConstants.FEEDBACK_KEY, api.getFeedback());
                            PrefUtils.put(ApiConstants.GIVE_SCORE_KEY, api.getGivescore());
                            PrefUtils.put(ApiConstants.COMMENT_KEY, api.getComment());
                            PrefUtils.put(ApiConstants.COMMENT_LIST_KEY, api.getGetcommentlists());
                            PrefUtils.put(ApiConstants.UPLOAD_GAME_KEY, api.getUploadgame());
                            PrefUtils.put(ApiConstants.UPDATE_GAME_KEY, api.getUpdategame());
                            PrefUtils.put(ApiConstants.UPLOAD_HEAD_KEY, api.getUploadheadimg());
                            countDownloadsUrl = api.getCountdownloads();
                            PrefUtils.put(ApiConstants.COUNT_DOWNLOADS_KEY, countDownloadsUrl);
                            PrefUtils.put(ApiConstants.UPDATE_USER_INFO_KEY, api.getUpdateuserinfo());
                            // The apps and shop tabs are shown only when their switch value is
                            // "1". Any other value hides them, and the value is saved in
                            // preferences as well.
                            APIBean.SwitchBean switchX = bean.getSwitchX();
                            openApp = switchX.getOpen_app();
                            appsRadioButton.setVisibility(openApp.equals("1") ? View.VISIBLE : View.GONE);
                            PrefUtils.put(ApiConstants.OPEN_APP_KEY, openApp);
                            openShop = switchX.getOpen_shop();
                            PrefUtils.put(ApiConstants.OPEN_SHOP_KEY, openShop);
                            shopRadioButton.setVisibility(openShop.equals("1") ? View.VISIBLE : View.GONE);
                            // Fragments are created only on this success path. On any other code
                            // or on an exception the pager gets no adapter.
                            initFragments(savedState);
                            loadingDialog.cancel();
                        }
                        // A "201" code, or any other, only shows the server message.
                        else {
                            ToastUtils.showToast(MainActivity.this, bean.getError_msg());
                            loadingDialog.cancel();
                        }
                    } catch (Exception ex) {
                        // A decode or parse failure, or a missing field in the reply, lands here.
                        // It is only printed, and the dialog is closed.
                        ex.printStackTrace();
                        loadingDialog.cancel();
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures thrown while building or sending the request, before any callback
            // runs.
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("getAPIList error == " + e.getMessage());
        }
    }

    public final void initFragments(Bundle savedState) {
        fragmentManager = getSupportFragmentManager();
        fragmentFactory = fragmentManager.getFragmentFactory();
        // With no saved state the four fragments are made fresh through the manager's
        // FragmentFactory. Otherwise they are looked up in the saved bundle under each class name.
        if (savedState == null) {
            netFragment = (MapListFragment) fragmentFactory.instantiate(getClassLoader(), MapListFragment.class.getName());
            localFragment = (LocalMapFragment) fragmentFactory.instantiate(getClassLoader(), LocalMapFragment.class.getName());
            appsFragment = (AppsFragment) fragmentFactory.instantiate(getClassLoader(), AppsFragment.class.getName());
            shopFragment = (ShopFragment) fragmentFactory.instantiate(getClassLoader(), ShopFragment.class.getName());
        } else {
            netFragment = (MapListFragment) fragmentManager.getFragment(savedState, MapListFragment.class.getName());
            localFragment = (LocalMapFragment) fragmentManager.getFragment(savedState, LocalMapFragment.class.getName());
            appsFragment = (AppsFragment) fragmentManager.getFragment(savedState, AppsFragment.class.getName());
            shopFragment = (ShopFragment) fragmentManager.getFragment(savedState, ShopFragment.class.getName());
        }
        // The list is cleared first so a repeated call does not append a second set. The insertion
        // order fixes the page indices that the tab listener selects.
        fragments.clear();
        fragments.add(netFragment);
        fragments.add(localFragment);
        fragments.add(appsFragment);
        fragments.add(shopFragment);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(fragmentManager, fragments);
        // Swiping is turned off so pages change only through the tab buttons. The offscreen limit
        // keeps one neighbouring page alive on each side.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
    }

    public final void updateHeadImage() {
        // The URL is always reread from the user_headimg preference, so the image shown follows
        // that stored value.
        headImageUrl = (String) PrefUtils.get("user_headimg", "");
        // When logged in, Glide loads the URL with the default head as placeholder. When logged
        // out, any pending load is cleared first so a late result cannot replace the default
        // image.
        if (loggedIn) {
            Glide.with(this).load(headImageUrl).placeholder(R.mipmap.m_icon_head).into(headImageView);
        } else {
            Glide.with(this).clear(headImageView);
            headImageView.setImageResource(R.mipmap.m_icon_head);
        }
    }

    @Override
    public void initData() {
        // Opens the download cache, reads the drawer title and login flag from preferences with
        // defaults, creates directories, reads storage sizes and creates the unpacker.
        mapDatabase = DownloadCacheManager.getInstance().init(this);
        drawerTitle = (String) PrefUtils.get("drawer_title", getString(R.string.app_name));
        drawerTitleTextView.setText(drawerTitle);
        loggedIn = (Boolean) PrefUtils.get("is_login", Boolean.FALSE);
        FileUtils.initDirs();
        updateHeadImage();
        freeSpace = StorageUtils.getFreeSpace(getApplication());
        totalSpace = StorageUtils.getTotalSpace(getApplication());
        unzipper = new MapPackager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(HeadImageEvent event) {
        // updateHeadImage then rereads the URL from the user_headimg preference, so the image
        // shown follows that stored value.
        headImageUrl = event.getUrl();
        updateHeadImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MapStateEvent event) {
        // The state is a percentage. 0 opens a notification with the map name, and 100 cancels it,
        // saves the map state and deletes the archive named zipName plus ".zip". Any other value,
        // for example 45, updates the notification to 45.
        int progress = event.getState();
        int notificationId = event.getId();
        if (progress == 0) {
            downloadNotifier.show(this, notificationId, event.getMapName());
        } else if (progress == 100) {
            downloadNotifier.cancel(notificationId);
            FileUtils.saveMapState(event);
            FileUtils.cleanupZip(event.getZipName() + ".zip", MainActivity.this);
        } else {
            downloadNotifier.updateProgress(notificationId, progress);
        }
        LogUtils.d("MainActivity", "uploadProgress == " + progress);
    }

    /**
     * 请求地图下载统计接口
     *
     * @param gameID 地图的ID
     */
    public final void countDownloads(String gameID) {
        try {
            // Posts game_id to the download-count endpoint saved by loadApiList. The reply's
            // message is only logged, and failures are logged without telling the user.
            OkHttpUtils.post().url(ApiConstants.BASE_URL + countDownloadsUrl).addParams("game_id", gameID).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("countDownloads error ", String.valueOf(e.getMessage()));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String str = ResponseDecoder.decode(response);
                                LogUtils.d("countDownloads", str);
                                Gson gson = new Gson();
                                MsgBean bean = gson.fromJson(str, MsgBean.class);
                                String msg = bean.getError_msg();
                                LogUtils.d("countDownloads", msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            LogUtils.e("countDownloads error == " + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        // EventBus throws when unregistering an object that is not registered, so the check guards
        // this call. onStart likewise registers only when not yet registered, so repeated starts
        // do not register twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to every non-null fragment held by the manager, so a
        // fragment that asked through the activity still gets its answer.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList == null) return;
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void handleTaskCancel(DownloadTask task) {
        if (task != null) {
            LogUtils.d(TAG, task.getTaskName() + ", " + task.getState());
            // The Aria entity id, cast to int, is the same id used to open the download
            // notification in handleTaskStart.
            downloadNotifier.cancel((int) task.getEntity().getId());
        }
    }

    public void handleTaskComplete(DownloadTask task) {
        if (task != null) {
            // The Aria entity id, as a string, keys the cached record. The record is removed only
            // after unpack returns without throwing. If unpack throws, the record stays cached and
            // the exception message is shown as a toast.
            String taskID = String.valueOf(task.getEntity().getId());
            MapDownloadRecord mapDownloadRecord = mapDatabase.get(taskID);
            try {
                unzipper.unpack(mapDownloadRecord, unpackHandler);
                mapDatabase.remove(taskID);
            } catch (Exception e) {
                ToastUtils.showToast(this, e.getMessage());
            }
        }
    }

    public void handleTaskFail(DownloadTask task) {
        if (task != null) {
            LogUtils.d(TAG, task.getTaskName() + ", " + task.getState());
            downloadNotifier.cancel((int) task.getEntity().getId());
        }
    }

    public void handleTaskRunning(DownloadTask task) {
        if (task != null) {
            LogUtils.d(TAG, task.getTaskName() + ", " + task.getState());
            // Aria's percent for the task is passed straight to the task's notification.
            downloadNotifier.updateProgress((int) task.getEntity().getId(), task.getPercent());
        }
    }

    public void handleTaskStart(DownloadTask task) {
        if (task != null) {
            LogUtils.d(TAG, task.getTaskName() + ", " + task.getState());
            long taskID = task.getEntity().getId();
            // A notification is opened only when the cache holds a record for this task id. Its
            // map name becomes the notification title.
            MapDownloadRecord mapDownloadRecord = mapDatabase.get(String.valueOf(taskID));
            if (mapDownloadRecord != null) {
                downloadNotifier.show(this, (int) task.getEntity().getId(), mapDownloadRecord.getMapName());
            }
        }
    }

    public void handleTaskStop(DownloadTask task) {
        if (task != null) {
            // A stop is only logged. The task's notification is left as it is.
            LogUtils.d(TAG, task.getTaskName() + ", " + task.getState());
        }
    }
}
