package com.lorvelix.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that builds its content only when it is first shown to the user (argument
 * "intent_boolean_lazyLoad", true by default); until then it is an empty frame. The *Lazy hooks
 * run only once the content exists: create, then resume/pause while visible and resumed.
 */
public class LazyFragment extends QDFragment {
    protected LayoutInflater inflater;
    protected String tag = getClass().getSimpleName();
    private FrameLayout layout;
    private View contentView;
    private Bundle savedState;
    private boolean isInit;
    private boolean isActive;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        savedState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        boolean lazy = getArguments() == null || getArguments().getBoolean("intent_boolean_lazyLoad", true);
        if (!lazy || getUserVisibleHint()) {
            init();
        }
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit && layout != null) {
            init();
        }
        if (isVisibleToUser && isInit) {
            onFragmentVisible();
        }
        updateActive();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActive();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateActive();
    }

    @Override
    public void onDestroyView() {
        if (isInit) {
            if (isActive) {
                isActive = false;
                onLazyPause();
                onPauseLazy();
            }
            onDestroyViewLazy();
        }
        isInit = false;
        layout = null;
        contentView = null;
        super.onDestroyView();
    }

    private void init() {
        isInit = true;
        onLazyCreate(savedState);
        onCreateViewLazy(savedState);
        onLazyLoad();
        updateActive();
    }

    /** Runs the resume or pause hooks when "content exists, visible and resumed" changes. */
    private void updateActive() {
        boolean active = isInit && isResumed() && getUserVisibleHint();
        if (active == isActive) {
            return;
        }
        isActive = active;
        if (active) {
            onLazyResume();
            onResumeLazy();
        } else {
            onLazyPause();
            onPauseLazy();
        }
    }

    protected void onLazyCreate(Bundle savedInstanceState) {
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** After the content is created: the place to start loading its data. */
    protected void onLazyLoad() {
    }

    protected void onLazyResume() {
    }

    protected void onResumeLazy() {
    }

    protected void onLazyPause() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    /** Each time the page becomes the one the user sees. */
    protected void onFragmentVisible() {
    }

    public void setContentView(int layoutId) {
        setContentView(inflater.inflate(layoutId, layout, false));
    }

    public void setContentView(View view) {
        layout.removeAllViews();
        layout.addView(view);
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /** Runs on the UI thread while the fragment is attached; dropped otherwise. */
    public void runOnUiThread(Runnable task) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(task);
        }
    }
}
