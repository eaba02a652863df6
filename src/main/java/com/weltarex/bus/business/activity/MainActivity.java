/*
 * Main screen after login. It hosts the tab fragment inside the manager fragment and asks for the
 * runtime permissions it needs. Once READ_PHONE_STATE is granted it registers the device for push
 * and uploads the device key. While in the foreground it keeps the screen lit. It speaks the "msg"
 * field of push payloads that arrive as "chengyixing" links, at launch and through onNewIntent.
 * The speech synthesizer is initialised in onCreate and released in onDestroy. The phone-state and
 * wake-lock checks are repeated in onCreate, onResume and onRequestPermissionsResult, because a
 * grant may arrive after the first check.
 */
package com.weltarex.bus.business.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.constacts.Constacts;
import com.weltarex.bus.business.fragment.MainTabFragment;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.constants.PreferenceConstantsLib;
import com.weltarex.bus.business.framework.dialog.ConfirmDialog;
import com.weltarex.bus.business.framework.helper.PermissionHelper;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.manager.StatusBarDarkMode;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.service.LocationService;
import com.weltarex.bus.business.util.Md5Util;
import com.weltarex.bus.business.util.PowerHelper;
import com.weltarex.bus.business.util.speech.SpeechHelper;

import ctrip.android.pushsdk.PushSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity2{

    private MainTabFragment mainTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.initDarkModeSupport(getWindow());
        StatusBarDarkMode.setTransparentStatusBar(this);
        StatusBarDarkMode.setStatusBarDarkMode(getWindow(), false);
        setupFragments();

        // Maps each permission to the message shown if it is denied. Both storage permissions
        // share one text, both location permissions share one, and network state and internet
        // share one.
        Map<String, Integer> deniedPermissionsMessages = new HashMap<>();
        deniedPermissionsMessages.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.deny_perm_sdcard);
        deniedPermissionsMessages.put(Manifest.permission.ACCESS_NETWORK_STATE, R.string.deny_perm_net_work);
        deniedPermissionsMessages.put(Manifest.permission.INTERNET, R.string.deny_perm_net_work);
        deniedPermissionsMessages.put(Manifest.permission.READ_PHONE_STATE, R.string.deny_perm_phone_state);
        deniedPermissionsMessages.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.deny_perm_location);
        deniedPermissionsMessages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.deny_perm_sdcard);
        deniedPermissionsMessages.put(Manifest.permission.CAMERA, R.string.deny_perm_camera);
        deniedPermissionsMessages.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.deny_perm_location);
        PermissionHelper.requestPermissions(this, deniedPermissionsMessages, this);

        // On first launch this is usually not granted yet, so push registration also runs from
        // onRequestPermissionsResult once the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            registerPush();
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            //将本Activity设置为点亮屏幕
            PowerHelper.keepScreenOn(this);
            PowerHelper.acquireWakeLock(this);
        }


        Intent intent = getIntent();
        // Only links whose scheme is "chengyixing" are handled. The payload is a JSON string in
        // the push_payload_key query parameter. {"msg":"Next stop"} speaks "Next stop", a payload
        // without msg speaks an empty string, and malformed JSON is ignored.
        if(intent.getData() != null && intent.getData().getScheme().equals("chengyixing")) {
            Uri uri = Uri.parse(intent.getDataString());
            String data = uri.getQueryParameter("push_payload_key");
            if (data != null) {
                try{
                    JSONObject json = new JSONObject(data);
                    speak(json.optString("msg", ""));
                }catch (Exception e){}
            }
        }
        // Paired with release in onDestroy.
        SpeechHelper.getInstance().initSynthesizer();
    }

    private List<StationModel> stations = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            //将本Activity设置为点亮屏幕
            PowerHelper.keepScreenOn(this);
            PowerHelper.acquireWakeLock(this);
        }
        // A static flag set outside this class. When it is true, permissions are requested again
        // on this resume, then it is cleared so later resumes do not prompt again.
        if(PreferenceConstantsLib.isShowPermissionDailog == true) {
            Map<String, Integer> deniedPermissionsMessages = new HashMap<>();
            deniedPermissionsMessages.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.deny_perm_sdcard);
            deniedPermissionsMessages.put(Manifest.permission.ACCESS_NETWORK_STATE, R.string.deny_perm_net_work);
            deniedPermissionsMessages.put(Manifest.permission.INTERNET, R.string.deny_perm_net_work);
            deniedPermissionsMessages.put(Manifest.permission.READ_PHONE_STATE, R.string.deny_perm_phone_state);
            deniedPermissionsMessages.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.deny_perm_location);
            deniedPermissionsMessages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.deny_perm_sdcard);
            deniedPermissionsMessages.put(Manifest.permission.CAMERA, R.string.deny_perm_camera);
            deniedPermissionsMessages.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.deny_perm_location);
            PermissionHelper.requestPermissions(this, deniedPermissionsMessages, this);
            PreferenceConstantsLib.isShowPermissionDailog = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码验票的结果(CheckTicketDialog以1003启动扫码)交给扫描结果页；它的"继续扫码"把结果转回这里
        if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            // The result page is started with the same code 1003, so when it returns OK with data
            // a new result page opens, which allows repeated checks. A cancelled or empty result
            // ends the chain. putExtras carries every extra of the scan result over.
            startActivityForResult(new Intent(this, ScaneResultActivity.class).putExtras(data), 1003);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same payload handling as in onCreate, for a new intent delivered to this already running
        // instance.
        if(intent.getData() != null && intent.getData().getScheme().equals("chengyixing")) {
            Uri uri = Uri.parse(intent.getDataString());
            String data = uri.getQueryParameter("push_payload_key");
            if (data != null) {
                try{
                    JSONObject json = new JSONObject(data);
                    speak(json.optString("msg", ""));
                }catch (Exception e){}
            }
        }
    }

    public void speak(String content){
        SpeechHelper.getInstance().speak(content);
    }

    public void stopLocationService(){
        LocationService.requestStop();
    }

    public void setupFragments(){
        //初始化主界面Fragment
        mainTabFragment = MainTabFragment.newInstance();
        //将子管理Fragment作为容器Fragment放入
        replaceFragment(R.id.fragment_full, manageFragment);
        //将主界面Fragment放入到容器Fragment
        replaceFragment(R.id.fragment_main, mainTabFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeechHelper.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // The manager's stack gets the press first. Otherwise a confirmation dialog warns that
        // exiting stops voice announcements and automatic arrival; cancel does nothing and OK
        // finishes the activity.
        if(manageFragment != null && manageFragment.onBackPressed()){
            return;
        }
        new ConfirmDialog(this)
                .setMessage("如果退出将不能语音报站和自动到站了，是否确认退出？")
                .setCancelListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {

                    }
                })
                .setOkListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                })
                .show();
    }


    public void registerPush() {
        // Static flag: when it is already true the whole registration is skipped. This method
        // never sets it itself.
        if(Constacts.isUploadToken) {
            return;
        }
        PushSDK pushSDK = PushSDK.getInstance(this);
        pushSDK.enableLog(true);
        // Host and port come from system properties, falling back to "push.example" and 80 when
        // they are unset.
        pushSDK.setServerConfig(System.getProperty("push.server.host", "push.example"), Integer.getInteger("push.server.port", 80));
        String registerKey ;
        // Above Android P, i.e. API 29 and later, the key comes from DateFormatUtil. Older
        // versions use the telephony device ID, which needs READ_PHONE_STATE; that is why every
        // caller checks that grant first.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            registerKey = DateFormatUtil.getDeviceId();
        }else{
            TelephonyManager tm = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
            registerKey = tm.getDeviceId();
        }
        pushSDK.registerApp(registerKey);
        pushSDK.startPush();
        Map<String,String> param = new HashMap<>();
        param.put("deviceId",registerKey);
        UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        // The upload runs only when a stored user with data exists; otherwise the device is
        // registered for push only locally.
        if(userModel != null && userModel.getData() != null){
            param.put("userId",userModel.getData().getUserId()+"");
            param.put("companyId",userModel.getData().getCompanyId()+"");
            // sign = md5(md5(key + userId + companyId + fixed salt)), joined with no separators.
            // For key "abc", user 12 and company 3, the inner input is "abc123" followed by the
            // salt.
            String sign = Md5Util.md5( Md5Util.md5(new StringBuffer().append(registerKey).append(userModel.getData().getUserId()).append(userModel.getData().getCompanyId()).append("SIGN_SALT_PLACEHOLDER").toString()));
            param.put("sign",sign);
            // The server's answer is not used; success only writes an empty log line and errors
            // are ignored.
            BusApi.uploadDeviceId(param, new RequestCallback<BusinessResponse>() {
                @Override
                public void onSuccess(BusinessResponse result) {
                    Log.e("","");
                }

                @Override
                public void onError(int errorCode, String msg) {
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super forwards the result to the listener registered in BaseFragmentActivity2 before the
        // grants are checked again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            registerPush();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            //将本Activity设置为点亮屏幕
            PowerHelper.keepScreenOn(this);
            PowerHelper.acquireWakeLock(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released so the screen may turn off while this activity is in the background; onResume
        // acquires the lock again when permitted.
        PowerHelper.releaseWakeLock(this);
        PowerHelper.allowScreenOff(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_content;
    }
}
