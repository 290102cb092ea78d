/*
 * Inflates the page's layout in onCreateView. Once the view exists, it sets activity and a new
 * loading dialog before running the subclass hooks, so every hook may use both. Subclasses pass
 * this as the click listener and handle clicks in onViewClick; findView looks inside the inflated
 * root.
 */
package base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dialog.LoadingDialog;

/**
 * Base of the main screen's pages. Once the view exists the hooks run in this order:
 * initViews, setListeners, initData, initAdapter.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected FragmentActivity activity;
    protected LoadingDialog loadingDialog;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity and loadingDialog stay null until this point, so fragment code must not use
        // them before onViewCreated.
        activity = getActivity();
        loadingDialog = new LoadingDialog(activity);
        initViews();
        setListeners();
        initData();
        initAdapter();
    }

    public abstract int getLayoutId();

    public void initViews() {
    }

    public void setListeners() {
    }

    public void initData() {
    }

    public void initAdapter() {
    }

    public void onViewClick(View v) {
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public View findView(int id) {
        // Works only after onCreateView; before that rootView is null and this throws.
        return rootView.findViewById(id);
    }

    /** True while the activity can still show a toast or dialog. */
    public boolean isActivityValid(Activity activity) {
        // isFinishing catches an activity on its way out, and isDestroyed one that is already
        // gone.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
