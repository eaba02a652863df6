/*
 * Binds the views of an inflated layout into the fields of a task-detail fragment, then clears
 * them again. The constructor resolves each view by resource id through Butter Knife's Utils and
 * casts it to the field's declared type. A missing id or a wrong type throws at bind time, and the
 * message names the field. unbind nulls every field that was bound and drops the fragment
 * reference, so it works only once per binding.
 */
package com.weltarex.bus.business.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.view.VerificationSeekBar;
import com.weltarex.bus.business.view.slidepannel.SlidingDownPanelLayout;

/**
 * Each binding object serves one fragment instance and one inflated view tree. Create it after
 * inflation and call unbind once, when the views are torn down.
 */
public class TaskDetailForCustomLineFragment_ViewBinding implements Unbinder {
      /**
       * Held so that unbind can reach the fragment's fields. A null value marks the bindings as
       * cleared.
       */
      private TaskDetailForCustomLineFragment target;

      /**
       * Runs on the UI thread. Every id below must be present under source, because each lookup is
       * required and a miss aborts the whole binding.
       */
      @UiThread
      public TaskDetailForCustomLineFragment_ViewBinding(TaskDetailForCustomLineFragment target,
                  View source) {
            this.target = target;

            // The same sliding_layout id is a SlidingUpPanelLayout in the other task-detail
            // binding. The layout used with this fragment must therefore hold the sliding-down
            // variant, or the cast fails.
            target.sliderLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'sliderLayout'", SlidingDownPanelLayout.class);
            target.llTitleLeft = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'llTitleLeft'", LinearLayout.class);
            target.ivTitleLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivTitleLeft'", ImageView.class);
            target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
            target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
            target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
            // The quoted text is used only in the error message. The field name and the id differ
            // here: tvRightSell is read from tv_right_2.
            target.tvRightSell = Utils.findRequiredViewAsType(source, R.id.tv_right_2, "field 'tvRightSell'", TextView.class);
            target.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'seekBar'", VerificationSeekBar.class);
            target.tvStartNotify = Utils.findRequiredViewAsType(source, R.id.tv_start_notify, "field 'tvStartNotify'", TextView.class);
            target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
            // The Baidu map view is bound like any other view. Its lifecycle calls stay the
            // fragment's job.
            target.mapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mapView'",
                        MapView.class);
            target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
            // findRequiredView does no cast, because this field and the two shadow fields are
            // plain View.
            target.vitualLine = Utils.findRequiredView(source, R.id.vitual_line, "field 'vitualLine'");
            target.rlStation = Utils.findRequiredViewAsType(source, R.id.rl_station, "field 'rlStation'", RelativeLayout.class);
            target.tvCheckAllStation = Utils.findRequiredViewAsType(source, R.id.tv_check_all_station, "field 'tvCheckAllStation'", TextView.class);
            target.rlSeekbar = Utils.findRequiredViewAsType(source, R.id.rl_seekBar, "field 'rlSeekbar'", RelativeLayout.class);
            target.tvSeekBarText = Utils.findRequiredViewAsType(source, R.id.tv_seek_text, "field 'tvSeekBarText'", TextView.class);
            target.tvNotifyStation = Utils.findRequiredViewAsType(source, R.id.tv_station, "field 'tvNotifyStation'", TextView.class);
            target.ivStation = Utils.findRequiredViewAsType(source, R.id.iv_station, "field 'ivStation'", ImageView.class);
            target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheck'", TextView.class);
            target.ivGuide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
            target.rlComplete = Utils.findRequiredViewAsType(source, R.id.rl_complete, "field 'rlComplete'", RelativeLayout.class);
            target.tvComplete = Utils.findRequiredViewAsType(source, R.id.tv_complete_tag, "field 'tvComplete'", TextView.class);
            // Like vitualLine, this field is plain View, so no cast is done.
            target.seekBarShadow = Utils.findRequiredView(source, R.id.seek_bar_shadow, "field 'seekBarShadow'");
            target.completeShadow = Utils.findRequiredView(source, R.id.complete_shadow, "field 'completeShadow'");
            target.tvCheckTicket = Utils.findRequiredViewAsType(source, R.id.tv_check_ticket, "field 'tvCheckTicket'", TextView.class);
      }

      /**
       * Fields are cleared so the fragment no longer holds its old views after they are destroyed.
       */
      @Override
      @CallSuper
      public void unbind() {
            // Reading target into a local and nulling the field before any clearing makes a second
            // call fail at the check below, not clear the fields twice.
            TaskDetailForCustomLineFragment target = this.target;
            if (target == null) {
                  throw new IllegalStateException("Bindings already cleared.");
            }
            this.target = null;

            // The cleared set matches the constructor's bound set, field by field.
            target.sliderLayout = null;
            target.llTitleLeft = null;
            target.ivTitleLeft = null;
            target.llRight = null;
            target.ivRight = null;
            target.tvTitle = null;
            target.tvRightSell = null;
            target.seekBar = null;
            target.tvStartNotify = null;
            target.llContainer = null;
            target.mapView = null;
            target.tvDistance = null;
            target.vitualLine = null;
            target.rlStation = null;
            target.tvCheckAllStation = null;
            target.rlSeekbar = null;
            target.tvSeekBarText = null;
            target.tvNotifyStation = null;
            target.ivStation = null;
            target.tvCheck = null;
            target.ivGuide = null;
            target.rlComplete = null;
            target.tvComplete = null;
            target.seekBarShadow = null;
            target.completeShadow = null;
            target.tvCheckTicket = null;
      }
}
