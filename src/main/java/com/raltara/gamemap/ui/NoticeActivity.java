/*
 * Shows the notice list. The adapter is attached in initTitle and the endpoint path is read in
 * initData, which then calls loadNotices to fetch the list and hand it to the adapter.
 */
package com.raltara.gamemap.ui;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.NoticeBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.NoticeAdapter;

import api.ApiConstants;

import java.util.List;

import utils.LogUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.ToastUtils;

import okhttp3.Call;

/**
 * 消息通知展示
 */
public class NoticeActivity extends BaseActivity {

    public String noticePath;

    public ListView noticeListView;
    public NoticeAdapter noticeAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_notice;
    }

    @Override
    public void initTitle() {
        // Creates the adapter and binds it to the ListView, which works only if initViews has
        // already assigned noticeListView.
        noticeAdapter = new NoticeAdapter(this);
        noticeListView.setAdapter(noticeAdapter);
        titleView.setText(R.string.notice);
    }

    @Override
    public void initData() {
        // The path from preferences is appended to BASE_URL; an unset key leaves it empty, and
        // loading starts as soon as the path is read.
        noticePath = (String) PrefUtils.get(ApiConstants.NOTICE_LIST_KEY, "");
        loadNotices();
    }

    @Override
    public void initViews() {
        noticeListView = findViewById(R.id.list_notice);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * 获取所有的通知消息
     */
    public final void loadNotices() {
        // Posts with no parameters. A "200" reply replaces the adapter's data with the returned
        // list, "201" shows the server message, and decode or parse failures are only logged. The
        // loading dialog is cancelled in each of these cases and on network errors.
        try {
            loadingDialog.show();
            OkHttpUtils
                    .post()
                    .url(ApiConstants.BASE_URL + noticePath)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("getNotice", s);
                                //fromJson(String json, Class<T> classOfT)从给定的json字符串反序列化为指定类型的对象
                                NoticeBean bean = new Gson().fromJson(s, NoticeBean.class);
                                if (bean.getError_code().equals("200")) {
                                    List<NoticeBean.DataBean> notices = bean.getData();
                                    noticeAdapter.setData(notices);
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(NoticeActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("getNotice error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(NoticeActivity.this, R.string.error_net);
                        }
                    });

        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("getNotice error == " + e.getMessage());
        }
    }
}
