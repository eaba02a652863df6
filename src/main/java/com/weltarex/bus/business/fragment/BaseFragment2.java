/*
 * Base class for screens whose @BindView fields ButterKnife binds to mContainerView in initUi and
 * releases in onDestroyView. Subclasses receive clicks through onClick and show no network-error,
 * loading or empty view, since those getters return null.
 */
package com.weltarex.bus.business.fragment;

import android.os.Bundle;
import android.view.View;

import com.weltarex.bus.business.framework.fragment.BaseActivityLikeFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 业务页面基类：绑定@BindView字段，点击事件由子类的onClick处理
 */
public abstract class BaseFragment2 extends BaseActivityLikeFragment implements View.OnClickListener {

    private Unbinder unbinder;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, mContainerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips the unbind when initUi never bound anything, and clearing the field prevents a
        // second unbind.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected View getNetworkErrorView() {
        return null;
    }

    @Override
    protected View getLoadingView() {
        return null;
    }

    @Override
    protected View getNoContentView() {
        return null;
    }
}
