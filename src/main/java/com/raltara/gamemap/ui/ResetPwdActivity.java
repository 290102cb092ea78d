/*
 * Runs the password reset screen in two steps. A tap on the send-code button checks the email and
 * posts it to the path stored under EMAIL_VERIFY_KEY. A tap on reset checks the email, the code
 * and both password boxes, then posts them to the path stored under FORGET_PASSWORD_KEY.
 * Validation writes the email, code and password fields that the requests then read, so each
 * request must follow its own check. Both requests share the loading dialog, and each decodes the
 * reply before reading its error code.
 */
package com.raltara.gamemap.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import utils.RegexUtils;
import utils.ResponseDecoder;
import utils.ToastUtils;

import okhttp3.Call;

/**
 * 重置密码: a verification code is sent to the email through the emailverify path, then the email,
 * the code and the new password go to the forgetpassword path.
 */
public class ResetPwdActivity extends BaseActivity {

    public String emailVerifyPath;   //发送验证码地址
    public String resetPwdPath;      //重置密码地址

    public EditText emailInput;
    public TextView sendCodeButton;
    public EditText codeInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public TextView resetButton;

    /**
     * These are set by the validation methods and read by the requests, so they hold the values
     * from the last check, not the live text in the boxes.
     */
    public String email;
    public String code;
    public String password;

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_reset_pwd;
    }

    @Override
    public void initTitle() {
        titleView.setText(R.string.reset);
    }

    @Override
    public void initViews() {
        emailInput = (EditText) findViewById(R.id.reset_email);
        sendCodeButton = (TextView) findViewById(R.id.tv_reset_code);
        codeInput = (EditText) findViewById(R.id.et_veri_code);
        newPasswordInput = (EditText) findViewById(R.id.reset_new_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.reset_confim_pwd);
        resetButton = (TextView) findViewById(R.id.tv_reset_pwd);
    }

    @Override
    public void setListeners() {
        sendCodeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both paths are read from preferences with an empty default, so if nothing was stored the
        // request goes to BASE_URL alone.
        emailVerifyPath = (String) PrefUtils.get(ApiConstants.EMAIL_VERIFY_KEY, "");
        resetPwdPath = (String) PrefUtils.get(ApiConstants.FORGET_PASSWORD_KEY, "");
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_reset_code) {
            // The email is checked first so that sendCode posts the value validateEmail has just
            // stored.
            if (validateEmail()) {
                sendCode();
            }
        } else if (id == R.id.tv_reset_pwd) {
            // validateInput fills the email, code and password fields, and resetPassword sends
            // exactly those values.
            if (validateInput()) {
                resetPassword();
            }
        }
    }

    /**
     * 验证邮箱
     *
     * @return 邮箱是否合法
     */
    public final boolean validateEmail() {
        // The address is trimmed and lowercased before checking, so leading or trailing spaces and
        // capital letters never reach the server.
        email = emailInput.getText().toString().trim().toLowerCase();
        // The empty check comes first, so an empty box gets the enter-email toast rather than the
        // format error.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(this, R.string.enter_email);
            return false;
        } else if (!RegexUtils.isEmail(email)) {
            ToastUtils.showToast(this, R.string.error_email);
            return false;
        }
        return true;
    }

    /**
     * 验证当前的输入: email, code, and a new password of 6+ characters typed twice alike.
     *
     * @return 输入是否合法
     */
    public final boolean validateInput() {
        // This reuses the email check, which also refreshes the email field, and stops at its
        // toast.
        if (!validateEmail()) {
            return false;
        }
        code = codeInput.getText().toString().trim();
        password = newPasswordInput.getText().toString().trim();
        // The confirmation is trimmed like the password, so a trailing space in either box does
        // not count as a mismatch.
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // The checks run in the order code, password, length, match; only the first one that fails
        // shows a toast.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, R.string.enter_code);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, R.string.enter_new_pwd);
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(this, R.string.error_pwd);
            return false;
        }
        if (!password.equals(confirmPassword)) {
            ToastUtils.showToast(this, R.string.error_pwd2);
            return false;
        }
        return true;
    }

    //--------------------------------网络请求相关--------------------------------//

    /**
     * 发送验证码到邮箱
     */
    public final void sendCode() {
        try {
            // The dialog is shown before the request is built, so the catch below, which cancels
            // it, also covers failures while building the request.
            loadingDialog.show();
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + emailVerifyPath)
                    .addParams("email", email)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                // The decoded text is logged and then parsed into MsgBean; codes
                                // other than "200" and "201" show nothing.
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("emailVerify", s);
                                MsgBean bean = new Gson().fromJson(s, MsgBean.class);
                                // Both "200" (code sent) and "201" (refused) show the server's
                                // message.
                                if (bean.getError_code().equals("200")
                                        || bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(ResetPwdActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                // A parse failure is only printed, with no toast, and the dialog
                                // is still cancelled below.
                                e.printStackTrace();
                            }
                            // This sits after the try, so the dialog closes whether parsing worked
                            // or not.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // String.valueOf keeps the log call working when the exception has no
                            // message.
                            Log.e("emailVerify error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(ResetPwdActivity.this, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            // This is reached when building or starting the request throws, before any callback
            // runs.
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("emailVerify error == " + e.getMessage());
        }
    }

    /**
     * 处理重置密码的网络请求
     */
    public final void resetPassword() {
        try {
            // The dialog follows the same pattern as in sendCode: it is shown first and cancelled
            // on every path.
            loadingDialog.show();
            OkHttpUtils.post()
                    .url(ApiConstants.BASE_URL + resetPwdPath)
                    .addParams("email", email)
                    .addParams("code", code)
                    .addParams("password", password)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("resetPassword", s);
                                MsgBean bean = new Gson().fromJson(s, MsgBean.class);
                                // On "200" the screen closes; on "201" (e.g. a wrong code) the
                                // user stays on the form.
                                if (bean.getError_code().equals("200")) {
                                    ToastUtils.showToast(ResetPwdActivity.this, bean.getError_msg());
                                    // The screen closes on success; the dialog is still cancelled
                                    // below, after finish.
                                    finish();
                                }
                                // This is a separate check rather than an else-if; since the code
                                // is a single value, at most one branch runs.
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(ResetPwdActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This runs on every outcome, including after finish.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // The handling matches sendCode: log the error, close the dialog, show
                            // the network error.
                            Log.e("resetPassword error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(ResetPwdActivity.this, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            // A failure while building or starting the request is handled the same way as in
            // sendCode.
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("resetPassword error == " + e.getMessage());
        }
    }
}
