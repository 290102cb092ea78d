/*
 * Shows the server's app list in a pull-to-refresh ListView when the open_app switch stored in
 * preferences is 1. initData builds the adapter, reads the list path and the switch, and starts
 * loadApps. loadApps posts to BASE_URL plus that path, decodes the reply, parses it into
 * ShopListBean and, on code 200, gives the items to the adapter and keeps them for item clicks.
 * The code relies on BaseFragment's order of initViews, setListeners and initData: the list view
 * and refresh layout must exist before the adapter is set and the request goes out.
 */
package app.localmap;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.ShopListBean;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.ShopAdapter;

import base.BaseFragment;

import api.ApiConstants;

import java.util.List;

import utils.LogUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.ToastUtils;

import okhttp3.Call;

/**
 * App list, in the image of ShopFragment: the apps come in the shop's bean and show through the
 * shop's adapter with the apps row. Tapping an app opens its URL in an external app.
 */
public class AppsFragment extends BaseFragment implements OnRefreshListener {

    private ListView appListView; // 应用列表
    private ShopAdapter appAdapter; // 应用列表适配器
    private String appUrlPath; // 请求应用 url 部分
    private String appStatus; // 应用页状态
    /**
     * Holds the same list object given to the adapter, so a clicked position indexes the tapped
     * row; it stays null until a 200 reply, and the list has no rows before then.
     */
    private List<ShopListBean.DataBean> appItems; // 应用列表数据
    private SmartRefreshLayout refreshLayout; // 刷新布局

    @Override
    public int getLayoutId() {
        return R.layout.map_fragment_apps;
    }

    @Override
    public void initViews() {
        appListView = (ListView) findView(R.id.list_apps);
    }

    @Override
    public void setListeners() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_apps);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setOnRefreshListener(this);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopListBean.DataBean item = appItems.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                // Without a matching app, startActivity would throw ActivityNotFoundException.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(activity, R.string.no_web);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The adapter must exist before loadApps runs, because the response callback fills it.
        appAdapter = new ShopAdapter(activity, true);
        appListView.setAdapter(appAdapter);
        appUrlPath = (String) PrefUtils.get(ApiConstants.APP_LIST_KEY, "");
        // Only "1" turns the Apps tab on; otherwise nothing is requested.
        appStatus = (String) PrefUtils.get(ApiConstants.OPEN_APP_KEY, "0");
        loadApps(false);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // loadApps only starts the request, so the header is closed at once rather than when the
        // reply arrives.
        loadApps(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * isPullDown picks the progress shown: false opens the loading dialog, true leaves it to the
     * refresh header.
     */
    private void loadApps(boolean isPullDown) {
        if (!appStatus.equals("1")) {
            return;
        }
        try {
            // Pull-down already shows the refresh header.
            if (!isPullDown) {
                loadingDialog.show();
            }
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + appUrlPath)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String data, int id) {
                            try {
                                // The body goes through ResponseDecoder.decode before Gson parses
                                // it, and the decoded text is what gets logged.
                                data = ResponseDecoder.decode(data);
                                LogUtils.i("getAppList success", data);
                                ShopListBean appListBean = new Gson().fromJson(data, ShopListBean.class);
                                String code = appListBean.getError_code();
                                // A null error_code throws here and, like any parse failure, ends
                                // in the catch below with the network error toast.
                                if (code.equals("200")) {
                                    appItems = appListBean.getData();
                                    appAdapter.setData(appItems);
                                }
                                // 201 shows the server's own message; any other code leaves the
                                // list as it was and shows nothing.
                                if (code.equals("201")) {
                                    ToastUtils.showToast(activity, appListBean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(activity, R.string.error_net);
                            }
                            // Reached after both success and parse failure, so the dialog is
                            // closed after any reply.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingDialog.cancel();
                            Log.e("getAppList error ===", String.valueOf(e.getMessage()));
                            ToastUtils.showToast(activity, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            // Reached only when building or starting the request throws, before any callback runs;
            // the dialog opened above is closed here too.
            ToastUtils.showToast(activity, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.d("getAppList error == " + e.getMessage());
        }
    }
}
