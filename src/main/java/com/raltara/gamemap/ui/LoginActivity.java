/*
 * Signs a user in with email and password. validateInputs reads and checks the two inputs into
 * fields, then submitLogin posts them with the device ID to a login endpoint whose path comes from
 * preferences. On a 200 reply it saves the login flag, email, username and avatar URL to
 * preferences, announces the login with a LoginEvent on EventBus and closes the screen. The
 * register link opens RegisterActivity for a result, and a successful registration returns
 * credentials that are put into the input boxes.
 */
package com.raltara.gamemap.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.LoginBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import api.ApiConstants;

import event.LoginEvent;

import utils.DeviceInfo;
import utils.LogUtils;
import utils.RegexUtils;
import utils.ToastUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    public TextView titleText;
    public EditText emailInput;
    public EditText passwordInput;
    public TextView loginButton;
    public TextView registerView;
    public TextView forgetPwdView;
    /**
     * Filled in initData from DeviceInfo and sent as the uid parameter with every login request.
     */
    public String deviceId;
    public String email;
    public String password;
    public String loginPath;

    @Override
    public void initTitle() {
        titleText.setText(R.string.login);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1999 matches the request code used when opening RegisterActivity in onViewClick; other
        // codes go to the base class.
        if (requestCode == 1999) {
            if (resultCode == RESULT_OK) {
                email = data.getStringExtra("email");
                // The password arrives under the "email_key" extra. Both values are only placed in
                // the inputs, so the user still taps login to validate and submit them.
                password = data.getStringExtra("email_key");
                emailInput.setText(email);
                passwordInput.setText(password);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 验证输入内容
     */
    public final boolean validateInputs() {
        email = emailInput.getText().toString().trim().toLowerCase();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(this, R.string.enter_email);
            return false;
        } else {
            if (!RegexUtils.isEmail(email)) {
                ToastUtils.showToast(this, R.string.error_email);
                return false;
            }
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, R.string.enter_pwd);
            return false;
        } else {
            // A trimmed password of fewer than six characters fails: "abc12" (5) is rejected and
            // "abc123" (6) passes.
            if (password.length() < 6) {
                ToastUtils.showToast(this, R.string.error_pwd);
                return false;
            }
        }
        return true;
    }

    /**
     * 登录
     */
    public final void submitLogin() {
        try {
            loadingDialog.show();
            // The loading dialog stays visible until a callback or the catch cancels it.
            OkHttpUtils.post().url(ApiConstants.BASE_URL + loginPath).
                    addParams("email", email).
                    addParams("password", password).
                    addParams("uid", deviceId).
                    build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    try {
                        String param = ResponseDecoder.decode(response);
                        LogUtils.d("login", param);
                        LoginBean bean = new Gson().fromJson(param, LoginBean.class);
                        if (bean.getError_code().equals("200")) {
                            // 保存登录信息
                            PrefUtils.put("is_login", Boolean.TRUE);
                            PrefUtils.put("email", email);
                            PrefUtils.put("username", bean.getData().getUsername());
                            String headimg = bean.getData().getHead_img();
                            // A null or empty avatar from the server is stored as an empty string.
                            PrefUtils.put("user_headimg", TextUtils.isEmpty(headimg) ? "" : headimg);
                            // Subscribers are told of the login before the screen finishes.
                            EventBus.getDefault().post(new LoginEvent(true));
                            finish();
                        }
                        if (bean.getError_code().equals("201")) {
                            ToastUtils.showToast(LoginActivity.this, bean.getError_msg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the About and Feedback screens, a parse or decode failure here
                        // also shows the network error toast.
                        ToastUtils.showToast(LoginActivity.this, R.string.error_net);
                    }
                    // Still runs after finish(), since finish only schedules the activity to
                    // close.
                    loadingDialog.cancel();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("OpenNet error ===== ", String.valueOf(e.getMessage()));
                    loadingDialog.cancel();
                    ToastUtils.showToast(LoginActivity.this, R.string.error_net);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("login error == " + e.getMessage());
        }
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.tv_login) {
            if (validateInputs()) {
                submitLogin();
            }
        } else if (v.getId() == R.id.tv_register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            // Started for a result so that onActivityResult can receive the new account's email
            // and password.
            startActivityForResult(intent, 1999);
        } else if (v.getId() == R.id.tv_forget_pwd) {
            Intent intent = new Intent(this, ResetPwdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void setListeners() {
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_title);
        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_pwd);
        loginButton = findViewById(R.id.tv_login);
        registerView = findViewById(R.id.tv_register);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_login;
    }

    @Override
    public void initData() {
        deviceId = DeviceInfo.getDeviceId();
        loginPath = (String) PrefUtils.get(ApiConstants.LOGIN_KEY, "");
    }
}
