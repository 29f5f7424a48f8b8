/*
 * Base fragment that builds its view once inside a RelativeLayout wrapper and loads data lazily
 * the first time the fragment is visible. onCreateView inflates the subclass layout and calls
 * initViews only on the first call, then returns the same container on later calls. loadData runs
 * at most once, started either by setUserVisibleHint or, when no hint has arrived, by
 * onViewCreated. showContent and showEmpty swap which view the container holds, and showLoading
 * and dismissLoading manage one LoadingView dialog.
 */
package com.qihoo.dr.sdk.huawei.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.weight.LoadingView;
import com.qihoo.dr.utils.DRLog;

public abstract class BaseFragment extends Fragment {
    
    /**
     * Becomes true once setUserVisibleHint runs after the container exists; from then on the hint
     * drives loading and onViewCreated returns early.
     */
    private boolean hintReceived;
    
    private boolean visibleToUser;
    
    private View contentView;
    
    protected LinearLayout rootLinear = null;
    
    /**
     * Kept across onCreateView calls, so the inflated layout and its view state survive view
     * recreation.
     */
    private RelativeLayout container;
    
    /**
     * Guards loadData so it runs once per fragment instance; nothing in this class resets it, even
     * when the view is recreated.
     */
    private boolean dataLoaded = false;
    
    private LayoutInflater inflater;
    
    private LoadingView loadingView;
    
    private View emptyView;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hintReceived = false;
        visibleToUser = false;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Only the first call inflates the layout and runs initViews; later calls reuse the same
        // container and content view.
        if (this.container == null) {
            this.container = new RelativeLayout(getActivity());
            contentView = View.inflate(getActivity(), getLayoutId(), null);
            this.container.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            showContent();
            initViews();
        }
        // A reused container may still be attached to its previous parent; removing it first
        // avoids the IllegalStateException Android throws when a view that already has a parent is
        // added again.
        detachFromParent(this.container);
        return this.container;
    }
    
    public abstract int getLayoutId();
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load once here only if no visibility hint has arrived yet and the fragment is visible
        if (hintReceived || !getUserVisibleHint()) {
            return;
        }
        if (!dataLoaded) {
            loadData();
            dataLoaded = true;
        }
        visibleToUser = true;
    }
    
    public abstract void initViews();
    
    public abstract void loadData();
    
    public final View findView(int id) {
        return contentView.findViewById(id);
    }
    
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onCreateView are not acted on here; onViewCreated then reads
        // getUserVisibleHint and loads if needed.
        if (container == null) {
            return;
        }
        hintReceived = true;
        if (isVisibleToUser) {
            if (!dataLoaded) {
                loadData();
                dataLoaded = true;
            }
            visibleToUser = true;
        } else {
            if (visibleToUser) {
                visibleToUser = false;
            }
        }
    }
    
    public final void showContent() {
        // Returns early when the content view is already the first child; otherwise the container
        // is cleared and the content view is added again.
        if (container.getChildCount() > 0) {
            View v = container.getChildAt(0);
            if (contentView == v) {
                return;
            }
        }
        container.removeAllViews();
        detachFromParent(contentView);
        container.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    public final void showEmpty() {
        if (container.getChildCount() > 0) {
            View v = container.getChildAt(0);
            if (emptyView == v) {
                return;
            }
        }
        container.removeAllViews();
        // The empty view is inflated on first use with the inflater stored by onCreateView, then
        // reused on later calls.
        if (emptyView == null) {
            emptyView = inflater.inflate(R.layout.dr_group_adapter_default_empty_view, null);
        }
        detachFromParent(emptyView);
        container.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    public final void dismissLoading() {
        if (loadingView != null) {
            // Exceptions from dismiss are swallowed; loadingView is cleared only when dismiss
            // returns normally.
            try {
                loadingView.dismiss();
                loadingView = null;
            } catch (Exception e) {
            }
        }
    }
    
    public final void showLoading(FragmentActivity activity) {
        dismissLoading();
        loadingView = new LoadingView(activity);
        if (TextUtils.isEmpty("加载中...")) {
            loadingView.messageView.setVisibility(View.GONE);
        } else {
            loadingView.messageView.setText("加载中...");
            loadingView.messageView.setVisibility(View.VISIBLE);
        }
        try {
            // Failures from show are logged under the LoadingView tag and not rethrown, so callers
            // continue normally.
            if (!loadingView.dialog.isShowing()) {
                loadingView.dialog.show();
            }
        } catch (Exception e) {
            DRLog.e("LoadingView", "show", e);
        }
    }
    
    /**
     * A view with no parent is already free to add; only a ViewGroup parent is asked to remove it.
     */
    private static void detachFromParent(View v) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        }
    }
}
