package com.drasato.pocket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager page that loads its data only once it is shown: initData() runs the first time the
 * page is visible with its view created (again after its view was destroyed and rebuilt).
 */
public abstract class LazyLoadBaseFragment extends Fragment {
    protected Context context;
    private boolean viewCreated;
    private boolean dataLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Set only after createView returns, so initData never runs before the page's view exists.
        viewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A visibility hint that arrives before the view exists does nothing. This call loads the
        // page that was already visible.
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Both flags are reset so a rebuilt view loads its data again.
        dataLoaded = false;
    }

    private void loadIfVisible() {
        if (viewCreated && !dataLoaded && getUserVisibleHint()) {
            // Set before initData, so a visibility change during initData cannot start a second
            // load.
            dataLoaded = true;
            initData();
        }
    }

    /** Builds the page's view; context is already set. */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Loads the page's data; called when the page is first shown. */
    public abstract void initData();
}
