/*
 * Connects the layout's views to ScanerResultFragment's fields and later clears them. The
 * constructor looks each id up in the source view and casts it to the field type, filling the
 * fields that initUi, updateCheckInfo and the reply callback use. unbind sets every field back to
 * null and can run only once per binding.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class ScanerResultFragment_ViewBinding implements Unbinder {
    private ScanerResultFragment target;

    @UiThread
    public ScanerResultFragment_ViewBinding(ScanerResultFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has the wrong type, so the layout
        // must contain all 14 ids.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.llLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
        // The two line views are bound as plain View, so no type check applies to them.
        target.virtualLine = Utils.findRequiredView(source, R.id.vitual_line, "field 'virtualLine'");
        target.virtualLine2 = Utils.findRequiredView(source, R.id.vitual_line_2, "field 'virtualLine2'");
        target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_continue_scaner, "field 'tvContinue'", TextView.class);
        target.tvBackScaner = Utils.findRequiredViewAsType(source, R.id.tv_back_task, "field 'tvBackScaner'", TextView.class);
        target.ivCheckResult = Utils.findRequiredViewAsType(source, R.id.iv_check_result, "field 'ivCheckResult'", ImageView.class);
        target.tvCheckResult = Utils.findRequiredViewAsType(source, R.id.tv_check_result, "field 'tvCheckResult'", TextView.class);
        target.tvCheckCode = Utils.findRequiredViewAsType(source, R.id.tv_check_code, "field 'tvCheckCode'", TextView.class);
        target.tvTicketCode = Utils.findRequiredViewAsType(source, R.id.tv_ticket_code, "field 'tvTicketCode'", TextView.class);
        target.tvPassagerName = Utils.findRequiredViewAsType(source, R.id.tv_pasager_name, "field 'tvPassagerName'", TextView.class);
        target.tvIdencode = Utils.findRequiredViewAsType(source, R.id.identity_code, "field 'tvIdencode'", TextView.class);
        target.tvFromStaionName = Utils.findRequiredViewAsType(source, R.id.tv_from_station_name, "field 'tvFromStaionName'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanerResultFragment target = this.target;
        // Calling unbind a second time throws, because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this any code in the fragment that still touches these fields, such as a late
        // request reply, would read null.
        target.ivBack = null;
        target.llLeft = null;
        target.virtualLine = null;
        target.virtualLine2 = null;
        target.tvContinue = null;
        target.tvBackScaner = null;
        target.ivCheckResult = null;
        target.tvCheckResult = null;
        target.tvCheckCode = null;
        target.tvTicketCode = null;
        target.tvPassagerName = null;
        target.tvIdencode = null;
        target.tvFromStaionName = null;
        target.tvTitle = null;
    }
}
