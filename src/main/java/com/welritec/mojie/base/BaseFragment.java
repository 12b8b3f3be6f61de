/*
 * Base fragment that inflates the subclass layout, hands it to initView, and calls initData only
 * once the host activity is created. EventBus registration follows the view: onCreateView
 * registers and onDestroyView unregisters, so a fragment whose view is rebuilt registers again
 * cleanly. The shared dialog field is dismissed when the view goes away.
 */
package com.welritec.mojie.base;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welritec.mojie.model.dao.PermissionSuccessBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    public Activity mActivity;
    public View view;
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured on the first onCreate only and kept for the fragment's life.
        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    //获取fragment的布局
    public abstract int getLayoutId();

    //初始化控件（和数据绑定）
    public abstract void initView(View view, Bundle instanceState);

    //初始化数据信息
    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionSuccess(PermissionSuccessBean event) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initData can rely on the views set up in initView.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissal errors are swallowed so the unregister below always runs.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);

    }

}
