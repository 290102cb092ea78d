/*
 * Drives the user's profile screen. It shows the avatar and nickname from stored preferences, lets
 * a logged-in user rename themself, replace the avatar or log out, and opens the feedback, notice,
 * about or login screens. Avatar replacement is a chain: the popup picks the camera (after a
 * permission check with request 1002) or the gallery, the result returns as 1004 or 1003, UCrop
 * crops it to a square, and the crop result is shown and then uploaded. Each server call posts to
 * BASE_URL plus a path read from preferences, decodes the reply, and acts on error_code "200" or
 * "201". Login state lives in isLoggedIn and is refreshed through LoginEvent, which the activity
 * receives while it is registered with EventBus between onStart and onDestroy.
 */
package com.raltara.gamemap.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.LoginBean;
import com.raltara.gamemap.bean.MsgBean;
import com.raltara.gamemap.bean.UpdateNameBean;
import com.raltara.gamemap.view.CircleImageView;
import com.yalantis.ucrop.UCrop;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import api.ApiConstants;

import androidx.core.content.ContextCompat;

import dialog.ConfirmDialog;
import dialog.InputDialog;
import dialog.PopupMenu;

import event.HeadImageEvent;
import event.LoginEvent;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.core.app.ActivityCompat;

import utils.FileUtils;
import utils.LogUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.ToastUtils;

/**
 * 我的界面
 */
public class MyActivity extends BaseActivity {

    /**
     * Endpoint paths for avatar upload, rename and logout, loaded from preferences in initData and
     * appended to ApiConstants.BASE_URL; an unset key yields an empty path, so the request then
     * goes to BASE_URL itself.
     */
    public String uploadHeadPath;
    public String updateNamePath;
    public String logoutPath;

    /**
     * Starts from the is_login preference and afterwards changes only through LoginEvent; it gates
     * the avatar, rename and logout actions.
     */
    public boolean isLoggedIn;  // 当前的登录状态
    /**
     * Profile values re-read from preferences by refreshUserInfo; email is sent as the user's
     * identifier in the rename, upload and logout requests.
     */
    public String username;
    public String email;
    public String headImgUrl;

    public LinearLayout rootView;
    public CircleImageView headImageView;  //用户头像
    public TextView nicknameView;  //用户昵称
    public LinearLayout editLayout;    //修改用户名
    public LinearLayout feedbackLayout;    //意见反馈
    public LinearLayout noticeLayout;  //通知消息
    public LinearLayout aboutLayout;   //关于我们
    public LinearLayout loginLayout;   //登录退出
    public ImageView loginImageView;
    public TextView loginTextView;

    public InputDialog editNameDialog;  //修改用户名弹窗
    public PopupMenu avatarPopup;      //头像选择弹窗
    /**
     * Set by openCamera before the camera starts and read back when request 1004 returns, because
     * the camera writes its picture to this Uri instead of returning image data.
     */
    public Uri imageUri;  // 拍照保存路径 imageUri
    /**
     * Local file path of the last crop, resolved from the UCrop output Uri in handleCropResult and
     * used to build the file that is uploaded.
     */
    public String croppedPath = null;   //  拍照裁剪后保存路径
    public ConfirmDialog logoutDialog; //退出确认弹窗

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_my;
    }

    @Override
    public void initTitle() {
        titleView.setText(R.string.me);
    }

    @Override
    public void initData() {
        // Preferences supply the login flag and the three endpoint paths. refreshUserInfo then
        // fills the views, so the views from initViews must already be assigned when this runs.
        isLoggedIn = (boolean) PrefUtils.get("is_login", false);
        uploadHeadPath = (String) PrefUtils.get(ApiConstants.UPLOAD_HEAD_KEY, "");
        updateNamePath = (String) PrefUtils.get(ApiConstants.UPDATE_USER_INFO_KEY, "");
        logoutPath = (String) PrefUtils.get(ApiConstants.LOGOUT_KEY, "");
        refreshUserInfo();
    }

    @Override
    public void initViews() {
        rootView = findViewById(R.id.root_view);
        headImageView = findViewById(R.id.iv_head);
        nicknameView = findViewById(R.id.tv_nickname);
        editLayout = findViewById(R.id.ll_edit);
        feedbackLayout = findViewById(R.id.ll_feedback);
        noticeLayout = findViewById(R.id.ll_notice);
        aboutLayout = findViewById(R.id.ll_about);
        loginLayout = findViewById(R.id.ll_login);
        loginImageView = findViewById(R.id.iv_login);
        loginTextView = findViewById(R.id.tv_login);
    }

    @Override
    public void setListeners() {
        headImageView.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        // The avatar, nickname and login rows act only for a logged-in user and otherwise open
        // LoginActivity; the feedback, notice and about rows open their screens unconditionally.
        int id = view.getId();
        if (id == R.id.iv_head) {   //编辑头像
            if (isLoggedIn) {
                showAvatarMenu();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (id == R.id.ll_edit) {    //修改昵称
            if (isLoggedIn) {
                showEditNameDialog();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (id == R.id.ll_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.ll_notice) {
            startActivity(new Intent(this, NoticeActivity.class));
        } else if (id == R.id.ll_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.ll_login) {
            if (isLoggedIn) {   //已登录
                showLogoutDialog();
            } else {    //未登录
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times in the activity's life, and EventBus rejects a second
        // register call for the same subscriber, hence the guard. The matching unregister is in
        // onDestroy, so events still arrive while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives login and logout broadcasts on the main thread, including the LoginEvent(false)
     * that logout posts itself, and redraws the profile from preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        isLoggedIn = event.isLoggedIn();
        refreshUserInfo();
    }

    /**
     * 显示修改昵称的弹窗
     */
    public final void showEditNameDialog() {
        // Confirming dismisses the dialog and passes the entered text to updateName as it is; no
        // local check on the name is made here.
        editNameDialog = new InputDialog.InputDialogBuilder(this)
                .setOnInputListener(new InputDialog.OnInputListener() {
                    @Override
                    public void onInput(String value) {
                        editNameDialog.dismiss();
                        //修改用户名
                        updateName(value);
                    }
                })
                .setOnCancelListener(new InputDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        editNameDialog.dismiss();
                    }
                })
                .build();
        if (editNameDialog != null) {
            editNameDialog.show();
        }
    }

    /**
     * 显示编辑头像的菜单项
     */
    public final void showAvatarMenu() {
        // Item 0 goes through the camera permission check before openCamera, item 1 opens the
        // gallery picker, and other indexes are ignored.
        avatarPopup = new PopupMenu.PopupMenuBuilder(this)
                .setListener(new PopupMenu.OnPopupItemSelectListener() {
                    @Override
                    public void onItemSelect(int which) {
                        switch (which) {
                            case 0:
                                checkCameraPermission();
                                break;
                            case 1:
                                openGallery();
                                break;
                        }
                    }
                })
                .build();
        avatarPopup.show(rootView);
        // Dims the window to half opacity while the menu is open; the dismiss listener below
        // restores alpha to 1.0 on the same params object.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        avatarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 使用系统相机，拍照的方式，获取图片
     * 1.使用隐士意图，调用系统相机
     * 2.开启系统裁剪功能  UCrop
     * 3.上传图片到服务器，并保存
     * 4.使用eventBus通知到我的界面更新头像   HeadImageEvent
     */
    public final void openCamera() {
        //调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The first Uri is a file Uri in app-specific storage. On API 24 (N) and later it is
        // turned into a content Uri through FileProvider, because handing a file Uri to another
        // app there throws FileUriExposedException.
        imageUri = createImageUri();
        //Android 7.0以上   使用FileProvider为URI添加临时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile succeeds only if a FileProvider is registered under exactly this
            // authority, the package name followed by ".fileProvider".
            String authority = this.getApplicationInfo().packageName + ".fileProvider";
            File file = new File(imageUri.getPath());
            imageUri = FileProvider.getUriForFile(this, authority, file);
        } else {
            imageUri = createImageUri();
        }
        // 这里，设置存储路径，可以在回调的时候，直接获取。
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 1004 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 1004);
    }

    /**
     * 创建一个图片的URI的地址
     *
     * @return uri
     */
    public final Uri createImageUri() {
        //创建图片保存名称的字符串
        String fileName = String.format("winetalk_%s.jpg", System.currentTimeMillis());

        // Produces a name such as winetalk_1234.jpg for a clock reading of 1234 ms, inside the
        // app's external Pictures directory; two calls in the same millisecond give the same file.
        return Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName));

    }

    /**
     * 使用系统文件(相册)，选择图片
     */
    public final void openGallery() {
        // Opens a picker for openable images; the chosen content Uri comes back in data.getData()
        // under request 1003.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1003);
    }

    /**
     * 裁剪图片
     *
     * @param uri 要裁剪的图片
     */
    public final void cropImage(Uri uri) {
        // Crops into a new file from createImageUri, fixed to a 1:1 ratio and at most 400 by 400
        // pixels; UCrop reports back through onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, createImageUri())
                .withAspectRatio(1, 1)
                .withMaxResultSize(400, 400)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes chain the avatar flow: gallery (1003) and camera (1004) both feed
        // cropImage, and a finished crop goes to handleCropResult. Other non-OK results do
        // nothing; only a UCrop error that carries data shows a toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003:  //从图库选择
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                case 1004:  //拍照
                    // Uses the stored imageUri because the camera was given EXTRA_OUTPUT and
                    // returns no image data.
                    cropImage(imageUri);
                    break;
                case UCrop.REQUEST_CROP:    //裁剪成功
                    handleCropResult(UCrop.getOutput(data));
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {    //裁剪失败
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                ToastUtils.showToast(this, cropError.getMessage());
            }
        }
    }

    /**
     * 裁剪成功的回调
     *
     * @param resultUri 裁剪完毕的URI
     */
    public final void handleCropResult(Uri resultUri) {
        //加载图片
        Glide.with(this).load(resultUri).into(headImageView);
        //拿到裁剪后图片的本地路径
        croppedPath = FileUtils.getPathFromUri(this, resultUri);
        LogUtils.d("mFileCover", croppedPath);
        //上传
        File file = new File(croppedPath);
        // The crop is already shown before this upload finishes; the user_headimg preference
        // changes only when uploadHead gets a "200" reply.
        uploadHead(file);
    }

    /**
     * 显示退出登录确认弹窗
     */
    public final void showLogoutDialog() {
        // Confirming starts logout and closes the dialog at once; the logout result arrives later
        // through the request callback.
        logoutDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setMessage(getString(R.string.confirm_logout))
                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 退出登录
                        logout();
                        logoutDialog.dismiss();
                    }
                })
                .setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        logoutDialog.dismiss();
                    }
                })
                .build();
        if (logoutDialog != null) {
            logoutDialog.show();
        }
    }

    /**
     * 刷新用户信息
     */
    public final void refreshUserInfo() {
        // Reads fresh values from preferences on every call, so changes saved by login or logout
        // show up here. When logged in, the stored avatar URL loads with the default head icon as
        // placeholder; when logged out, the default icon and the app name replace the profile.
        email = (String) PrefUtils.get("email", "");
        username = (String) PrefUtils.get("username", "");
        headImgUrl = (String) PrefUtils.get("user_headimg", "");
        if (isLoggedIn) {
            loginTextView.setText(R.string.logout);
            Glide.with(this).load(headImgUrl).placeholder(R.mipmap.m_icon_head).into(headImageView);
            nicknameView.setText(username);
        } else {
            loginTextView.setText(R.string.login);
            headImageView.setImageResource(R.mipmap.m_icon_head);
            nicknameView.setText(R.string.app_name);
        }
    }

    //----------------------------------网络请求相关----------------------------------//

    /**
     * 处理修改用户名网络请求
     *
     * @param name
     */
    public final void updateName(String name) {
        // The loading dialog is shown before the request and cancelled on every exit: after the
        // response is handled, on a network error, or when building the request throws.
        try {
            //显示对话框
            loadingDialog.show();
            OkHttpUtils
                    .post()
                    .url(ApiConstants.BASE_URL + updateNamePath)
                    .addParams("email", email)
                    .addParams("username", name)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                // ResponseDecoder decodes the body before Gson parses it. A "200"
                                // reply saves and shows the username returned by the server, "201"
                                // shows its error message, and any other code changes nothing; a
                                // parse failure or a missing error_code throws into the catch
                                // below, so the dialog is still cancelled.
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("updateName", s);
                                //fromJson(String json, Class<T> classOfT)从给定的json字符串反序列化为指定类型的对象
                                UpdateNameBean bean = new Gson().fromJson(s, UpdateNameBean.class);
                                if (bean.getError_code().equals("200")) {
                                    UpdateNameBean.DataBean data = bean.getData();
                                    //本地化用户名
                                    PrefUtils.put("username", data.getUsername());
                                    //修改页面的用户名
                                    nicknameView.setText(data.getUsername());
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(MyActivity.this, bean.getError_msg());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("updateName error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(MyActivity.this, R.string.error_net);
                        }
                    });

        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("updateName error == " + e.getMessage());
        }
    }

    /**
     * 处理上传头像网络请求
     *
     * @param file 头像本地缓存文件
     */
    public final void uploadHead(File file) {
        try {
            loadingDialog.show();
            // Sends the cropped file as the multipart field head_img, together with the user's
            // email.
            OkHttpUtils.post()
                    .addFile("head_img", file.getName(), file)  //上传的文件
                    .url(ApiConstants.BASE_URL + uploadHeadPath) //域名
                    .addParams("email", email)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("uploadHead", s);
                                //fromJson(String json, Class<T> classOfT)从给定的json字符串反序列化为指定类型的对象
                                LoginBean bean = new Gson().fromJson(s, LoginBean.class);
                                // On "200" the new avatar URL from the reply is stored under
                                // user_headimg and posted as a HeadImageEvent for subscribers.
                                // Unlike updateName, a failure while decoding or parsing also
                                // shows the network-error toast.
                                if (bean.getError_code().equals("200")) {
                                    //保存图像URL
                                    PrefUtils.put("user_headimg", bean.getData().getHead_img());
                                    EventBus.getDefault().post(new HeadImageEvent(bean.getData().getHead_img()));
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(MyActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(MyActivity.this, R.string.error_net);
                            }
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("uploadHead error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(MyActivity.this, R.string.error_net);
                        }
                    });

        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("uploadHead error == " + e.getMessage());
        }
    }

    /**
     * 处理退出登录的网络请求
     */
    public final void logout() {
        try {
            //显示对话框
            loadingDialog.show();
            // Posts only the email to the logout endpoint; the local session is cleared only when
            // the server answers "200".
            OkHttpUtils
                    .post()
                    .url(ApiConstants.BASE_URL + logoutPath)
                    .addParams("email", email)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = ResponseDecoder.decode(s);  //解密
                                LogUtils.d("logout", s);
                                //fromJson(String json, Class<T> classOfT)从给定的json字符串反序列化为指定类型的对象
                                MsgBean bean = new Gson().fromJson(s, MsgBean.class);
                                // Clears is_login, email and user_headimg but leaves username. The
                                // LoginEvent(false) then reaches this activity's own Event
                                // handler, which sets isLoggedIn to false and redraws the
                                // logged-out profile.
                                if (bean.getError_code().equals("200")) {
                                    //清除登录状态
                                    PrefUtils.put("is_login", false);
                                    PrefUtils.put("email", "");
                                    PrefUtils.put("user_headimg", "");
                                    //发送退出通知
                                    LoginEvent event = new LoginEvent(false);
                                    EventBus.getDefault().post(event);
                                }
                                if (bean.getError_code().equals("201")) {
                                    ToastUtils.showToast(MyActivity.this, bean.getError_msg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("logout error ===== ", String.valueOf(e.getMessage()));
                            loadingDialog.cancel();
                            ToastUtils.showToast(MyActivity.this, R.string.error_net);
                        }
                    });

        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.e("logout error == " + e.getMessage());
        }
    }

    //----------------------------------权限处理相关----------------------------------//

    /**
     * 检查摄像头权限是否开启了
     */
    public final void checkCameraPermission() {
        // If the camera permission is already granted, the camera opens directly; otherwise a
        // request with code 1002 is made and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant opens the camera. On denial, the rationale dialog asks again only when the
        // system says a rationale should be shown; when it returns false, for example after the
        // user chose not to be asked again, nothing more happens.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // Permission Rejects
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.CAMERA)) {

                    // Explain why the camera is needed and ask again.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.perm_camera)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(
                                                    MyActivity.this, new String[]{Manifest.permission.CAMERA},
                                                    1002);
                                        }
                                    })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering LoginEvent to a
        // destroyed activity and from keeping a reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
