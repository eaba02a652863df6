/*
 * A first-page fragment that supplies only its layout, fra_table. It loads no data and ignores
 * clicks.
 */
package com.weltarex.bus.business.fragment.firstpage;

import android.os.Bundle;
import android.view.View;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.fragment.BaseFragment2;

public class TableFragment extends BaseFragment2 {
    /**
     * The arguments bundle is empty, so the fragment reads no parameters from it.
     */
    public static TableFragment newInstance() {
        TableFragment tableFragment = new TableFragment();
        tableFragment.setArguments(new Bundle());
        return tableFragment;
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_table;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }
}
