/*
 * Shows one map's detail screen. It reads the map id, source and local map list from the launching
 * intent, then loads the detail, comment list and the user's score through POST requests whose
 * paths come from preferences. Taps start, stop or resume an Aria download according to taskState,
 * and the Aria callbacks (reached through the listener proxy) and the restored unfinished tasks
 * keep that state current. EventBus events report login changes, unpack progress and finished
 * unpacks for this map. initViews must bind the views before initData uses them.
 */
package com.raltara.gamemap.ui;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.CommentBean;
import com.raltara.gamemap.bean.CommentListBean;
import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.bean.MapDetailBean;
import com.raltara.gamemap.bean.MsgBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import adapter.CommentAdapter;
import adapter.ImageGridAdapter;

import api.ApiConstants;

import db.DownloadCacheManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.DownloadProgressEvent;
import event.LoginEvent;
import event.MapDownloadEvent;
import event.MapDownloadRecord;

import utils.CipherUtils;
import utils.DeviceInfo;
import utils.FileUtils;
import utils.LogUtils;
import utils.NetworkUtils;
import utils.PrefUtils;
import utils.ResponseDecoder;
import utils.StorageUtils;
import utils.ToastUtils;

import dialog.ConfirmDialog;
import dialog.ScoreDialog;
import dialog.TooManyDialog;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapDetailActivity extends BaseActivity  {

    /**
     * Aria's tasks that are not yet complete, read once in initData to find a stopped download of
     * this map.
     */
    private List<DownloadEntity> unfinishedTasks;

    ImageView rightIcon;

    ImageView coverImage ;

    TextView titleText ;

    TextView downloadNumText ;

    TextView  authorText;

    TextView  uploadTimeText;

    SimpleRatingBar scoreBar ;

    SimpleRatingBar yourScoreBar ;

    TextView    downloadButton ;

    TextView   uploadButton ;

    TextView    mapSizeText ;

    ProgressBar   progressBar ;

    View    lineLeft ;

    View    lineRight ;

    RadioGroup  radioGroup ;

    TextView   descText ;

    GridView   imageGrid ;

    LinearLayout   commentView ;

    EditText commentInput ;

    TextView    publishButton ;

    ListView    commentList ;

    TextView    noCommentText ;

    /**
     * Id of the shown map; it is sent as game_id and compared with cache records and with the map
     * ids of events.
     */
    private String  mapId ;

    /**
     * The value "1" opens the screen in download mode; any other value opens upload mode, with the
     * path and map_file_md5 taken from the intent.
     */
    private String fromSource;

    /**
     * Maps already on the device. A new download is allowed only while there are fewer than 20 of
     * them, and an entry whose id equals mapId marks this map as downloaded.
     */
    private List<LocalMapBean> localMaps ;

    private CommentAdapter  commentAdapter ;

    /**
     * Backing list for commentAdapter; reloadComments replaces its contents and publishComment
     * inserts at the front.
     */
    private List<CommentListBean.DataBean>   commentItems = new ArrayList<>() ;

    /**
     * Store of download records keyed by Aria task id as a string, linking a task back to its map
     * id.
     */
    private DownloadCacheManager   downloadCache ;

    private ScoreDialog scoreDialog ;

    private TooManyDialog    tooManyDialog ;

    private ConfirmDialog notificationDialog ;

    private MapDetailBean.GamedetailsBean mapDetail ;

    /**
     * Stays "0" until loadMapDetail succeeds, so until then the space check in startDownload
     * compares against zero bytes.
     */
    private String  fileSize = "0" ;

    /**
     * Server file name; a new task saves the map under MAP_DIR with this name.
     */
    private String  fileName ;

    /**
     * Local file of the map, taken from the intent, the local map list or a MapDownloadEvent. It
     * becomes the data URI of the play intent and is passed to UploadActivity.
     */
    private String  downloadPath ;

    private String  fileMd5 ;

    /**
     * This field and the three below are request paths read from preferences under ApiConstants
     * keys and appended to BASE_URL.
     */
    private String  detailApi ;

    private String  scoreApi ;

    private String  publishApi ;

    private String  commentListApi ;

    private String  email ;

    private boolean isLogin ;

    /**
     * Request code that onRequestPermissionsResult matches, and that the rationale dialog reuses
     * when it asks again.
     */
    private int permissionRequestCode = 1001;

    /**
     * Aria id of this map's task. It is set on create, when a stopped task is restored, or when a
     * running callback matches a cache record; callbacks for other ids are ignored.
     */
    private long    taskId ;

    /**
     * Picks the action in startDownload: 10001 and 10006 create a task, 10002 and 10003 stop it,
     * and 10004 resumes it. Completion sets 10005, which matches no case.
     */
    private int    taskState = 10001;

    /**
     * Intent action for the play icon; while it is empty the icon stays hidden and tapping it does
     * nothing.
     */
    private String  playAction ;


    @Override
    public int getLayoutId() {
        return R.layout.map_activity_map_detail;
    }

    @Override
    public void initData() {
        mapId = getIntent().getStringExtra("map_id");
        fromSource = getIntent().getStringExtra("map_from");
        // Unchecked cast of the serializable scan_info extra. The extra must be present, because
        // its size is read below and in onViewClick.
        localMaps = (List<LocalMapBean>)getIntent().getSerializableExtra("scan_info");
        isLogin = (boolean)PrefUtils.get("is_login",false);
        email = (String)PrefUtils.get("email","");
        downloadCache = DownloadCacheManager.getInstance().init(this);
        playAction = (String)PrefUtils.get("action_play_game","");

        // map_from must be present, since equals is called on it.
        if(fromSource.equals("1")){
            downloadButton.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
        }else{
            downloadButton.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
            // The path from the intent is replaced below if the map also appears in localMaps.
            downloadPath = getIntent().getStringExtra("map_path");
            fileMd5 = getIntent().getStringExtra("map_file_md5");
        }

        boolean isDownloaded = false ;

        // The first local map with the same id wins: its path replaces any path from the intent,
        // and the button is locked as already downloaded.
        for(int i = 0 ; i < localMaps.size() ; i++){
            LocalMapBean bean = localMaps.get(i) ;
            if(mapId.equals(bean.getMapID())) {
                isDownloaded = true ;
                downloadPath = bean.getDownPath() ;
                break;
            }
        }

        if(isDownloaded){
            downloadButton.setText(R.string.downloaded);
            downloadButton.setEnabled(false);
            downloadButton.setTextColor(getResources().getColor(R.color.gray_999));
            downloadButton.setBackground(getResources().getDrawable(R.drawable.map_shape_stroke_999_15));
            if(!TextUtils.isEmpty(playAction)) rightIcon.setVisibility(View.VISIBLE);
        }

        detailApi = (String)PrefUtils.get(ApiConstants.GAME_DETAILS_KEY,"");
        scoreApi = (String)PrefUtils.get(ApiConstants.GIVE_SCORE_KEY,"");
        publishApi = (String)PrefUtils.get(ApiConstants.COMMENT_KEY,"");
        commentListApi = (String)PrefUtils.get(ApiConstants.COMMENT_LIST_KEY,"");

        // A task is restored only if its cache record names this map and it is stopped. taskState
        // becomes 10004 so the next tap resumes it, and its percent is shown. A running task of
        // this map is picked up later by onDownloadRunning.
        unfinishedTasks = Aria.download(this).getAllNotCompleteTask() ;
        if(unfinishedTasks != null){
            for(int i = 0 ; i < unfinishedTasks.size(); i++ ){
                DownloadEntity task = unfinishedTasks.get(i) ;
                long taskID = task.getId() ;
                MapDownloadRecord record = downloadCache.get(String.valueOf(taskID)) ;
                if(record != null && record.getMapID().equals(mapId)){
                    if(task.getState() == IEntity.STATE_STOP) {
                        taskId = taskID ;
                        taskState = 10004 ;
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(task.getPercent());
                        downloadButton.setText(R.string.download);
                    }
                }
            }
        }

        // Runs last, after the API paths are set; mapDetail, fileSize and fileName stay unset
        // until the reply arrives.
        loadMapDetail();
    }

    @Override
    public void initViews() {
        // Registers with Aria so that the listener proxy forwards task callbacks to this screen.
        Aria.download(this).register();
        rightIcon = findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.mipmap.m_icon_play);
        coverImage = findViewById(R.id.iv_cover);
        titleText = findViewById(R.id.tv_map_title);
        downloadNumText = findViewById(R.id.tv_download_num);
        authorText = findViewById(R.id.tv_author);
        uploadTimeText = findViewById(R.id.tv_upload_time);
        scoreBar = findViewById(R.id.rb_score);
        yourScoreBar = findViewById(R.id.rb_your_score);
        downloadButton = findViewById(R.id.tv_download);
        uploadButton = findViewById(R.id.tv_upload);
        mapSizeText = findViewById(R.id.tv_mapsize);
        progressBar = findViewById(R.id.progressbar);
        lineLeft = findViewById(R.id.line_left);
        lineRight = findViewById(R.id.line_right);
        radioGroup = findViewById(R.id.radio_group);
        descText = findViewById(R.id.tv_desc);
        imageGrid = findViewById(R.id.grid_image);
        commentView = findViewById(R.id.comment_view);
        commentInput = findViewById(R.id.et_comment);
        publishButton = findViewById(R.id.tv_publish);
        commentList = findViewById(R.id.list_comment);
        noCommentText = findViewById(R.id.tv_no_comment);
        commentList.setFocusable(false);
    }

    @Override
    public void setListeners() {
        rightIcon.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        // Each tab shows one of the description, the image grid or the comments and moves the
        // underline to match. Choosing the comments tab fetches the list again every time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_desc){
                    lineLeft.setVisibility(View.GONE);
                    lineRight.setVisibility(View.VISIBLE);
                    descText.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.INVISIBLE);
                    commentView.setVisibility(View.INVISIBLE);
                }else if(checkedId == R.id.rb_img){
                    lineLeft.setVisibility(View.GONE);
                    lineRight.setVisibility(View.GONE);
                    descText.setVisibility(View.INVISIBLE);
                    imageGrid.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.INVISIBLE);
                }else if(checkedId == R.id.rb_comment){
                    lineLeft.setVisibility(View.VISIBLE);
                    lineRight.setVisibility(View.GONE);
                    descText.setVisibility(View.INVISIBLE);
                    imageGrid.setVisibility(View.INVISIBLE);
                    commentView.setVisibility(View.VISIBLE);
                    reloadComments();
                }
            }
        });

        yourScoreBar.setOnClickListener(this);
    }

    @Override
    public void initViewData() {
        commentAdapter = new CommentAdapter(this);
        commentList.setAdapter(commentAdapter);
        LogUtils.i(DeviceInfo.getInfo()+"");
        titleView.setText(R.string.map_detail);
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId() ;
        if(id == R.id.rb_your_score){
            if(isLogin){
                showScoreDialog();
            }else{
                gotoLogin();
            }
        }else if(id == R.id.tv_download){
            // A new download needs fewer than 20 local maps; at 20 or more only the too-many
            // dialog appears. Login is checked next, then a fast-click guard shows a toast and
            // returns.
            if(localMaps.size() < 20) {
                if (isLogin) {
                    if (NetworkUtils.isFastClick()) {
                        ToastUtils.showToast(this, R.string.click_fast);
                        return;
                    }

                    startDownload();
                } else {
                    gotoLogin();
                }
            }else{
                showTooManyDialog();
            }
        }else if(id == R.id.tv_publish){
            // Blank or whitespace-only input is dropped before the login check.
            String commentText = commentInput.getText().toString().trim() ;
            if(TextUtils.isEmpty(commentText)) return ;

            if(isLogin){
                publishComment(commentText);
            }else{
                gotoLogin();
            }
        }else if(id == R.id.tv_upload){
            // Only the map's author, matched by email, may upload again, and the screen closes
            // after UploadActivity starts. Before the detail loads, mapDetail is null and the
            // exception is caught, so the tap does nothing.
            try {
                if(email.equals(mapDetail.getEmail())){
                    Intent intent = new Intent(this, UploadActivity.class);
                    intent.putExtra("map_path",downloadPath);
                    intent.putExtra("map_detail",mapDetail);
                    intent.putExtra("map_file_md5",fileMd5);
                    startActivity(intent);
                    finish();
                }else{
                    ToastUtils.showToast(this,R.string.not_author);
                }
            }catch (Exception e){
                ;
            }
        }else if(id == R.id.iv_right){
            // Starts the configured action with the local path as its data URI; a failure to
            // start, such as no matching handler, is only logged.
            if(!TextUtils.isEmpty(playAction)) {
                try{
                    Intent playMapIntent = new Intent();
                    playMapIntent.setAction(playAction);
                    playMapIntent.setData(Uri.parse(downloadPath));
                    startActivity(playMapIntent);
                }catch (Exception e){
                    LogUtils.i(e.getMessage());
                }
            }
        }
    }

    /**
     * 登录
     */
    private void gotoLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 发布评论
     */
    private void publishComment(String comment){
        // Shows the loading dialog and posts the comment. The dialog closes on every path: a
        // network error, a handled or failed response, or an exception while building the request.
        try {
            loadingDialog.show();
            OkHttpUtils.post().url(ApiConstants.BASE_URL+publishApi)
                    .addParams("game_id", mapId)
                    .addParams("email", email)
                    .addParams("comment",comment)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("publishComment error ",String.valueOf(e.getMessage()));
                    loadingDialog.cancel();
                    ToastUtils.showToast(MapDetailActivity.this,R.string.error_net);
                }

                @Override
                public void onResponse(String response, int id) {
                    try{
                        // The body goes through ResponseDecoder before JSON parsing; a parse
                        // failure or a null field is printed, and the dialog still closes below.
                        String data = ResponseDecoder.decode(response);
                        LogUtils.e("publishComment success ",data);
                        Gson gson = new Gson() ;
                        CommentBean publishResult = gson.fromJson(data,CommentBean.class) ;
                        String result = publishResult.getError_code();
                        // On "200" the returned comment goes to the top of the list without a
                        // reload, the input is cleared and the empty-list text is hidden. On "201"
                        // only the server message is shown.
                        if(result.equals("200")){
                            CommentBean.DataBean commentBean = publishResult.getData() ;
                            CommentListBean.DataBean item = new CommentListBean.DataBean() ;
                            item.setComment(commentBean.getComment());
                            item.setCreate_time(commentBean.getTime());
                            item.setUsername(commentBean.getUser_info().getUsername());
                            item.setHead_img(commentBean.getUser_info().getHead_img()==null ? "" : commentBean.getUser_info().getHead_img());
                            commentItems.add(0,item);
                            commentAdapter.setData(commentItems) ;
                            noCommentText.setVisibility(View.INVISIBLE);
                            ToastUtils.showToast(MapDetailActivity.this,publishResult.getError_msg());
                            commentInput.setText("");
                        }

                        if(result.equals("201")){
                            ToastUtils.showToast(MapDetailActivity.this,publishResult.getError_msg());
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    loadingDialog.cancel();
                }
            });
        }catch (Exception e){
            ToastUtils.showToast(this,R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.i("publishComment error == "+e.getMessage());
        }
    }

    /**
     * 上传评分
     */
    private void submitScore(String score){
        // Posts the chosen score. On "200" the bar locks as an indicator showing that score; "201"
        // or a network error resets it to 0.
        try {
            loadingDialog.show();
            OkHttpUtils.post().url(ApiConstants.BASE_URL+scoreApi)
                    .addParams("game_id", mapId)
                    .addParams("email",email)
                    .addParams("score",score)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("uploadScore error   ",String.valueOf(e.getMessage()));
                    loadingDialog.cancel();
                    yourScoreBar.setRating(0);
                    ToastUtils.showToast(MapDetailActivity.this,R.string.error_net);
                }

                @Override
                public void onResponse(String response, int id) {
                    try{
                        String data = ResponseDecoder.decode(response);
                        LogUtils.e("uploadScore Success",data);
                        Gson gson = new Gson() ;
                        MsgBean result = gson.fromJson(data,MsgBean.class) ;
                        String errCode = result.getError_code();
                        if(errCode.equals("200")){
                            ToastUtils.showToast(MapDetailActivity.this,result.getError_msg());
                            yourScoreBar.setIndicator(true);
                            // score is the dialog's string, already parsed and checked to be above
                            // 0 in showScoreDialog.
                            yourScoreBar.setRating(Float.valueOf(score));
                        }

                        if(errCode.equals("201")){
                            ToastUtils.showToast(MapDetailActivity.this,result.getError_msg());
                            yourScoreBar.setRating(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    loadingDialog.cancel();
                }
            });
        }catch (Exception e){
            ToastUtils.showToast(this,R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.i("uploadScore error == "+e.getMessage());
        }
    }

    /**
     * 最新评论列表
     */
    private void reloadComments(){
        // Fetches this map's full comment list. On "200" commentItems is replaced; an empty list
        // shows noCommentText.
        try {
            loadingDialog.show();
            OkHttpUtils.post().url(ApiConstants.BASE_URL + commentListApi)
                    .addParams("game_id", mapId)
                    .addParams("email", email)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("getCommentList error   ",String.valueOf(e.getMessage()));
                    loadingDialog.cancel();
                    ToastUtils.showToast(MapDetailActivity.this,R.string.error_net);
                }

                @Override
                public void onResponse(String response, int id) {
                    try{
                        String data = ResponseDecoder.decode(response);
                        LogUtils.e("getCommentList Success",data);
                        Gson gson = new Gson() ;
                        CommentListBean commentListBean = gson.fromJson(data,CommentListBean.class) ;
                        String errCode = commentListBean.getError_code();
                        if(errCode.equals("200")){
                            commentItems.clear();
                            commentItems.addAll(commentListBean.getData());
                            if(commentItems.size()>0){
                                commentAdapter.setData(commentItems);
                                noCommentText.setVisibility(View.INVISIBLE);
                            }else {
                                noCommentText.setVisibility(View.VISIBLE);
                            }
                        }
                        if(errCode.equals("201")){
                            ToastUtils.showToast(MapDetailActivity.this,commentListBean.getError_msg());
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    loadingDialog.cancel();
                }
            });
        }catch (Exception e){
            ToastUtils.showToast(this,R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.i("getCommentList error == "+e.getMessage());
        }
    }

    /**
     * 地图详情
     */
    private void loadMapDetail(){
        // Sends game_id with the user's email; the score in the reply fills yourScoreBar, which is
        // why a LoginEvent runs this again.
        try {
            loadingDialog.show();
            OkHttpUtils.post().url(ApiConstants.BASE_URL + detailApi)
                    .addParams("game_id", mapId)
                    .addParams("email", email)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("getMapDetail error === ",String.valueOf(e.getMessage()));
                    loadingDialog.cancel();
                    ToastUtils.showToast(MapDetailActivity.this,R.string.error_net);
                }

                @Override
                public void onResponse(String response, int id) {
                    try{
                        String data = ResponseDecoder.decode(response);
                        LogUtils.e("getMapDetail Success == ",data);
                        Gson gson = new Gson() ;
                        MapDetailBean mapDetailBean = gson.fromJson(data,MapDetailBean.class) ;
                        String result = mapDetailBean.getError_code() ;
                        if(result.equals("200")){

                            mapDetail = mapDetailBean.getGamedetails();
                            Glide.with(MapDetailActivity.this).load(mapDetail.getImg_url()).into(coverImage) ;
                            titleText.setText(mapDetail.getName());

                            // A null grade shows as 0 stars. A grade that is not a number makes
                            // Float.valueOf throw, and the catch below then skips every later
                            // field.
                            scoreBar.setRating(Float.valueOf(mapDetail.getGrade()==null ? "0" : mapDetail.getGrade()));
                            downloadNumText.setText(getString(R.string.downloads)+mapDetail.getDownloads());
                            String author ;
                            // A missing author falls back to the app name.
                            if(mapDetail.getAuthor()==null) author = getString(R.string.app_name) ;
                            else  author = mapDetail.getAuthor() ;
                            authorText.setText(getString(R.string.author)+author);
                            uploadTimeText.setText(getString(R.string.upload_time)+DeviceInfo.formatTime(mapDetail.getCreate_time()));
                            String yourScore = mapDetailBean.getScore() ;
                            // A score of "0" means not yet rated, so the bar stays editable; any
                            // other value locks it as an indicator showing that score.
                            if(!yourScore.equals("0")){
                                yourScoreBar.setIndicator(true);
                                yourScoreBar.setRating(Float.valueOf(yourScore));
                            }
                            // These values feed startDownload: fileSize for the space check and
                            // fileName for the target path. A size that is not a number throws at
                            // Long.valueOf and skips the rest.
                            fileSize = mapDetail.getSize() ;
                            fileName = mapDetail.getName_key() ;
                            mapSizeText.setText(FileUtils.formatSize(Long.valueOf(fileSize)));
                            descText.setText(mapDetail.getDescription());

                            // The images arrive as one comma-separated string; for example
                            // "a.jpg,b.jpg" gives two grid entries.
                            String[] images = mapDetail.getImages().split(",") ;
                            ArrayList<String> imgLists = new ArrayList<>(Arrays.asList(images)) ;
                            ImageGridAdapter gridAdapter = new ImageGridAdapter(MapDetailActivity.this,imgLists);
                            imageGrid.setAdapter(gridAdapter);
                        }
                        if(result.equals("201")){
                            ToastUtils.showToast(MapDetailActivity.this,mapDetailBean.getError_msg());
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    loadingDialog.cancel();
                }
            });
        }catch (Exception e){
            ToastUtils.showToast(this,R.string.error_argument);
            loadingDialog.cancel();
            LogUtils.i("getMapDetail error == "+e.getMessage());
        }
    }

    private void startDownload(){
        // When notifications are off a prompt appears, but the download still goes ahead.
        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showNotificationDialog();
        }

        // Free space must be strictly larger than the file: with 500 bytes free and a 500-byte map
        // the download is refused.
        long mapSize = Long.valueOf(fileSize) ;
        long storageSize = StorageUtils.getAvailableSize() ;
        if(storageSize<=mapSize){
            ToastUtils.showToast(this,R.string.no_enough_space);
            return ;
        }

        String downloadUrl = mapDetail.getDown_url() ;
        // taskState decides the action, so the one button starts, pauses and resumes the download.
        switch (taskState){
            case 10001:
            case 10006:
                // A null name is rejected, as is a name such as "../x" that resolves outside
                // MAP_DIR.
                String mapPath = ApiConstants.MAP_DIR+"/"+fileName ;
                if(fileName == null || !isInsideMapDir(mapPath)){
                    ToastUtils.showToast(this,R.string.error_argument);
                    return ;
                }
                // Aria returns the new task id, which the callbacks later compare with taskId.
                taskId = Aria.download(this)
                        .load(downloadUrl)
                        .setFilePath(mapPath)
                        .ignoreFilePathOccupy()
                        .ignoreCheckPermissions()
                        .create() ;
                // The value from getNo_zuo is encoded by CipherUtils before it is stored in the
                // cache record.
                String key = CipherUtils.encode(
                        mapDetail.getNo_zuo(),
                        "CIPHER_SALT_PLACEHOLDER",
                        "CIPHER_KEY_PLACEHOLDER") ;
                // This row, keyed by taskId, is what lets initData and onDownloadRunning link an
                // Aria task to this map id. The name argument drops the last four characters of
                // fileName, e.g. "map_01.ext" becomes "map_01"; a name shorter than four
                // characters throws.
                downloadCache.insert(
                        "tb_download_cache",
                        mapId,
                        String.valueOf(taskId),
                        mapDetail.getName(),
                        mapDetail.getImg_url(),
                        mapDetail.getGrade(),
                        mapPath,
                        key,
                        fileName.substring(0,fileName.length()-4),
                        mapDetail.getEmail()
                );
                break;

            case 10002:
            case 10003:
                // Started or running: stop the task, which onDownloadStop then turns into 10004.
                Aria.download(this).load(taskId).ignoreCheckPermissions().stop();
                break ;

            case 10004:
                // Stopped: resume the task, which onDownloadResume then turns into 10003.
                Aria.download(this).load(taskId).ignoreCheckPermissions().resume();
                break ;

            // 10005 (complete) and any other value do nothing.
            default:
                break ;
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling such as /maps2/x from matching the base /maps. An IOException counts as
     * outside.
     */
    private boolean isInsideMapDir(String path){
        try {
            String base = new File(ApiConstants.MAP_DIR).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }



    /**
     * Runs on the main thread. It refreshes the login flag and the email from preferences, then
     * reloads the detail so the score for the current account is fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent e){
        isLogin = e.isLoggedIn() ;

        LogUtils.i("LoginEvent  mIsLogin == "+isLogin);
        email = (String)PrefUtils.get("email","");
        loadMapDetail();
    }

    /**
     * Unpacking of this map has finished: store its path, hide the progress bar, lock the button
     * as downloaded and show the play icon if an action is configured. Events for other maps are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MapDownloadEvent e){
        if(e.getMapID().equals(mapId)){
            downloadPath = e.getDownPath();
            progressBar.setVisibility(View.GONE);
            downloadButton.setText(R.string.downloaded);
            downloadButton.setEnabled(false);
            downloadButton.setTextColor(getResources().getColor(R.color.gray_999));
            downloadButton.setBackground(getResources().getDrawable(R.drawable.map_shape_stroke_999_15));
            if(!TextUtils.isEmpty(playAction)) rightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unpack progress for this map reuses the download progress bar and keeps the button disabled
     * while it is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(DownloadProgressEvent e){
        if(e.getMapID().equals(mapId)){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(e.getProgress());
            downloadButton.setText(R.string.unpacking_file);
            downloadButton.setEnabled(false);
        }
    }

    /**
     * A score of 0 is refused with a toast, and the dialog closes either way. Cancelling also
     * resets the bar to 0. A score string that is not a number makes Float.valueOf throw.
     */
    private void showScoreDialog() {
        scoreDialog = new ScoreDialog.ScoreDialogBuilder(this)
                .setTitle(getString(R.string.give_score))
                .setOnConfirmListener(new ScoreDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String score) {
                        if(Float.valueOf(score) > 0) {
                            submitScore(score) ;
                        }else {
                            ToastUtils.showToast(MapDetailActivity.this, R.string.score_0);
                        }
                        scoreDialog.cancel();
                    }
                })
                .setOnCancelListener(new ScoreDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        scoreDialog.cancel();
                        yourScoreBar.setRating(0);
                    }
                })
                .build();
        scoreDialog.show();
    }

    /**
     * Shown from onViewClick when 20 or more maps are already local.
     */
    private void showTooManyDialog(){
        tooManyDialog = new TooManyDialog.TooManyDialogBuilder(this)
                .setTitle(getString(R.string.too_many))
                .setMessage(getString(R.string.too_many_desc))
                .setOnConfirmListener(new TooManyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                })
                .build();
        tooManyDialog.show();
    }

    /**
     * Opens the system notification settings for this app. API 26 and above pass the package
     * extra, API 21 to 25 pass the package and uid extras, and older versions open the app details
     * page. The NEW_TASK flag starts the settings screen as its own task.
     */
    private void showNotificationDialog() {
        notificationDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setMessage(getResources().getString(R.string.notification_tips))
                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent localIntent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            localIntent.putExtra("app_package", getPackageName());
                            localIntent.putExtra("app_uid", getApplicationInfo().uid);
                        } else {
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        }
                        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                        notificationDialog.cancel();
                    }

                })
                .setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        notificationDialog.cancel();
                    }
                })
                .build();
        notificationDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back, and EventBus throws when a subscriber that
        // is already registered registers again, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){//加上判断
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching a destroyed screen.
        if(EventBus.getDefault().isRegistered(this)){//加上判断
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

    }

    /**
     * Reached from the proxy's onPre; it changes no state.
     */
    public void onDownloadPre(DownloadTask task) {

    }

    /**
     * Aria hands every task's callbacks to each registered screen; those of another map's task
     * are ignored, as onDownloadRunning ignores them.
     */
    public void onDownloadStart(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        LogUtils.i("onTaskStart");
        // Started: a tap on the button now stops the task.
        taskState = 10002 ;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onDownloadWait(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        // The task is queued behind others. mapDetail must already be loaded, because its name
        // builds the toast.
        ToastUtils.showToast(this,mapDetail.getName() + getString(R.string.join_queue));
    }

    /**
     * Unlike the other callbacks, this one matches by cache record instead of taskId. A task of
     * this map created before the screen opened is therefore adopted: taskId takes its id, and
     * later callbacks for it pass the id check.
     */
    public void onDownloadRunning(DownloadTask task) {
        long taskID = task.getEntity().getId();

        MapDownloadRecord record = downloadCache.get(String.valueOf(taskID));
        if(record != null && record.getMapID().equals(mapId)){
            taskId = taskID ;
            LogUtils.e("onTaskRunning","mapID == "+mapId+"  TaskID ==" + task.getEntity().getId() + "  Progress == " + task.getPercent());
            taskState = 10003 ;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(task.getEntity().getPercent());
            downloadButton.setText(R.string.downloading);
        }

    }

    public void onDownloadResume(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        // Resumed: the state returns to running, so the next tap stops the task.
        taskState = 10003;
        LogUtils.i("onTaskResume");
    }

    public void onDownloadStop(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        // Stopped: 10004 makes the next tap resume. The progress bar stays visible at its last
        // percent.
        taskState = 10004 ;
        downloadButton.setText(R.string.download);
    }

    public void onDownloadCancel(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        // Cancelled: back to 10001, so the next tap creates a new task.
        taskState = 10001 ;
        progressBar.setVisibility(View.GONE);
    }

    public void onDownloadFail(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        // Failed: 10006 is handled like 10001, so the next tap creates a new task at the same
        // path.
        taskState = 10006 ;
        progressBar.setVisibility(View.GONE);
    }

    public void onDownloadComplete(DownloadTask task) {
        if (task.getEntity().getId() != taskId) return;
        // Complete: 10005 matches no case in startDownload. Relabelling the button as downloaded
        // happens in the MapDownloadEvent handler.
        taskState = 10005;
        downloadButton.setEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.initDirs() ;
                startDownload() ;
            } else {
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.perm_download)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(MapDetailActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                }
            }
        }
    }

}
