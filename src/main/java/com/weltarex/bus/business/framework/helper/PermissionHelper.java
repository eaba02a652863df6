/*
 * Runs the runtime permission flow on API 23 and later. requestPermissions sorts the caller's
 * permission-to-message map into permissions not yet granted and those among them without a
 * rationale. It then installs a result listener on the requester and asks the system for the
 * ungranted permissions under request code 123. When results arrive, messages for denied
 * permissions and for still-ungranted must-grant permissions are joined into a non-cancelable
 * dialog. Its buttons either open the app's settings page or finish the activity.
 */
package com.weltarex.bus.business.framework.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.weltarex.bus.business.framework.constants.PreferenceConstantsLib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionHelper {

    /**
     * Keys are permission names; values are string resource ids shown when that permission ends up
     * refused.
     */
    public static void requestPermissions(final Activity activity, final Map<String, Integer> requestedPermissions, PermissionCallbacks.PermissionRequester requester) {
        final List<String> allNeedGrantedPermissions = new ArrayList<>();
        final Map<String, Integer> stillWaitingForGrantedPermissions = new HashMap<>();
        final Map<String, Integer> mustGrantedPermissions = new HashMap<>();
        // 6.0才用动态权限管理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // 申请全部权限未开启权限列表和必须开启的权限列表
        for (Map.Entry<String, Integer> entryPer : requestedPermissions.entrySet()) {
            String permission = entryPer.getKey();
            // Only permissions not yet granted are tracked, so already granted ones never reach
            // the dialog.
            if (ContextCompat.checkSelfPermission(activity.getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 标记全部需要申请授权的权限
                allNeedGrantedPermissions.add(permission);
                stillWaitingForGrantedPermissions.put(permission, entryPer.getValue());

                // 无需展示申请说明的未授权权限记为必须授权
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) activity, permission)) {
                    mustGrantedPermissions.put(permission, entryPer.getValue());
                }
            }
        }

        // 设置事件监听结果
        requester.setListener(new PermissionCallbacks.PermissionResultListener() {
            // The listener captures the three collections, so each requestPermissions call's
            // results are judged against its own snapshot.
            @Override
            public void onRequestPermissionsResult(@NonNull Activity requestActivity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Results for another activity or a finishing one are ignored, so no dialog opens
                // on a window that is going away.
                if (requestActivity != activity || null == requestActivity || requestActivity.isFinishing()) {
                    return;
                }
                switch (requestCode) {
                    // Must match the code passed to ActivityCompat.requestPermissions below; other
                    // codes are ignored.
                    case 123: {
                        // A set, so permissions that share a message resource show it once.
                        Set<Integer> stringSet = new HashSet<Integer>();
                        // 收集被拒绝权限的提示文字
                        if (null != grantResults && grantResults.length > 0 && null != permissions && permissions.length >= grantResults.length) {
                            for (int i = 0; i < grantResults.length; i++) {

                                // 未授权
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    // A denied permission the caller did not list contributes no
                                    // message.
                                    if (requestedPermissions.containsKey(permissions[i])) {
                                        stringSet.add(requestedPermissions.get(permissions[i]));
                                    }
                                }

                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    // 移除未授权列表中已经被授权的权限；防止检测时已被用户授权，但其它权限仍在被申请时得不到授权，造成误认为用户拒绝授权
                                    mustGrantedPermissions.remove(permissions[i]);
                                    stillWaitingForGrantedPermissions.remove(permissions[i]);
                                }
                            }
                        }

                        // 加入仍未授权的必须授权权限
                        for (Map.Entry<String, Integer> entry : mustGrantedPermissions.entrySet()) {
                            // Example: CAMERA (message A) and STORAGE (message B) are both
                            // requested without rationale; the user grants CAMERA and denies
                            // STORAGE. B comes from the denial loop, CAMERA leaves the must-grant
                            // map, and the dialog shows only B.
                            stringSet.add(entry.getValue());
                        }

                        // show tips and setting page
                        PermissionHelper.showDeniedTips(requestActivity, stringSet);
                        break;
                    }
                }
            }
        });

        // 需要开启权限，请申请
        if (PermissionHelper.isCollectionEmpty(allNeedGrantedPermissions)) {
            // Nothing to request: the listener stays installed but no system request is made.
            return;
        }
        // Only the ungranted permissions are requested, all under code 123.
        ActivityCompat.requestPermissions(activity, allNeedGrantedPermissions.toArray(
                new String[allNeedGrantedPermissions.size()]), 123);
    }

    /**
     * Null and empty both count as empty.
     */
    public static <T> boolean isCollectionEmpty(Collection<T> collection) {
        return (null == collection || collection.isEmpty());
    }

    public static void openAppSettings(Context context) {
        // 应用权限设置页面
        Intent intent = new Intent();
        // Below Gingerbread the intent gets neither an action nor data.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            // NEW_TASK lets a context that is not an Activity start the settings screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
        }

        PreferenceConstantsLib.isShowPermissionDailog = true;
        context.startActivity(intent);
    }

    private static void showDeniedTips(final Activity activity, Set<Integer> deniedStrings) {
        // An empty set means nothing needs reporting, so no dialog is shown.
        if (PermissionHelper.isCollectionEmpty(deniedStrings)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (Integer deniedString : deniedStrings) {
            // Null resource ids are skipped; a set holding only nulls leaves sb empty, and then no
            // dialog appears.
            if (null == deniedString) {
                continue;
            }
            sb.append(activity.getResources().getString(deniedString));
            sb.append("\r\n");
        }

        if (0 == sb.length()) {
            return;
        }

        // 可在设置中授权
        sb.append("可在设置中重新授权");
        // 请求授权 , 可在设置中授权
        showSettingsDialog(activity, sb.toString());
    }

    private static void showSettingsDialog(final Activity activity, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("权限设置");
        alertDialog.setMessage(message);

        // Failures while opening settings are caught so the click handler cannot crash the app.
        alertDialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    openAppSettings(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing the dialog also finishes the activity that requested the permissions.
                activity.finish();
            }
        });

        // Non-cancelable, so neither the back key nor a touch outside can bypass the two choices.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
