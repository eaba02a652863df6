/*
 * Wires the views of a task-detail layout into the fragment's fields by id with Butter Knife's
 * Utils, and nulls them again on unbind. Each lookup is required and typed, so a missing id or a
 * mismatched view class throws when the binding is built, naming the field. unbind can succeed
 * once, because it clears the stored fragment before resetting the fields.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.view.VerificationSeekBar;
import com.weltarex.bus.business.view.slidepannel.SlidingUpPanelLayout;

/**
 * One instance per fragment view. It keeps the fragment only until unbind.
 */
public class TaskDetailFragment_ViewBinding implements Unbinder {
      private TaskDetailFragment target;

      /**
       * Must run on the UI thread once the layout is inflated. source is the root that every id is
       * searched under.
       */
      @UiThread
      public TaskDetailFragment_ViewBinding(TaskDetailFragment target, View source) {
            this.target = target;

            // The title-bar ids ll_left and ll_right are shared with the custom-line binding, but
            // the fields here carry other names.
            target.llLeftTitle = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llLeftTitle'", LinearLayout.class);
            target.llRightTitle = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRightTitle'", LinearLayout.class);
            target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
            target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
            target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
            target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
            target.scrollContainerView = Utils.findRequiredViewAsType(source, R.id.scroll_rl_view, "field 'scrollContainerView'", RelativeLayout.class);
            // The cast means sb_progress must be a VerificationSeekBar in the layout.
            target.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'seekBar'", VerificationSeekBar.class);
            target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
            // Unlike the custom-line variant, sliding_layout must be a SlidingUpPanelLayout here.
            target.slidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
            target.mapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mapView'", MapView.class);
            target.tvSeekBarText = Utils.findRequiredViewAsType(source, R.id.tv_seek_text, "field 'tvSeekBarText'", TextView.class);
            target.rlSeekbar = Utils.findRequiredViewAsType(source, R.id.rl_seekBar, "field 'rlSeekbar'", RelativeLayout.class);
            target.rlComplete = Utils.findRequiredViewAsType(source, R.id.rl_complete, "field 'rlComplete'", RelativeLayout.class);
            target.rlCheck = Utils.findRequiredViewAsType(source, R.id.rl_check, "field 'rlCheck'", RelativeLayout.class);
            target.tvCheckTicket = Utils.findRequiredViewAsType(source, R.id.tv_check_ticket, "field 'tvCheckTicket'", TextView.class);
            // The field tvCompleted is read from tv_complete_tag. The quoted string only feeds
            // error messages.
            target.tvCompleted = Utils.findRequiredViewAsType(source, R.id.tv_complete_tag, "field 'tvCompleted'", TextView.class);
            target.tvCompletedTime = Utils.findRequiredViewAsType(source, R.id.tv_complete_time, "field 'tvCompletedTime'", TextView.class);
            target.tvTaskTitle = Utils.findRequiredViewAsType(source, R.id.tv_task_title, "field 'tvTaskTitle'", TextView.class);
            target.tvTitleTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTitleTime'", TextView.class);
            // The field tvCheckTicketByDirver is bound to tv_check, not to tv_check_ticket, which
            // goes to tvCheckTicket above.
            target.tvCheckTicketByDirver = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheckTicketByDirver'", TextView.class);
            target.tvOrderNum = Utils.findRequiredViewAsType(source, R.id.tv_order_num, "field 'tvOrderNum'", TextView.class);
      }

      /**
       * Call this when the fragment's view is destroyed. A second call throws
       * IllegalStateException.
       */
      @Override
      @CallSuper
      public void unbind() {
            // The null check on the local copy stops a repeated unbind. Nulling this.target first
            // makes any later call hit that check.
            TaskDetailFragment target = this.target;
            if (target == null) {
                  throw new IllegalStateException("Bindings already cleared.");
            }
            this.target = null;

            // Each field the constructor set is reset to null, in the same order.
            target.llLeftTitle = null;
            target.llRightTitle = null;
            target.ivLeft = null;
            target.ivRight = null;
            target.tvRight = null;
            target.tvTitle = null;
            target.scrollContainerView = null;
            target.seekBar = null;
            target.mListView = null;
            target.slidingUpPanelLayout = null;
            target.mapView = null;
            target.tvSeekBarText = null;
            target.rlSeekbar = null;
            target.rlComplete = null;
            target.rlCheck = null;
            target.tvCheckTicket = null;
            target.tvCompleted = null;
            target.tvCompletedTime = null;
            target.tvTaskTitle = null;
            target.tvTitleTime = null;
            target.tvCheckTicketByDirver = null;
            target.tvOrderNum = null;
      }
}
