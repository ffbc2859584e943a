/*
 * Base for fragments that build their view once and reuse it. Subclasses supply createView, which
 * runs only on the first onCreateView. Later calls return the cached view after detaching it from
 * any earlier parent. Hidden, pause, resume and visibility-hint changes are also passed on to
 * VdsAgent.
 */
package com.drasato.pocket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment {
    /**
     * Static and named after BaseFragment, so every subclass shares it; the class name added in
     * onCreate tells their log lines apart.
     */
    protected static String TAG = BaseFragment.class.getSimpleName();
    protected View view= null;
    protected Context context = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG,"onCreate ~~~~"+getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is assigned only here, on the first creation, so it stays null before then.
        if(view == null){
            context = getActivity();
            view = createView(inflater,container,savedInstanceState);
        }

        // A view can have only one parent; without this detach, returning the cached view for a
        // new container would throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(view!=null && view.getParent()!=null){
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this ,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this , isVisibleToUser);

    }
}
