/*
 * Finds which of three map apps are installed, lets the user pick one in a bottom sheet, and opens
 * a driving route to a destination in the chosen app or in a web page. getInstalledMapApps turns
 * package checks into display labels. showMapChooser lists labels and reports the tapped one
 * through a callback, and the caller then picks the matching open method. The chooser Dialog is
 * kept in a static field so repeat calls from one activity reuse it. Every open method takes
 * longitude before latitude but writes latitude first into its URI.
 */
package com.weltarex.bus.business.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;

// 检查地图、调用地图导航
public class MapAppLauncher {
    /**
     * One Dialog reused across calls from the same activity, recreated when another activity calls.
     */
    private static Dialog mapChooserDialog;

    /**
     * Labels come back in a fixed order, one per installed package, and each package is checked by
     * its own full scan of installed packages. An empty list means none of the three is present.
     */
    public static List<String> getInstalledMapApps(Activity activity) {
        List<String> installed = new ArrayList<>();
        if (isPackageInstalled(activity, "com.baidu.BaiduMap")) {
            installed.add("百度地图");
        }
        if (isPackageInstalled(activity, "com.autonavi.minimap")) {
            installed.add("高德地图");
        }
        if (isPackageInstalled(activity, "com.tencent.map")) {
            installed.add("腾讯地图");
        }
        return installed;
    }

    /**
     * Opens the direction URI with the destination written as "latitude,longitude"; for example,
     * longitude "121.47" and latitude "31.23" give destination=31.23,121.47. Any exception, such
     * as no activity handling the URI, is swallowed, so a failure is silent to the caller.
     */
    public static void openBaiduMap(Activity activity, String longitude, String latitude) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/direction?region=beijing&destination="
                    + latitude + "," + longitude + "&coord_type=bd09ll&mode=driving&src=andr.baidu"
                    + ".openAPIdemo"));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other two app launchers, this one pins the intent to its package, so only that
     * app may answer. The route is planned from the device's position to dlat/dlon, and failures
     * are swallowed.
     */
    public static void openAmap(Activity activity, String longitude, String latitude) {
        try {
            String uri = "amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude
                    + "&dev=0&t=0";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse(uri));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The start is fixed to the device's current location in the URI, so only the destination
     * varies. Failures are swallowed.
     */
    public static void openTencentMap(Activity activity, String longitude, String latitude) {
        try {
            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&fromcoord" +
                    "=CurrentLocation&tocoord=" + latitude + "," + longitude + "&referer=YOUR_TENCENT_MAP_KEY");
            Intent intent = new Intent();
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Browser fallback that needs an explicit start point as well as the destination, both written
     * latitude first. There is no try/catch here, so an exception from startActivity reaches the
     * caller.
     */
    public static void openBaiduWeb(Activity activity, String longitude, String latitude, String startLongitude, String startLatitude) {
        Uri uri = Uri
                .parse("http://api.map.baidu.com/direction?origin=latlng:" + startLatitude + "," +
                        startLongitude + "|name:我的位置&destination=" + "latlng:" + latitude + "," +
                        "" + longitude +
                        "|name:到达位置&mode=driving&region=上海&output=html&src=webapp.baidu" +
                        ".openAPIdemo");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Lists every installed package and checks membership by exact name. A null list from the
     * package manager counts as not installed.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgInfos = pm.getInstalledPackages(0);
        List<String> pkgNames = new ArrayList<>();
        if (pkgInfos != null) {
            for (int i = 0; i < pkgInfos.size(); i++) {
                pkgNames.add(pkgInfos.get(i).packageName);
            }
        }

        return pkgNames.contains(pkgName);
    }

    /**
     * Builds fresh content on each call, while the Dialog object is kept only as long as the same
     * activity calls. Tapping an item passes its label to resultCallback, if one is given, and
     * does not close the dialog; only the close icon cancels it here.
     */
    public static void showMapChooser(final Activity activity, List<String> mapItems, String stationName, final ResultCallback<String> resultCallback) {
        // After the activity is recreated, getOwnerActivity no longer matches, so a dialog bound
        // to a dead window is not reused.
        if (mapChooserDialog == null || mapChooserDialog.getOwnerActivity() != activity) {
            mapChooserDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
            mapChooserDialog.setOwnerActivity(activity);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.view_check_map_dialog, null);
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
        TextView tv_station_name = (TextView) contentView.findViewById(R.id.tv_station_name);
        tv_station_name.setText(stationName);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.tv_cancel);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapChooserDialog.cancel();
            }
        });

        // The view was just inflated, so this only clears children the layout itself declares
        // before the items go in.
        container.removeAllViews();
        // Each item is 56dp tall and is followed by a 1dp divider, including after the last item.
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, 56));
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, 1));

        for (final String item : mapItems) {
            TextView mapItem = new TextView(activity);
            mapItem.setText(item);
            mapItem.setTextColor(Color.parseColor("#333333"));
            mapItem.setTextSize(18);
            mapItem.setLayoutParams(itemLp);
            mapItem.setGravity(Gravity.CENTER);
            container.addView(mapItem);
            View line = new View(activity);
            line.setBackgroundColor(Color.parseColor("#EFEFEF"));
            container.addView(line, lpLine);

            mapItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultCallback != null) {
                        resultCallback.onResult(item);
                    }
                }
            });
        }
        // The window is adjusted after setContentView and before show: it is anchored to the
        // bottom edge with no vertical offset and made as wide as the screen.
        mapChooserDialog.setContentView(contentView);
        Window dialogWindow = mapChooserDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        /*** set full width**/
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        lp.width = DensityUtil.getScreenWidth(activity);
        dialogWindow.setAttributes(lp);
        mapChooserDialog.show();
    }
}
