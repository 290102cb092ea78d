/*
 * Shows the app's About screen. On data setup it reads an API path from preferences, posts to that
 * endpoint, and fills the version, phone and email views from the first record of the decoded
 * reply. The phone number, email and privacy link it keeps in fields are what the click handler
 * later uses to open the dialer, an email chooser or a browser. Until the request succeeds those
 * clicks do nothing, because each action is skipped while its field is still empty.
 */
package com.raltara.gamemap.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.AboutBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import api.ApiConstants;

import utils.LogUtils;
import utils.ToastUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;

import okhttp3.Call;

public class AboutActivity extends BaseActivity {

    public ImageView logoView;
    public TextView versionView;
    public TextView phoneView;
    public TextView emailView;
    public LinearLayout phoneLayout;
    public LinearLayout emailLayout;
    public String tel;
    public String email;
    public TextView privacyView;
    public String privacyUrl;
    public PackageManager packageManager;
    public String userAgreementUrl;
    public String apiPath;

    @Override
    public void initTitle() {
        // Uses logoView, so it relies on initViews having assigned it first.
        logoView.setImageResource(R.mipmap.m_icon_logo);
        titleView.setText(R.string.about);
    }

    // 检查SIM卡状态
    public final boolean isSimReady() {
        // Returns false when the telephony service is unavailable or the SIM is in any state other
        // than ready, for example absent or locked.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.ll_phone) {
            if (!TextUtils.isEmpty(tel)) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                // The dial intent is started only with a ready SIM; otherwise a toast explains
                // that calls are unavailable.
                if (isSimReady()) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this, R.string.no_call);
                }
            }
        } else if (v.getId() == R.id.ll_email) {
            if (!TextUtils.isEmpty(email)) {
                // The mailto URI carries the address, and the chooser lets the user pick which
                // mail app handles the message.
                Uri uri = Uri.parse("mailto:" + email);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_EMAIL, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "title");
                intent.putExtra(Intent.EXTRA_TEXT, "content");
                startActivity(Intent.createChooser(intent, "Select email"));
            }
        } else if (v.getId() == R.id.tv_privacy) {
            if (!TextUtils.isEmpty(privacyUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                // resolveActivity returns null when no installed app can view the URL, so the
                // toast is shown instead of starting an intent that has no handler.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this,R.string.no_web);
                }
            }
        }
    }

    @Override
    public void setListeners() {
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        privacyView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        logoView = findViewById(R.id.iv_logo);
        versionView = findViewById(R.id.tv_version);
        phoneView = findViewById(R.id.tv_phone);
        emailView = findViewById(R.id.tv_email);
        phoneLayout = findViewById(R.id.ll_phone);
        emailLayout = findViewById(R.id.ll_email);
        privacyView = findViewById(R.id.tv_privacy);
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_about;
    }

    @Override
    public void initData() {
        // The endpoint path is stored in preferences under the about key; when it is absent, the
        // empty default leaves the request aimed at BASE_URL alone.
        apiPath = (String) PrefUtils.get(ApiConstants.ABOUT_KEY, "");
        fetchAboutInfo();
        // Assigned after the request is sent; the callback never touches it, and it is read only
        // when the privacy link is clicked.
        packageManager = getPackageManager();
    }

    /**
     * 关于我们
     */
    public final void fetchAboutInfo() {
        try {
            // The dialog stays up until one of the callbacks, or the catch below, cancels it.
            loadingDialog.show();
            OkHttpUtils
                    .post()
                    .url(ApiConstants.BASE_URL + apiPath)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The raw body goes through ResponseDecoder before Gson parses it
                                // as an AboutBean.
                                String param = ResponseDecoder.decode(response);
                                LogUtils.d("about", param);
                                AboutBean bean = new Gson().fromJson(param, AboutBean.class);
                                // Code 200 fills the views and 201 shows the server's message; any
                                // other code leaves the screen as it is and only dismisses the
                                // dialog.
                                if (bean.getError_code().equals("200")) {
                                    // Only the first data entry is read; an empty list throws here
                                    // and falls into the catch, leaving tel, email and privacyUrl
                                    // unset.
                                    AboutBean.DataBean dataBean = bean.getData().get(0);
                                    versionView.setText(dataBean.getApp_version());
                                    tel = dataBean.getTel();
                                    phoneView.setText(tel);
                                    email = dataBean.getEmail();
                                    emailView.setText(email);
                                    privacyUrl = dataBean.getPrivacy_agreement_url();
                                    userAgreementUrl = dataBean.getUser_agreement_url();
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(AboutActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Placed after the try/catch so the dialog closes whether parsing
                            // succeeded or threw.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("about error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(AboutActivity.this, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("about error == " + e.getMessage());
        }
    }
}
