package ctrip.android.map;

/** A route drawn on a map (CBaiduRouter, CGoogleRouter). */
public interface ICtripRouter {
}
