/*
 * Groups copies of generated R ids by resource kind so framework code refers to these constants
 * instead of R directly. Each constant is only an alias of the R value, so renaming or deleting a
 * resource fails compilation here. A new resource for framework code needs both the resource and a
 * constant in the matching nested class.
 */
package com.weltarex.bus.business.framework;

import com.weltarex.bus.business.R;

/**
 * The resource ids the framework classes use, held by hand under the names they look them up by.
 */
public class AppResources {

    /**
     * The nested classes mirror R's own grouping of layout, id, style, anim, string and drawable,
     * with IdRes2 holding further view ids.
     */
    public static class LayoutRes {
        public static final int act_fragment = R.layout.act_fragment;
        public static final int alert_dialog = R.layout.alert_dialog;
        public static final int fra_manage = R.layout.fra_manage;
        public static final int view_footer_refresh = R.layout.view_footer_refresh;
    }

    public static class IdRes {
        public static final int content = R.id.content;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_ok = R.id.btn_ok;
    }

    public static class IdRes2 {
        public static final int view_holder_position = R.id.view_holder_position;
        public static final int view_holder_data = R.id.view_holder_data;
        public static final int view_holder = R.id.view_holder;
        public static final int base_manage_layout = R.id.base_manage_layout;
        public static final int ui_footer_loading_bar = R.id.ui_footer_loading_bar;
        public static final int ui_footer_loading_tv = R.id.ui_footer_loading_tv;
    }

    public static class StyleRes {
        public static final int menuDialog = R.style.menuDialog;
    }

    public static class AnimRes {
        public static final int slide_in_right = R.anim.slide_in_right;
        public static final int slide_out_right = R.anim.slide_out_right;
    }

    public static class StringRes {
        public static final int ui_load_more = R.string.ui_load_more;
        public static final int ui_loading_more = R.string.ui_loading_more;
        public static final int ui_loading_none = R.string.ui_loading_none;
    }

    public static class DrawableRes {
        public static final int transparent_gray = R.drawable.transparent_gray;
    }
}
