/*
 * Binds the line list fragment's swipe-refresh layout, RecyclerView and search field by id with
 * Butter Knife's Utils, and nulls them on unbind. Each lookup is required and typed, so a missing
 * or mistyped view throws at bind time. unbind clears the fragment reference first, so a second
 * call throws.
 */
package com.weltarex.bus.business.fragment.firstpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarex.bus.business.R;

public class LineFragment_ViewBinding implements Unbinder {
      private LineFragment target;

      /**
       * Runs on the UI thread after inflation. All three ids must exist under source.
       */
      @UiThread
      public LineFragment_ViewBinding(LineFragment target, View source) {
            this.target = target;

            target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
            target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ry_Layout, "field 'recyclerView'", RecyclerView.class);
            target.etLineName = Utils.findRequiredViewAsType(source, R.id.dt_line_name, "field 'etLineName'", EditText.class);
      }

      /**
       * Resets the three bound fields once. A repeated call finds target null and throws
       * IllegalStateException.
       */
      @Override
      @CallSuper
      public void unbind() {
            LineFragment target = this.target;
            if (target == null) {
                  throw new IllegalStateException("Bindings already cleared.");
            }
            this.target = null;

            target.mSwipeRefreshLayout = null;
            target.recyclerView = null;
            target.etLineName = null;
      }
}
