/*
 * Builds each screen in onCreate after setting its layout: the title bar's tv_title is kept in
 * titleView, and an iv_left view, when present, finishes the activity. The loading dialog is
 * created before initViews, so every hook may use it.
 */
package com.raltara.gamemap.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.raltara.gamemap.R;

import dialog.LoadingDialog;

/**
 * Base of the app's screens. onCreate sets the layout and runs the hooks in a fixed order:
 * setSavedState, initViews, initTitleBar, initTitle, setListeners, initViewData, initData,
 * updateSpaceInfo. Clicks on views given this as listener reach onViewClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Holds the runtime subclass's simple name, so each screen logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /** The title bar's tv_title, when the layout has one. */
    protected TextView titleView;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Receives the bundle right after the layout is set and before the other hooks, so they
        // can use whatever it restores.
        setSavedState(savedInstanceState);
        // findViewById returns null on layouts without tv_title, so titleView may be null.
        titleView = findViewById(R.id.tv_title);
        View back = findViewById(R.id.iv_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        loadingDialog = new LoadingDialog(this);
        initViews();
        initTitleBar();
        initTitle();
        setListeners();
        initViewData();
        initData();
        updateSpaceInfo();
    }

    public abstract int getLayoutId();

    public void setSavedState(Bundle savedInstanceState) {
    }

    public void initViews() {
    }

    public void initTitleBar() {
    }

    public void initTitle() {
    }

    public void setListeners() {
    }

    public void initViewData() {
    }

    public void initData() {
    }

    public void updateSpaceInfo() {
    }

    public void onViewClick(View v) {
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * Called right after starting another activity: its opening animation.
     */
    public void applyTransition() {
        // Both directions use the platform's fade animations.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
