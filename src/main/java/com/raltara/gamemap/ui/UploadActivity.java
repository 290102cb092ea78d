/*
 * Collects a map's name, description, visibility, category, a cover image and up to three
 * screenshots, then zips the map at mapPath and posts it with those fields as a multipart form.
 * The image path runs from the popup menu to the camera (after the permission check) or the
 * gallery, then through UCrop, and on to handleImageResult, which fills coverPath or pickedImages.
 * Submit validates the inputs and calls MapPackager.pack with the handler. On PACK_DONE the
 * handler runs prepareUpload, shows the UploadTaskManager task, then calls uploadNew, or
 * uploadUpdate when a MapDetailBean came in the intent. A MapStateEvent for this mapPath drives
 * the progress bar and closes the screen when it reaches 100.
 */
package com.raltara.gamemap.ui;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.MapDetailBean;
import com.raltara.gamemap.bean.MapTypeBean;
import com.raltara.gamemap.bean.UploadBean;
import com.yalantis.ucrop.UCrop;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.MapTypeAdapter;
import adapter.PickedImageAdapter;

import api.ApiConstants;

import androidx.core.content.ContextCompat;

import task.UploadTaskManager;

import event.LoginEvent;
import event.MapStateEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import utils.AppConfig;
import utils.DeviceInfo;
import utils.FileUtils;
import utils.LogUtils;
import utils.MapPackager;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.ToastUtils;

import dialog.PopupMenu;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadActivity extends BaseActivity {
    private EditText nameInput, descInput;
    private RadioGroup uploadRadioGroup;
    private RadioButton publicRadio, privateRadio;
    private ProgressBar uploadProgress, packProgress;
    private GridView typeGrid, imageGrid;
    private ImageView coverView, uploadButton;
    private TextView submitButton;
    private Uri cameraUri;
    /**
     * visibility is "1" for public and "0" for private, set by the radio group; prepareUpload
     * copies it into isOpen, which is sent as is_open. categoryId is sent as cate_id.
     */
    private String visibility, mapPath, descText, uploadPath, updatePath, categoryId, email;
    private File placeholderFile, packedFile, coverFile;
    /**
     * Holds http URLs of screenshots already on the server (update mode) and URI strings of newly
     * cropped images; prepareUpload sorts them by the "http" prefix. onViewClick stops new picks
     * once it holds three entries.
     */
    private ArrayList<String> pickedImages = new ArrayList<>();
    /**
     * An empty coverPath means no new cover was picked; prepareUpload then sends the placeholder
     * file under an empty name.
     */
    private String coverPath = "", mapName, coverName, zipName, encodedFileName, zipBasePath, isOpen, noZuo = "";
    /**
     * Decides both the crop aspect ratio and whether the crop result goes to the cover or to the
     * screenshot list.
     */
    private boolean pickingCover = true;
    /**
     * Comma-joined local file paths and server URLs, built by appending in prepareUpload.
     */
    private String localImages = "";
    private String remoteImages = "";
    private boolean loggedIn, progressSeen = false;
    private MapTypeAdapter typeAdapter;
    private PickedImageAdapter imageAdapter;
    private List<MapTypeBean.DataBean> mapTypes;
    private PopupMenu popupMenu;
    private LinearLayout rootView;
    /**
     * A random id from 0 to 9999, drawn for each upload; it names the task in UploadTaskManager
     * and is carried in the MapStateEvent.
     */
    private int taskId;
    /**
     * Non-null only when the intent carries map_detail; this switches the screen to update mode.
     */
    private MapDetailBean.GamedetailsBean mapDetail;
    /**
     * Hash of the map as last uploaded, read from the intent; prepareUpload compares it with the
     * new zip.
     */
    private String fileMd5;
    private MapPackager packager;
    private UploadTaskManager taskManager;
    /**
     * Screenshot parts keyed by file name, so two files with the same name end up as one part.
     */
    private Map<String, File> files;

    @Override
    public int getLayoutId() {
        return R.layout.map_activity_upload;
    }

    @Override
    public void initTitle() {
        titleView.setText(R.string.upload);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MapStateEvent event) {
        String path = event.getMapPath();
        int progress = event.getState();
        if (path.equals(mapPath)) {
            progressSeen = true;
            LogUtils.d("MapUploadEvent", event.getMapName() + " == " + progress);
            uploadProgress.setVisibility(View.VISIBLE);
            uploadProgress.setProgress(progress);
            submitButton.setText(R.string.uploading);
            if (progress == 100) {
                uploadProgress.setVisibility(View.GONE);
                finish();
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cover) {
            pickingCover = true;
            showPopupMenu();
        } else if (id == R.id.iv_upload) {
            if (pickedImages.size() < 3) {
                pickingCover = false;
                showPopupMenu();
            } else {
                ToastUtils.showToast(this, R.string.max_pics);
            }
        } else if (id == R.id.tv_upload) {
            if (loggedIn) {
                if (validateInputs()) {
                    // In update mode the image check is skipped: the cover and screenshots already
                    // on the server stand in for new picks.
                    if (mapDetail == null && !validateImages()) {
                        return;
                    }
                    // handler was created on the main thread, so its messages, including PACK_DONE
                    // which reads packedFile in prepareUpload, run only after this click handler
                    // returns and packedFile has been assigned.
                    packedFile = packager.pack(mapPath, noZuo, handler);
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    /**
     * New maps need both a cover and at least one screenshot.
     */
    private boolean validateImages() {
        if (TextUtils.isEmpty(coverPath)) {
            ToastUtils.showToast(this, R.string.set_cover);
            return false;
        }
        if (pickedImages.size() == 0) {
            ToastUtils.showToast(this, R.string.set_images);
            return false;
        }
        return true;
    }

    private boolean validateInputs() {
        // Trimmed text is stored in fields as a side effect, because both upload methods read
        // mapName and descText later.
        mapName = nameInput.getText().toString().trim();
        descText = descInput.getText().toString().trim();
        if (TextUtils.isEmpty(mapName)) {
            ToastUtils.showToast(this, R.string.enter_map_name);
            return false;
        }
        if (TextUtils.isEmpty(descText)) {
            ToastUtils.showToast(this, R.string.enter_map_desc);
            return false;
        }
        // The category needs no check here, since initData always preselects the first one.
        if (!publicRadio.isChecked() && !privateRadio.isChecked()) {
            ToastUtils.showToast(this, R.string.enetr_check);
            return false;
        }
        return true;
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // Request code 1002 is matched in onRequestPermissionsResult, which opens the camera
            // once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1002);
        }
    }

    @Override
    public void setListeners() {
        uploadRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These strings are the server's is_open values, so changing them changes what the
                // server receives.
                if (checkedId == R.id.rb_public) {
                    visibility = "1";
                } else if (checkedId == R.id.rb_private) {
                    visibility = "0";
                }
            }
        });
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelected(position);
                // mapTypes is the list after initData removed its first entry, the same list given
                // to the adapter, so grid positions line up with it.
                MapTypeBean.DataBean dataBean = mapTypes.get(position);
                categoryId = dataBean.getId();
            }
        });
        coverView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void startCrop(Uri uri) {
        // Covers are cropped portrait at 9:16 and screenshots landscape at 16:9. Both are capped
        // at 600×600 output and written to a fresh file. The result returns with
        // UCrop.REQUEST_CROP.
        if (pickingCover) {
            UCrop.of(uri, createImageUri())
                    .withAspectRatio(9, 16)
                    .withMaxResultSize(600, 600)
                    .start(this);
        } else {
            UCrop.of(uri, createImageUri())
                    .withAspectRatio(16, 9)
                    .withMaxResultSize(600, 600)
                    .start(this);
        }
    }

    @Override
    public void initViews() {
        rootView = findViewById(R.id.root_view);
        nameInput = findViewById(R.id.et_map_name);
        descInput = findViewById(R.id.et_map_desc);
        uploadRadioGroup = findViewById(R.id.radio_upload);
        typeGrid = findViewById(R.id.grid_type);
        coverView = findViewById(R.id.iv_cover);
        uploadButton = findViewById(R.id.iv_upload);
        imageGrid = findViewById(R.id.grid_image);
        submitButton = findViewById(R.id.tv_upload);
        publicRadio = findViewById(R.id.rb_public);
        privateRadio = findViewById(R.id.rb_private);
        uploadProgress = findViewById(R.id.progress_upload);
        packProgress = findViewById(R.id.progress_packzip);
    }

    private Uri createImageUri() {
        // The timestamp in the name gives each capture or crop its own file in the app's external
        // pictures directory.
        String filename = String.format("winetalk_%s.jpg", System.currentTimeMillis());
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
        return Uri.fromFile(file);
    }

    // Returns false when the packed map is too big to be uploaded.
    private boolean prepareUpload() {
        // Each packing round gets a new task manager and task id, which the handler shows before
        // the request starts.
        taskManager = new UploadTaskManager();
        taskId = new Random().nextInt(10000);
        // For a zip at /sdcard/maps/foo.zip this gives zipName "foo" and zipBasePath
        // "/sdcard/maps/foo".
        zipName = packedFile.getName().replace(".zip", "");
        zipBasePath = packedFile.getAbsolutePath().replace(".zip", "");
        isOpen = visibility;
        files = new HashMap<>();
        for (int i = 0; i < pickedImages.size(); i++) {
            String path = pickedImages.get(i);
            // Entries with the "http" prefix are already on the server and go out as images_old.
            // Other entries are URIs, resolved to file paths here. For example, one server URL
            // plus one content URI yield a single URL in remoteImages and a single path in
            // localImages.
            if (path.startsWith("http")) {
                if (TextUtils.isEmpty(remoteImages)) {
                    remoteImages += path;
                } else {
                    remoteImages = remoteImages + ',' + path;
                }
            } else {
                if (TextUtils.isEmpty(localImages)) {
                    localImages += FileUtils.getPathFromUri(this, Uri.parse(path));
                } else {
                    localImages = localImages + ',' + FileUtils.getPathFromUri(this, Uri.parse(path));
                }
            }
        }
        // The URL-encoded name becomes the multipart filename. If encoding throws, the raw name is
        // kept.
        encodedFileName = packedFile.getName();
        try {
            encodedFileName = URLEncoder.encode(encodedFileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An unchanged map file is not sent again when updating.
        if (mapDetail != null) {
            // The MD5 is taken as 32 hex characters. On a match, the placeholder and an empty name
            // replace the zip part.
            String curMd5 = FileUtils.getFileMd5(packedFile, 32);
            if (curMd5.equals(fileMd5)) {
                packedFile = placeholderFile;
                encodedFileName = "";
            }
        }
        // The limit is 100 MiB (104,857,600 bytes). The check runs after the MD5 swap, so an
        // unchanged map in update mode is measured as the placeholder.
        if (packedFile.length() > 1024 * 1024 * 100) {
            ToastUtils.showToast(this, R.string.too_big);
            return false;
        }
        if (!TextUtils.isEmpty(coverPath)) {
            coverFile = new File(coverPath);
            coverName = coverFile.getName();
        } else {
            coverFile = placeholderFile;
            coverName = "";
        }
        // With no local screenshots, the placeholder is put in so the images[] part still has a
        // file.
        if (!TextUtils.isEmpty(localImages)) {
            String[] images = localImages.split(",");
            for (int i = 0; i < images.length; i++) {
                File file = new File(images[i]);
                files.put(file.getName(), file);
            }
        } else {
            files.put(placeholderFile.getName(), placeholderFile);
        }
        return true;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1003 is handled in onActivityResult, which sends the picked URI to the
        // cropper.
        startActivityForResult(intent, 1003);
    }

    private void openCamera() {
        // The photo is written to cameraUri through EXTRA_OUTPUT, so the camera returns no data.
        // The URI is therefore kept in a field for the 1004 result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = createImageUri();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, a file: URI passed to another app throws, so a FileProvider content
            // URI with authority packageName + ".fileProvider" is used. Below N, a new timestamped
            // file URI is made instead.
            cameraUri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileProvider", new File(cameraUri.getPath()));
        } else {
            cameraUri = createImageUri();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1004:
                    startCrop(cameraUri);
                    break;
                case 1003:
                    startCrop(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    handleImageResult(UCrop.getOutput(data));
                    break;
                case UCrop.RESULT_ERROR:
                    Throwable cropError = UCrop.getError(data);
                    ToastUtils.showToast(this, cropError.getMessage());
                    break;
                default:
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {    //裁剪失败
            ToastUtils.showToast(this, UCrop.getError(data).getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // This unregister pairs with the register in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Dropping pending pack messages keeps a late PACK_DONE from starting an upload after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            taskManager.cancel(taskId);
        } catch (Exception e) {
            // taskManager only exists once packing has completed
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.perm_camera)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.CAMERA}, 1002);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void handleImageResult(Uri uri) {
        // The cover path is resolved now. Screenshots are kept as URI strings and resolved later
        // in prepareUpload.
        if (pickingCover) {
            coverView.setImageURI(uri);
            coverPath = FileUtils.getPathFromUri(this, uri);
        } else {
            pickedImages.add(uri.toString());
            imageAdapter.setData(pickedImages);
        }
    }

    private void showPopupMenu() {
        // Menu index 0 means the camera and index 1 the gallery.
        popupMenu = new PopupMenu.PopupMenuBuilder(this)
                .setListener(new PopupMenu.OnPopupItemSelectListener() {
                    @Override
                    public void onItemSelect(int index) {
                        switch (index) {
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
        popupMenu.show(rootView);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to half alpha while the menu is shown, and the dismiss listener
        // restores full alpha.
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    private void uploadUpdate() {
        try {
            // The update form adds game_id and images_old to the fields that uploadNew sends. The
            // file and image parts may be the placeholder when nothing changed.
            PostFormBuilder builder = OkHttpUtils.post()
                    .addFile("file", encodedFileName, packedFile)
                    .addFile("image", coverName, coverFile)
                    .files("images[]", files)
                    .url(ApiConstants.BASE_URL + updatePath)
                    .addParams("game_id", mapDetail.getId())
                    .addParams("name", mapName)
                    .addParams("desc", descText)
                    .addParams("cate_id", String.valueOf(categoryId))
                    .addParams("email", email)
                    .addParams("is_open", isOpen)
                    .addParams("no_zuo", noZuo)
                    .addParams("images_old", remoteImages);
            builder.build().execute(new StringCallback() {
                private long lastProgressTime = System.currentTimeMillis();

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure ends the task and re-enables submit so the user can try
                    // again.
                    LogUtils.d("UPDATE_MAP " + " error = ", e.getMessage());
                    taskManager.cancel(taskId);
                    ToastUtils.showToast(UploadActivity.this, R.string.error_net);
                    submitButton.setEnabled(true);
                }

                @Override
                public void onResponse(String response, int id) {
                    // As for a new map, the task ends on every response.
                    taskManager.cancel(taskId);
                    try {
                        String json = ResponseDecoder.decode(response);
                        LogUtils.d("UPDATE_MAP " + " success = ", json);
                        Gson gson = new Gson();
                        UploadBean bean = gson.fromJson(json, UploadBean.class);
                        String error_code = bean.getError_code();
                        // "200" means success; "201", or any other code, a refusal with a
                        // server message. Parse failures show error_net.
                        if (error_code.equals("200")) {
                            // On success no local state is saved and nothing is cleaned up. Only
                            // the event is posted, with progress 100.
                            UploadBean.DataBean dataBean = bean.getData();
                            LogUtils.d("UPDATE_MAP success");
                            MapStateEvent mapStateEvent = new MapStateEvent(taskId, String.valueOf(dataBean.getId()), zipName, mapName,
                                    100, zipBasePath, dataBean.getImg_url(), isOpen, FileUtils.getFileMd5(new File(zipBasePath + ".zip"), 32), DeviceInfo.getDeviceId(), email);
                            EventBus.getDefault().post(mapStateEvent);
                        } else {
                            ToastUtils.showToast(UploadActivity.this, bean.getError_msg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(UploadActivity.this, R.string.error_net);
                    }
                    // Submit is re-enabled after any response, including a refusal.
                    submitButton.setEnabled(true);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // The callback reports a fraction from 0 to 1, so 0.42 becomes 42.
                    progress = progress * 100;
                    long currTime = System.currentTimeMillis();
                    uploadProgress.setVisibility(View.VISIBLE);
                    // Progress is passed on at most once a second
                    if (currTime - lastProgressTime >= 1000) {
                        LogUtils.d("UPLOAD_MAP " + " " + progress);
                        taskManager.updateProgress(taskId, (int) progress);
                        uploadProgress.setProgress((int) progress);
                        lastProgressTime = currTime;
                    }
                    // The button text changes on every callback; only the task and bar updates are
                    // throttled.
                    submitButton.setText(R.string.uploading);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            LogUtils.d("UPDATE_MAP" + " error == " + e.getMessage());
        }
    }

    private void uploadNew() {
        try {
            // The new-map form has no game_id or images_old; packedFile here is always the real
            // zip, because the MD5 swap happens only in update mode.
            PostFormBuilder builder = OkHttpUtils.post()
                    .addFile("file", encodedFileName, packedFile)
                    .addFile("image", coverName, coverFile)
                    .files("images[]", files)
                    .url(ApiConstants.BASE_URL + uploadPath)
                    .addParams("name", mapName)
                    .addParams("desc", descText)
                    .addParams("cate_id", String.valueOf(categoryId))
                    .addParams("email", email)
                    .addParams("is_open", isOpen)
                    .addParams("no_zuo", noZuo);
            builder.build().execute(new StringCallback() {
                // lastProgressTime starts at creation time, so the first throttled update comes no
                // sooner than one second after the request starts.
                private long lastProgressTime = System.currentTimeMillis();

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.d("UPLOAD_MAP " + " error = ", e.getMessage());
                    taskManager.cancel(taskId);
                    ToastUtils.showToast(UploadActivity.this, R.string.error_net);
                    submitButton.setEnabled(true);
                }

                @Override
                public void onResponse(String response, int id) {
                    taskManager.cancel(taskId);
                    try {
                        String json = ResponseDecoder.decode(response);
                        LogUtils.d("UPLOAD_MAP " + " success = ", json);
                        Gson gson = new Gson();
                        UploadBean bean = gson.fromJson(json, UploadBean.class);
                        String error_code = bean.getError_code();
                        // On "200", the state is saved and the zip is deleted before the event is
                        // posted and the screen closes. cleanupZip uses the event's map path plus
                        // ".zip".
                        if (error_code.equals("200")) {
                            UploadBean.DataBean dataBean = bean.getData();
                            LogUtils.d("UPLOAD_MAP success");
                            MapStateEvent mapStateEvent = new MapStateEvent(taskId, String.valueOf(dataBean.getId()), zipName, mapName,
                                    100, zipBasePath, dataBean.getImg_url(), isOpen, FileUtils.getFileMd5(packedFile, 32), DeviceInfo.getDeviceId(), email);
                            FileUtils.saveMapState(mapStateEvent);
                            FileUtils.cleanupZip(mapStateEvent.getMapPath() + ".zip", UploadActivity.this);
                            EventBus.getDefault().post(mapStateEvent);
                            uploadProgress.setVisibility(View.GONE);
                            finish();
                        }
                        // Only "201" shows the server message. Any other code just re-enables
                        // submit.
                        if (error_code.equals("201")) {
                            ToastUtils.showToast(UploadActivity.this, bean.getError_msg());
                        }
                    } catch (Exception e) {
                        // A failure to decode or parse the response, including a missing error
                        // code, lands here and shows error_net.
                        e.printStackTrace();
                        ToastUtils.showToast(UploadActivity.this, R.string.error_net);
                    }
                    submitButton.setEnabled(true);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    progress = progress * 100;
                    long currTime = System.currentTimeMillis();
                    uploadProgress.setVisibility(View.VISIBLE);
                    // Progress is passed on at most once a second
                    if (currTime - lastProgressTime >= 1000) {
                        LogUtils.d("UPLOAD_MAP " + " " + progress);
                        taskManager.updateProgress(taskId, (int) progress);
                        uploadProgress.setProgress((int) progress);
                        lastProgressTime = currTime;
                    }
                    submitButton.setText(R.string.uploading);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.error_argument);
            LogUtils.d("UPLOAD_MAP" + " error == " + e.getMessage());
        }
    }

    @Override
    public void initData() {
        // The map_path extra identifies the map to pack and filters both pack progress and
        // MapStateEvents.
        mapPath = getIntent().getStringExtra("map_path");
        mapTypes = PrefUtils.getList("map_type_list", MapTypeBean.DataBean.class);
        // The stored list's first entry is dropped, and the new first entry becomes the default
        // category, preselected in the grid.
        mapTypes.remove(0);
        categoryId = mapTypes.get(0).getId();
        typeAdapter = new MapTypeAdapter(this);
        typeGrid.setAdapter(typeAdapter);
        typeAdapter.setData(mapTypes);
        typeAdapter.setSelected(0);
        // loggedIn and email are refreshed later by the LoginEvent subscriber.
        loggedIn = (boolean) PrefUtils.get("is_login", false);
        email = (String) PrefUtils.get("email", "");
        imageAdapter = new PickedImageAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        mapDetail = (MapDetailBean.GamedetailsBean) getIntent().getSerializableExtra("map_detail");
        if (mapDetail != null) {
            // map_file_md5 is read only in update mode, where prepareUpload compares it against
            // the new zip.
            fileMd5 = getIntent().getStringExtra("map_file_md5");
            nameInput.setText(mapDetail.getName());
            descInput.setText(mapDetail.getDescription());
            // Selects the category matching the map's category_id. Without a match, the first
            // category stays selected.
            for (int i = 0; i < mapTypes.size(); i++) {
                String id = mapTypes.get(i).getId();
                if (id.equals(mapDetail.getCategory_id())) {
                    typeAdapter.setSelected(i);
                    categoryId = id;
                    break;
                }
            }
            Glide.with(this)
                    .load(mapDetail.getImg_url())
                    .into(coverView);
            // Existing screenshots arrive as one comma-joined string of URLs. Each kept entry is
            // sent back in images_old.
            String images = mapDetail.getImages();
            String[] split = images.split(",");
            for (int i = 0; i < split.length; i++) {
                pickedImages.add(split[i]);
            }
            imageAdapter.setData(pickedImages);
        }
        imageAdapter.setOnDeleteClickListener(new PickedImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDeleteClick(int position, View v, String path) {
                // Removing by position keeps pickedImages in step with the adapter, which gets the
                // same list again.
                pickedImages.remove(position);
                imageAdapter.setData(pickedImages);
            }
        });
        packager = new MapPackager();
        // The placeholder fills any form part that has no real file to send.
        placeholderFile = FileUtils.createPlaceholderFile();
        // Both endpoint paths come from preferences and are appended to ApiConstants.BASE_URL at
        // upload time.
        uploadPath = (String) PrefUtils.get(ApiConstants.UPLOAD_GAME_KEY, "");
        updatePath = (String) PrefUtils.get(ApiConstants.UPDATE_GAME_KEY, "");
        noZuo = AppConfig.getInstance().getNoZuo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        // Lets a login made in LoginActivity take effect when the user comes back, without
        // reopening this screen.
        loggedIn = event.isLoggedIn();
        email = (String) PrefUtils.get("email", "");
    }

    // Receives the state of the map packing started by MapPackager
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MapPackager.PACK_START:
                    // Submit stays disabled through packing and uploading. It comes back on a pack
                    // error, an oversized map, or any upload response or error.
                    submitButton.setEnabled(false);
                    LogUtils.d("PACK_ZIP", "PACK_ZIP_START");
                    break;
                case MapPackager.PACK_PROGRESS:
                    Bundle bundle = msg.getData();
                    String path = bundle.getString("PACK_ZIP_PATH");
                    // Progress from other maps being packed is ignored.
                    if (path.equals(mapPath)) {
                        int percent = bundle.getInt("PACK_ZIP_PERCENT");
                        LogUtils.d("PACK_ZIP_HANDLING", "progress == " + percent);
                        packProgress.setVisibility(View.VISIBLE);
                        packProgress.setProgress(percent);
                        submitButton.setText(R.string.compress_file);
                    }
                    break;
                case MapPackager.PACK_DONE:
                    LogUtils.d("PACK_ZIP", "PACK_ZIP_COMPLETED");
                    packProgress.setVisibility(View.GONE);
                    // When prepareUpload refuses, submit is re-enabled and no request is made.
                    if (!prepareUpload()) {
                        submitButton.setEnabled(true);
                        break;
                    }
                    // The task is shown before the request so that inProgress has a task id to
                    // update.
                    taskManager.show(UploadActivity.this, taskId, mapName);
                    if (mapDetail != null)
                        uploadUpdate();
                    else
                        uploadNew();
                    break;
                case MapPackager.PACK_ERROR:
                    String error = msg.getData().getString("PACK_ZIP_ERROR");
                    ToastUtils.showToast(UploadActivity.this, error);
                    LogUtils.d("PACK_ZIP", error);
                    submitButton.setEnabled(true);
                    break;
            }
        }
    };
}
