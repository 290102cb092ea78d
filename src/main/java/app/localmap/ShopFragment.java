/*
 * Lists shop items fetched from the server and opens an item's URL in whichever installed app can
 * handle it. initData creates the adapter and reads the URL path and shop status from preferences,
 * then loads the items. The pull-down gesture loads them again without the loading dialog. No
 * request is sent unless the stored status is "1", so otherwise the list stays empty. A 200
 * response replaces the item list, which the click handler indexes by row position.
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

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class ShopFragment extends BaseFragment implements OnRefreshListener {

    private ListView shopListView; // 商品列表
    private ShopAdapter shopAdapter; // 商品列表适配器
    private String shopUrlPath; // 请求商品 url 部分
    private String shopStatus; // 商店状态
    private List<ShopListBean.DataBean> shopItems; // 商品列表数据
    private SmartRefreshLayout refreshLayout; // 刷新布局

    @Override
    public int getLayoutId() {
        return R.layout.map_fragment_shop;
    }

    @Override
    public void initViews() {
        shopListView = (ListView) findView(R.id.list_shop);
    }

    @Override
    public void setListeners() {
        // Only a header is set, so this list supports pull-down but has no load-more footer.
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_shop);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setOnRefreshListener(this);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index shopItems, which only a 200 response sets.
                ShopListBean.DataBean item = shopItems.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                // resolveActivity checks that some installed app can open the URL before starting
                // it; otherwise a toast says there is none.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(activity, R.string.no_web);
                }
            }
        });
    }

    /**
     * Left empty; initData creates the adapter instead.
     */
    @Override
    public void initAdapter() {

    }

    @Override
    public void initData() {
        shopAdapter = new ShopAdapter(activity);
        shopListView.setAdapter(shopAdapter);
        shopUrlPath = (String) PrefUtils.get(ApiConstants.MERCHANDISE_LIST_KEY, "");
        // Defaults to "0" when no status is stored, which keeps loadShopItems from sending any
        // request.
        shopStatus = (String) PrefUtils.get(ApiConstants.OPEN_SHOP_KEY, "0");
        loadShopItems(false);


    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Refresh skips the loading dialog. The header is closed right away, before the response
        // arrives.
        loadShopItems(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onViewClick(View v) {

    }

    private void loadShopItems(boolean isPullDown) {
        // Returns before the dialog is shown. With any status other than "1", neither a request
        // nor a dialog appears, and a pull-down does nothing.
        if (!shopStatus.equals("1")) {
            return;
        }
        try {
            if (!isPullDown) { // 非下拉刷新时，使用加载框
                loadingDialog.show();
            }
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + shopUrlPath)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String data, int id) {
                            try {
                                // A parse failure or a missing error code throws and falls into
                                // the catch, which shows the network error toast.
                                data = ResponseDecoder.decode(data);
                                LogUtils.i("getGoodsList success", data);
                                ShopListBean shopListBean = new Gson().fromJson(data, ShopListBean.class);
                                String code = shopListBean.getError_code();
                                // Only a 200 replaces the items and a 201 shows the server
                                // message; other codes leave the list as it was.
                                if (code.equals("200")) {
                                    shopItems = shopListBean.getData();
                                    shopAdapter.setData(shopItems);
                                }
                                if (code.equals("201")) {
                                    ToastUtils.showToast(activity, shopListBean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(activity, R.string.error_net);
                            }
                            // Cancelled for every response, whether it parsed or not.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingDialog.cancel();
                            Log.e("getGoodsList error ===", String.valueOf(e.getMessage()));
                            ToastUtils.showToast(activity, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.d("getGoodsList error == " + e.getMessage());
        }

    }
}
