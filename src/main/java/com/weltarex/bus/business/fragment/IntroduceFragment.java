/*
 * Shows the instructions page from fra_introduce, sets its title text and turns on the title bar's
 * left area as a close control.
 */
package com.weltarex.bus.business.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.R;

/**
 * 使用说明页面的标题栏
 */
public class IntroduceFragment extends BaseFragment2 {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_left)
    LinearLayout llTitleLeft;
    @BindView(R.id.iv_left)
    ImageView ivTitleLeft;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        tvTitle.setText("使用说明");
        llTitleLeft.setVisibility(View.VISIBLE);
        // The fragment itself handles the tap; onClick calls finish() only for the ll_left id and
        // ignores any other view.
        llTitleLeft.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_introduce;
    }
}
