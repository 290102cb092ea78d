/*
 * Collects a username, email, password and its confirmation, checks them locally, and posts a
 * registration request to BASE_URL plus a path read from preferences. On click, validateInput
 * fills the four string fields and register then reads those same fields, so register must run
 * only after a successful validation. A "200" reply returns the email and the confirmed password
 * to the calling activity as result extras and closes this screen; "201" shows the server's
 * message.
 */
package com.raltara.gamemap.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.MsgBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import api.ApiConstants;

import utils.LogUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.RegexUtils;
import utils.ToastUtils;
import utils.ValidateUtils;

import okhttp3.Call;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    public String registerPath;    //注册地址

    /**
     * Declared here, so it hides the base class field of the same name; initTitle writes to this
     * one, which initViews finds as tv_title.
     */
    public TextView titleView;
    public EditText usernameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public TextView registerButton;
    public TextView loginLink;
    public CheckBox agreementCheck;
    public TextView privacyLink;

    /**
     * Trimmed copies of the inputs, set by validateInput and read by register and its callback.
     */
    public String username;
    public String email;
    public String password;
    public String confirmPassword;

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_register;
    }

    @Override
    public void initTitle() {
        titleView.setText(R.string.register);
    }

    @Override
    public void initData() {
        ValidateUtils.limitLength(usernameInput, 120);
        // Registration path from preferences; an unset key leaves it empty and the request goes to
        // BASE_URL alone.
        registerPath = (String) PrefUtils.get(ApiConstants.REGISTER_KEY, "");
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        usernameInput = findViewById(R.id.et_username);
        emailInput = findViewById(R.id.registet_email);
        passwordInput = findViewById(R.id.register_pwd);
        confirmPasswordInput = findViewById(R.id.confirm_pwd);
        registerButton = findViewById(R.id.tv_register);
        loginLink = findViewById(R.id.tv_login);
        agreementCheck = findViewById(R.id.check_agreement);
        privacyLink = findViewById(R.id.tv_privacy_login);
    }

    @Override
    public void setListeners() {
        registerButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        // Registration starts only when every local check passes; the login link opens
        // LoginActivity.
        if (id == R.id.tv_register) {
            if (validateInput()) {
                register();
            }
        } else if (id == R.id.tv_login) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * 验证当前的输入
     *
     * @return 输入是否合法
     */
    public final boolean validateInput() {
        // Inputs are trimmed before checking, so spaces around a value never count toward its
        // length: a password typed as "12345 " becomes "12345", fails the 6-character minimum and
        // shows error_pwd. The checks run in order and stop at the first failure, each with its
        // own toast.
        username = usernameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        //用户名是否合法
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(this, R.string.enter_name);
            return false;
        } else if (username.length() < 6) {
            ToastUtils.showToast(this, R.string.error_name);
            return false;
        }
        //邮箱格式是否正确
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(this, R.string.enter_email);
            return false;
        } else if (!RegexUtils.isEmail(email)) {
            ToastUtils.showToast(this, R.string.error_email);
            return false;
        }
        //密码是否合法
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, R.string.enter_pwd);
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(this, R.string.error_pwd);
            return false;
        }
        //两次密码是否相同
        if (!password.equals(confirmPassword)) {
            ToastUtils.showToast(this, R.string.error_pwd2);
            return false;
        }
        //是否同意隐私政策
        if (!agreementCheck.isChecked()) {
            ToastUtils.showToast(this, R.string.confirm_agree);
            return false;
        }
        // Passing means: non-empty username of 6+ characters, email accepted by ValidateUtils,
        // password of 6+ characters matching its confirmation, and the agreement ticked.
        return true;
    }

    //--------------------------------网络请求相关--------------------------------//

    /**
     * 处理注册的网络请求
     */
    public final void register() {
        try {
            loadingDialog.show();
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + registerPath)
                    .addParams("username", username)
                    .addParams("email", email.toLowerCase())    //支持大小写
                    .addParams("password", confirmPassword)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("register", s);
                                //fromJson(String json, Class<T> classOfT)从给定的json字符串反序列化为指定类型的对象
                                MsgBean bean = new Gson().fromJson(s, MsgBean.class);
                                if (bean.getError_code().equals("200")) {
                                    // Returns the email as typed and, under the extra key
                                    // email_key, the password to the caller, then finishes and
                                    // shows the server's message.
                                    Intent intent = new Intent();
                                    intent.putExtra("email", email);
                                    intent.putExtra("email_key", confirmPassword);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    ToastUtils.showToast(RegisterActivity.this, bean.getError_msg());
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(RegisterActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after both the success and the failure branches, including when
                            // decoding or parsing throws.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("OpenNet error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(RegisterActivity.this, R.string.error_net);
                        }
                    });

        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("register error == " + e.getMessage());
        }
    }
}
