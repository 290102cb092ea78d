/*
 * Shows the maps found on local storage in a grid, switching to an empty-state image whenever the
 * list is null or empty. initData loads the list from FileUtils and removes download records that
 * no longer match a local map, and initAdapter binds that list to the grid. EventBus events arrive
 * on the main thread while the fragment is registered, from onStart to onDestroy. They either
 * append a newly downloaded map or reload the whole list from disk. Taps open a detail or upload
 * screen based on download state and ownership, and long presses confirm deleting a map's file and
 * record.
 */
package app.localmap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.raltara.gamemap.R;
import com.raltara.gamemap.base.BaseActivity;
import com.raltara.gamemap.bean.LocalMapBean;
import com.raltara.gamemap.ui.MapDetailActivity;
import com.raltara.gamemap.ui.UploadActivity;

import adapter.MapListAdapter2;

import base.BaseFragment;

import db.DownloadCacheManager;

import event.LocalMapsChangedEvent;
import event.LocalMapsReloadEvent;
import event.LoginEvent;
import event.MapDownloadEvent;
import event.MapDownloadRecord;
import event.MapStateEvent;

import utils.FileUtils;
import utils.LogUtils;
import utils.PrefUtils;
import utils.ToastUtils;

import dialog.ConfirmDialog;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalMapFragment extends BaseFragment {

    public GridView gridView;
    public ImageView iv_empty;
    /**
     * Shared list that the adapter, click handlers and sync all read. Reload events replace it
     * wholesale and download events append to it, and grid positions index straight into it.
     */
    public List<LocalMapBean> localMaps;
    public MapListAdapter2 mapListAdapter;

    //下载记录表操作类
    public DownloadCacheManager downloadCacheManager;
    /**
     * Kept in a field so the dialog's own listeners can cancel it. Each long press builds a new
     * dialog and replaces this reference.
     */
    public ConfirmDialog confirmDialog;
    public boolean mIsLogin;
    /**
     * Account email, compared with a downloaded map's author email to decide whether the map is
     * opened as the user's own.
     */
    public String email;

    //申请存储卡读写请求码
    public int requestCode = 1001;

    @Override
    public int getLayoutId() {
        return R.layout.map_fragment_local;
    }

    @Override
    public void initViews() {
        gridView = (GridView) findView(R.id.grid_view);
        iv_empty = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void setListeners() {
        /**
         * 点击地图条目事件
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because every setData call passes localMaps itself, so grid positions and
                // list indexes stay aligned.
                LocalMapBean localMapBean = localMaps.get(position);
                boolean download = localMapBean.isDownload();
                String mapAuthor = localMapBean.getAuthorEmail();
                // For a downloaded map, map_from is "2" with the zip MD5 when the stored email
                // equals the author's, and "1" otherwise. A null author always gives "1". The
                // (Serializable) cast throws ClassCastException if the list implementation is not
                // serializable.
                if (download){
                    Intent intent = new Intent(activity, MapDetailActivity.class);
                    if (email.equals(mapAuthor)){
                        intent.putExtra("map_from","2");
                        intent.putExtra("map_file_md5", localMapBean.getZipMd5());
                    }else {
                        intent.putExtra("map_from","1");
                    }
                    intent.putExtra("map_id", localMapBean.getMapID());
                    intent.putExtra("scan_info",(Serializable) localMaps);
                    startActivity(intent);
                }else {
                    Intent intent;
                    // A map that is not downloaded and has no map ID opens the upload screen. One
                    // with an ID opens as map_from "2" without checking the email. Both paths pass
                    // map_path.
                    if (TextUtils.isEmpty(localMapBean.getMapID())) {
                        intent = new Intent(activity, UploadActivity.class);
                    } else {
                        intent = new Intent(activity, MapDetailActivity.class);
                        intent.putExtra("map_from","2");
                        intent.putExtra("map_id", localMapBean.getMapID());
                        intent.putExtra("map_file_md5", localMapBean.getZipMd5());
                        intent.putExtra("scan_info",(Serializable) localMaps);
                    }
                    intent.putExtra("map_path",localMapBean.getDownPath());
                    startActivity(intent);
                }
                ((BaseActivity) getActivity()).applyTransition();
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
               showDeleteConfirm(position);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // register is guarded in onStart and unregister only happens here, so repeated starts
        // never register twice, which EventBus rejects with an exception.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 存储卡读写请求回调
     * @param requestCode 请求码
     * @param permissions 请求的权限数组
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results for any request code other than this fragment's own.
        if (requestCode == this.requestCode) {

            // 授权成功
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                FileUtils.refresh();
                // 重新读取本地地图列表并显示
                localMaps = FileUtils.getLocalMaps();
                // Same empty-state rule as initAdapter: a null or zero-size list shows the image
                // and hides the grid.
                if (localMaps == null || localMaps.size() <= 0) {
                    iv_empty.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.INVISIBLE);
                } else {
                    mapListAdapter.setData(localMaps);
                    iv_empty.setVisibility(View.INVISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                }
                // 授权失败
            } else {
                // This is true only after a denial without "don't ask again". When it is false,
                // nothing is shown and the list keeps its previous contents.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 弹窗说明，点击弹窗的确定，请求权限，点击取消什么也不做
                    new AlertDialog.Builder(activity).setMessage(R.string.perm_download)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            LocalMapFragment.this.requestCode);
                                }
                            }).setNegativeButton("Cancel", null).create().show();
                }
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MapDownloadEvent event) {
        LocalMapBean localMapBean = new LocalMapBean();
        localMapBean.setMapID(event.getMapID());
        localMapBean.setMapName(event.getMapName());
        localMapBean.setMapCover(event.getMapCover());
        localMapBean.setIsPublic(event.getIsPublic());
        localMapBean.setDownPath(event.getDownPath());
        localMapBean.setDownload(event.isDownload());
        localMapBean.setZipMd5(event.getZipPwd());
        localMapBean.setAuthorEmail(event.getAuthorEmail());
        if (localMaps == null) {
            localMaps = new ArrayList<>();
        }
        // There is no duplicate check, so a second event for a map already in the list adds a
        // second tile.
        localMaps.add(localMapBean);

        // The grid is shown unconditionally because the list now has at least one entry.
        mapListAdapter.setData(localMaps);
        gridView.setVisibility(View.VISIBLE);
        iv_empty.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times per instance, and registering an already registered
        // subscriber throws in EventBus, hence the check.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 初始化适配器
     */
    @Override
    public void initAdapter() {
        mapListAdapter = new MapListAdapter2(activity);
        gridView.setAdapter(mapListAdapter);
        // Reads whatever localMaps holds at this point. A null or empty list leaves the adapter
        // without data and shows the empty image.
        if (localMaps == null || localMaps.size() <= 0) {
            iv_empty.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        } else {
            iv_empty.setVisibility(View.INVISIBLE);
            mapListAdapter.setData(localMaps);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化地图数据
     */
    @Override
    public void initData() {

        email = (String) PrefUtils.get("email","");

        // The manager must be set before syncLocalMapsToDb, which queries and deletes through it.
        downloadCacheManager = DownloadCacheManager.getInstance().init(activity);
        localMaps = FileUtils.getLocalMaps();
        // Runs after the fresh disk read so records are compared against the current files.
        syncLocalMapsToDb();
    }

    /**
     * 提示删除地图。
     * @param position 地图在列表中的位置。
     */
    public final void showDeleteConfirm(final int position) {
        // The position is captured at long-press time and only read again when the user confirms.
        confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(activity)
                .setMessage(getResources().getString(R.string.confirm_delete))
                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LocalMapBean localMapBean = localMaps.get(position);
                        String mapPath = localMapBean.getDownPath();
                        File mapFile = new File(mapPath);
                        // The list, grid and database record change only if the file deletion
                        // reports success. The dialog closes either way.
                        boolean delete = FileUtils.deleteFile(mapFile);
                        if (delete) {
                            localMaps.remove(position);
                            mapListAdapter.setData(localMaps);
                            // Uses the same "tb_local" table and map-ID key as syncLocalMapsToDb.
                            downloadCacheManager.delete("tb_local", localMapBean.getMapID());
                            // This fragment has no subscriber for LocalMapsReloadEvent, so the
                            // post only reaches other registered subscribers.
                            EventBus.getDefault().post(new LocalMapsReloadEvent());
                        }
                        confirmDialog.cancel();
                    }
                })
                .setOnCancelListener(
                        new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void cancel() {
                                confirmDialog.cancel();
                            }
                        })
                .build();
        confirmDialog.show();
    }

    /**
     * 状态为100时重新读取本地地图列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MapStateEvent event) {
        if (event.getState() == 100) {
            // Unlike the LocalMapsChangedEvent handler, this reload neither prunes database
            // records nor shows a toast.
            localMaps = FileUtils.getLocalMaps();
            if (localMaps != null && localMaps.size() > 0) {
                mapListAdapter.setData(localMaps);
                iv_empty.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                iv_empty.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        // Re-reading the email here lets the ownership check in the click handler follow the newly
        // logged-in account.
        mIsLogin = event.isLoggedIn();
        LogUtils.d("LoginEvent  mIsLogin == "+mIsLogin);
        email = (String) PrefUtils.get("email","");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LocalMapsChangedEvent event) {
        localMaps = FileUtils.getLocalMaps();
        if (localMaps != null && localMaps.size() > 0) {
            mapListAdapter.setData(localMaps);
            iv_empty.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            iv_empty.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
        // Pruning runs after the reload so records are matched against the files just read, and
        // the toast then confirms the refresh.
        syncLocalMapsToDb();
        ToastUtils.showToast(activity,R.string.refresh_ok);
    }

    /**
     * 删除数据库中本地已不存在的地图记录
     */
    public final void syncLocalMapsToDb(){
        // Deletes each record whose map ID matches no local map. This costs records × maps
        // comparisons, and local maps with a null ID never match. With no list, every record goes.
        List<MapDownloadRecord> downloadRecords = downloadCacheManager.queryAll();
        for(int i =0 ;i<downloadRecords.size();i++){
            MapDownloadRecord mapDownloadRecord = downloadRecords.get(i);
            String mapID = mapDownloadRecord.getMapID();
            boolean delete = true;
            for (int j=0;localMaps != null && j<localMaps.size();j++){
                LocalMapBean localMapBean = localMaps.get(j);
                String mID = localMapBean.getMapID();
                // Matching compares IDs by string equality. For example, records A and B against
                // local maps with IDs A and C leave A and delete B.
                if (mapID.equals(mID)){
                    delete = false;
                    break;
                }
            }
            if (delete){
                downloadCacheManager.delete("tb_local",mapID);
            }
        }
    }
}
