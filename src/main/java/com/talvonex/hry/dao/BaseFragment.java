/*
 * Builds each fragment's view through the subclass, then binds an MQuery to that view so that
 * lookups stay inside the fragment's own layout rather than the whole screen.
 */
package com.talvonex.hry.dao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every fragment: its view comes from createView, then initView and initData run.
 */
public abstract class BaseFragment extends Fragment {

    protected MQuery mQuery;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        mQuery = new MQuery(getActivity(), view);
        // Unlike the screens, initView runs before initData here, and both run before the view is
        // attached, so lookups must go through mQuery and not the activity.
        initView();
        initData();
        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView();

    public abstract void initData();
}
