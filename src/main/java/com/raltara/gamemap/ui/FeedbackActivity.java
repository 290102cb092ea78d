/*
 * Collects a feedback title, a contact email and a description, validates them, and posts them
 * together with the email stored in preferences. The endpoint path also comes from preferences.
 * Clicking send runs validateInputs, which copies the trimmed text into the title, contact and
 * content fields; only when it returns true does submitFeedback read those fields into the
 * request. A success reply clears the form, and both success and code 201 show the server's
 * message.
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
import utils.RegexUtils;
import utils.ToastUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;

import okhttp3.Call;

public class FeedbackActivity extends BaseActivity {

    public TextView sendButton;
    public EditText titleInput;
    public EditText emailInput;
    public EditText descInput;
    /**
     * Read from the "email" preference, which LoginActivity writes on a successful login; it is
     * sent separately from the contact address typed on this screen.
     */
    public String email;
    public String title;
    public String contact;
    public String content;
    public String apiPath;

    @Override
    public void initTitle() {
        titleView.setText(R.string.feedback);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.tv_send) {
            // Validation must come first because it is what fills the fields that submitFeedback
            // sends.
            if (validateInputs()) {
                submitFeedback();
            }
        }
    }

    @Override
    public void setListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        titleInput = findViewById(R.id.et_title);
        emailInput = findViewById(R.id.et_email);
        descInput = findViewById(R.id.et_desc);
        sendButton = findViewById(R.id.tv_send);
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_feedback;
    }

    @Override
    public void initData() {
        // Both values fall back to an empty string when the preference is missing.
        email = (String) PrefUtils.get("email", "");
        apiPath = (String) PrefUtils.get(ApiConstants.FEEDBACK_KEY, "");
    }

    /**
     * 提交反馈
     */
    public final void submitFeedback() {
        try {
            loadingDialog.show();
            OkHttpUtils
                    .post()
                    .url(ApiConstants.BASE_URL + apiPath)
                    .addParams("email", email)
                    .addParams("contact", contact)
                    .addParams("title", title)
                    .addParams("content", content)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String param = ResponseDecoder.decode(response);
                                LogUtils.d("feedback", param);
                                MsgBean bean = new Gson().fromJson(param, MsgBean.class);
                                // On 200 the three inputs are emptied, so a further tap fails
                                // validation on the empty title; the title, contact and content
                                // fields keep their old values until the next validation.
                                if (bean.getError_code().equals("200")) {
                                    titleInput.setText("");
                                    emailInput.setText("");
                                    descInput.setText("");
                                    ToastUtils.showToast(FeedbackActivity.this, bean.getError_msg());
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(FeedbackActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try/catch, so a malformed or undecodable reply still
                            // closes the dialog, though no toast is shown.
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("feedback error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(FeedbackActivity.this, R.string.error_net);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("feedback error == " + e.getMessage());
        }
    }

    /**
     * 验证输入内容
     */
    public final boolean validateInputs() {
        // All three inputs are trimmed, so a title made only of spaces counts as empty.
        title = titleInput.getText().toString().trim();
        contact = emailInput.getText().toString().trim();
        content = descInput.getText().toString().trim();
        // Checks stop at the first failure with one toast: title, then contact (empty, then not
        // matching RegexUtils.isEmail), then description.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, R.string.ques_title);
            return false;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast(this, R.string.enter_email);
            return false;
        } else {
            if (!RegexUtils.isEmail(contact)) {
                ToastUtils.showToast(this, R.string.error_email);
                return false;
            }
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, R.string.enter_ques_desc);
            return false;
        }
        return true;
    }
}
