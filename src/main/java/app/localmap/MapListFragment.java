/*
 * Shows a server-side catalogue of maps: categories fill a side list, and the maps of the chosen
 * category fill a grid that grows page by page. initData reads the login state and URL paths from
 * preferences, then loads the categories. A successful category response selects the first
 * category and starts the first map query. A new category, search keyword, sort order or pull-down
 * restarts the query at page 1 through loadMapList, while scrolling near the end or pulling up
 * appends the next page through loadMoreMaps. The query, hasMore and loadingMore fields are shared
 * by both loaders to keep appended pages in order and to drop stale ones.
 */
package app.localmap;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.bean.MapListBean;
import com.raltara.gamemap.bean.MapTypeBean;
import com.raltara.gamemap.ui.MapDetailActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.MapListAdapter;
import adapter.MapTypeAdapter;

import base.BaseFragment;

import api.ApiConstants;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import event.LocalMapsChangedEvent;
import event.LocalMapsReloadEvent;
import event.LoginEvent;
import event.MapDownloadEvent;
import event.SearchEvent;
import event.SortEvent;

import utils.FileUtils;
import utils.LogUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * Acts as its own refresh and load-more listener, so both gestures of the SmartRefreshLayout lead
 * into the two loaders below.
 */
public class MapListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private ListView typeListView; // 类型列表
    private ImageView emptyView;// 空布局

    private GridView mapGridView; // 地图列表
    private MapListAdapter mapAdapter; // 地图列表适配器

    private MapTypeAdapter typeAdapter; // 地图类型适配器
    /**
     * Also the size of a full page. A page that comes back with fewer items ends paging, and the
     * scroll trigger waits until the grid holds at least this many items.
     */
    private final int pageSize = 60; // 一页显示数量
    /**
     * With 60 items loaded, the next page is requested once the last visible position reaches 40
     * (60 - 20).
     */
    private final int preloadCount = 20; // 提前加载更多数量
    /**
     * Reset to 1 by loadMapList and raised before each load-more request. It is stepped back when
     * that request fails.
     */
    private int currentPage = 1; // 当前页面数
    private int firstPage = 1; // 第一页

    /**
     * May be null until the first scan. The change and reload events replace it, download events
     * append to it, and a grid click passes it on as the scan_info extra.
     */
    private List<LocalMapBean> localMaps; // 本地地图
    private String typeListPath; // 请求地图类型 url 部分
    private String mapListPath; // 请求地图列表  url 部分

    /**
     * Positions match the rows of typeListView, so a row click indexes it directly.
     */
    private List<MapTypeBean.DataBean> mapTypes; // 服务器地图类型列表
    /**
     * Positions match the grid cells. loadMapList replaces its contents and loadMoreMaps appends
     * to it, and both hand this same list to the adapter.
     */
    private List<MapListBean.GamelistsBean> maps = new ArrayList<>(); // 总地图列表

    private boolean isLogin; // 是否登录
    private String userEmail; // 用户邮箱
    /**
     * Set to the first category when the types load, then to each clicked category. Every map
     * request sends it.
     */
    private String cateId; // 地图分类ID
    private String searchKeyword = ""; // 地图搜索关键字
    private String sortOrder = ""; // 地图排序规则

    private SmartRefreshLayout refreshLayout; // 刷新布局
    /**
     * Reset to true by each new query and cleared when a page comes back short.
     */
    private boolean hasMore = true; // 是否有更多数据可加载
    /**
     * Set when a load-more request leaves and cleared when its response is handled or fails. This
     * keeps repeated scroll events and the load-more gesture from asking for the same page twice.
     */
    private boolean loadingMore = false; // 防止重复请求
    /** Counts the queries that loadMapList starts; a load-more page of an earlier one is dropped. */
    private int query = 0;

    @Override
    public int getLayoutId() {
        return R.layout.map_fragment_net;
    }

    @Override
    public void initViews() {
        typeListView = (ListView) findView(R.id.list_type);
        mapGridView = (GridView) findView(R.id.grid_view);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_net);
        emptyView = (ImageView) findView(R.id.iv_empty);

        // Pull-down shows a Material spinner; pull-up shows the classic footer used for load-more.
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
    }

    @Override
    public void setListeners() {
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the row, remembers its category id and restarts paging from page 1
                // with the loading dialog shown.
                typeAdapter.setSelected(position);
                MapTypeBean.DataBean typeBean = mapTypes.get(position);
                cateId = typeBean.getId();
                loadMapList(false);
            }
        });
        mapGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index maps directly because both loaders give the adapter this
                // same list.
                MapListBean.GamelistsBean map = maps.get(position);
                Intent detailIntent = new Intent(activity, MapDetailActivity.class);
                detailIntent.putExtra("map_id", map.getId());
                // The cast to Serializable requires the local map list to be a serializable list
                // type; a null list passes through.
                detailIntent.putExtra("map_from", "1");
                detailIntent.putExtra("scan_info", (Serializable) localMaps);
                startActivity(detailIntent);
                ((BaseActivity) getActivity()).applyTransition();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        mapGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtils.i("setOnScrollListener", "view.getCount() ==" + view.getCount() + "  view.getLastVisiblePosition() ==" + view.getLastVisiblePosition());
                // Example: with 60 items and a last visible position of 40, 40 >= 60 - 20, so a
                // page is requested. A first page shorter than 60 never reaches this branch.
                // onScroll fires repeatedly, so the hasMore and loadingMore guard is what keeps it
                // to one request.
                if (view.getCount() >= pageSize && view.getLastVisiblePosition() >= view.getCount() - preloadCount) {
                    if (hasMore && !loadingMore) {
                        loadMoreMaps();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        if (hasMore && !loadingMore) {
            loadMoreMaps();
        }
        // The footer is closed right after the request is sent. The new page reaches the grid
        // later, through the callback in loadMoreMaps.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Passing true skips the loading dialog because the header already shows progress. The
        // header closes at once, before the response arrives.
        loadMapList(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void initAdapter() {
        typeAdapter = new MapTypeAdapter(activity);
        typeListView.setAdapter(typeAdapter);
        mapAdapter = new MapListAdapter(activity);
        mapGridView.setAdapter(mapAdapter);
    }

    @Override
    public void initData() {
        // Preferences supply the login state, the email sent with every map request, and the two
        // URL paths appended to BASE_URL.
        isLogin = (boolean) PrefUtils.get("is_login", false);
        userEmail = (String) PrefUtils.get("email", "");
        typeListPath = (String) PrefUtils.get(ApiConstants.GAME_CATEGORY_KEY, "");
        mapListPath = (String) PrefUtils.get(ApiConstants.GAME_INFO_KEY, "");
        // Local maps are scanned before any request. The map list loads only after loadMapTypes
        // succeeds.
        localMaps = FileUtils.getLocalMaps();
        loadMapTypes();
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * Search and sort events each store their value and restart the query from page 1. The stored
     * value is also sent with later pages and after category changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SearchEvent event) {
        searchKeyword = event.getKeyword();
        LogUtils.d("SearchEvent  mSearch == " + searchKeyword);
        loadMapList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SortEvent event) {
        sortOrder = event.getSort();
        LogUtils.d("SortEvent  mSort == " + sortOrder);
        loadMapList(false);
    }

    /**
     * Only updates the state that the next request reads; the list is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        isLogin = event.isLoggedIn();
        LogUtils.d("LoginEvent  mIsLogin == " + isLogin);
        userEmail = (String) PrefUtils.get("email", "");
    }

    /**
     * Both this event and the reload event rescan local storage and replace the list handed to the
     * detail screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LocalMapsChangedEvent event) {
        localMaps = FileUtils.getLocalMaps();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LocalMapsReloadEvent event) {
        localMaps = FileUtils.getLocalMaps();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MapDownloadEvent event) {
        // A finished download is added from the event's fields without a rescan. event.getZipPwd()
        // fills setZipMd5 as it stands, and a missing list is created first.
        LocalMapBean localMapBean = new LocalMapBean();
        localMapBean.setMapID(event.getMapID());
        localMapBean.setMapName(event.getMapName());
        localMapBean.setMapCover(event.getMapCover());
        localMapBean.setIsPublic(event.getIsPublic());
        localMapBean.setDownPath(event.getDownPath());
        localMapBean.setDownload(event.isDownload());
        localMapBean.setZipMd5(event.getZipPwd());
        localMapBean.setAuthorEmail(event.getAuthorEmail());
        if (localMaps == null) {
            localMaps = new ArrayList<>();
        }
        localMaps.add(localMapBean);
    }

    /**
     * request net data
     */
    private void loadMapTypes() {
        try {
            // The dialog stays up until the category response is handled. On success it is
            // cancelled just before loadMapList shows it again.
            loadingDialog.show();
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + typeListPath)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String data, int id) {
                            try {
                                // A parse failure or a null error code throws here and lands in
                                // the catch, which shows the network error.
                                data = ResponseDecoder.decode(data);
                                LogUtils.i("getGameTypeSuccess", data);
                                MapTypeBean mapTypeBean = new Gson().fromJson(data, MapTypeBean.class);
                                String code = mapTypeBean.getError_code();
                                if (code.equals("200")) {
                                    // The categories are also saved under map_type_list. The first
                                    // category becomes the current one, so an empty category list
                                    // throws at get(0) and also ends in the catch.
                                    PrefUtils.put("map_type_list", mapTypeBean.getData());
                                    mapTypes = mapTypeBean.getData();
                                    typeAdapter.setData(mapTypes);
                                    cateId = mapTypes.get(0).getId();
                                    loadingDialog.cancel();
                                    loadMapList(false);
                                }
                                // Code 201, or any other, carries a server message that is shown
                                // to the user.
                                else {
                                    if (isActivityValid(activity)) {
                                        ToastUtils.showToast(activity, mapTypeBean.getError_msg());
                                    }
                                    loadingDialog.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingDialog.cancel();
                                ToastUtils.showToast(activity, R.string.error_net);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("getGameTypeError ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(activity, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.d("getGameTypeError == " + e.getMessage());
        }

    }

    /**
     * 加载地图列表
     */
    private void loadMapList(boolean isPulldown) {
        // Every new query starts at page 1 and re-enables paging. It also bumps query, so a
        // load-more page still in flight for the old query is discarded when it returns.
        currentPage = 1;
        hasMore = true; // 重建加载更多
        query++;
        // Clears the no-more-data state the footer enters after a short page.
        refreshLayout.setNoMoreData(false);

        if (!isPulldown) { // 非下拉刷新时，使用加载框
            // A pull-down gets no dialog; every other caller shows it until the callback cancels
            // it.
            loadingDialog.show();
        }
        try {
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + mapListPath)
                    .addParams("email", userEmail)
                    .addParams("cate_id", cateId)
                    .addParams("page", String.valueOf(currentPage))
                    .addParams("search", searchKeyword)
                    .addParams("sort", sortOrder)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String data, int id) {
                            try {
                                data = ResponseDecoder.decode(data);
                                LogUtils.i("getMapList Success == ", "CurrentPage == " + currentPage + " :" + data);
                                MapListBean mapListBean = new Gson().fromJson(data, MapListBean.class);
                                if (mapListBean.getError_code().equals("200")) {
                                    // A 200 replaces the whole list instead of appending. The
                                    // empty image shows only when the first page has no items.
                                    maps.clear();
                                    maps.addAll(mapListBean.getGamelists());
                                    mapAdapter.setData(maps);

                                    if (maps.size() > 0) {
                                        emptyView.setVisibility(View.INVISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Scrolls back to the top after any response that parses, whatever
                                // its code.
                                mapGridView.smoothScrollToPosition(0);
                                // A 201 shows the server message, but only while the activity is
                                // still valid.
                                if (mapListBean.getError_code().equals("201")) {
                                    if (isActivityValid(activity)) {
                                        ToastUtils.showToast(activity, mapListBean.getError_msg());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cancelled whether parsing succeeded or threw.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("getMapList Error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(activity, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.d("getMapList error == " + e.getMessage());
        }

    }

    /**
     * Raises currentPage before sending, so the request asks for the next page.
     */
    private void loadMoreMaps() {
        try {
            currentPage++;
            loadingMore = true;
            // Snapshot of query, compared in the callback to tell whether a newer query has
            // started since.
            final int pageQuery = query;
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + mapListPath)
                    .addParams("email", userEmail)
                    .addParams("cate_id", String.valueOf(cateId))
                    .addParams("page", String.valueOf(currentPage))
                    .addParams("search", searchKeyword)
                    .addParams("sort", sortOrder)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String data, int id) {
                            // A page of an earlier query (type, search, sort or pull-down) is
                            // dropped; it only lets the next preload go out.
                            if (pageQuery != query) {
                                loadingMore = false;
                                return;
                            }
                            try {
                                data = ResponseDecoder.decode(data);
                                LogUtils.i("getMapList Success == ", "CurrentPage == " + currentPage + " :" + data);
                                MapListBean mapListBean = new Gson().fromJson(data, MapListBean.class);
                                if (mapListBean.getError_code().equals("200")) {
                                    // Example: a page of 60 keeps paging on. A page of 45 ends it,
                                    // puts the footer into its no-more-data state and stops both
                                    // the scroll trigger and the load-more gesture.
                                    List<MapListBean.GamelistsBean> page = mapListBean.getGamelists();
                                    maps.addAll(page);
                                    mapAdapter.setData(maps);

                                    if (page.size() < pageSize) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                        hasMore = false; // 没有更多数据
                                    }
                                }
                                if (mapListBean.getError_code().equals("201")) {
                                    ToastUtils.showToast(activity, mapListBean.getError_msg());
                                }
                                // Cleared after a parsed response, which lets the next preload go
                                // out.
                                loadingMore = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // As onError: the next attempt asks for the same page again.
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                loadingMore = false;
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("getMapList Error ===== ", String.valueOf(e.getMessage()));
                            // Stepping back keeps currentPage on the last page received, so the
                            // next attempt asks again for the page that failed; it never goes
                            // below 1.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            loadingMore = false;
                            ToastUtils.showToast(activity, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.error_argument);
            LogUtils.d("getMapList error == " + e.getMessage());
        }

    }

    /**
     * 以下内容管理事件的开始和接收，即何时启动订阅服务和关闭订阅服务
     */
    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) { //记得注销
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() { //fragment开始时
        super.onStart();
        // The isRegistered check keeps a fragment that stops and starts again from registering
        // twice. Nothing unregisters in onStop, so events are still received while the fragment is
        // stopped, until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) { // 开启监听
            EventBus.getDefault().register(this);
        }
    }

}
