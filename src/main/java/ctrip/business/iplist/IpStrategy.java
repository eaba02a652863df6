/*
 * Keeps the global and oversea server IP lists and decides which group is preferred, then hands
 * both groups to IpWeightManager so it can probe and weight them. init must run first, because it
 * sets the context, provider and SharedPreferences that every other method reads. init loads the
 * stored lists, falling back to the provider defaults, and loads the preference from a test
 * override, a stored flag and the device time zone. It then seeds the weights, starts a probe, and
 * registers for server-pushed lists and for connectivity changes. Each of those events updates the
 * shared lists or preference and calls checkIPWeight again.
 */
package ctrip.business.iplist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.CommRequestExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpStrategy {

    /**
     * Preference codes sent by the server: 0 keeps the current preference, 2 selects oversea, and
     * any other nonzero code, such as 1, selects global.
     */
    private static int defaultCode = 0;
    private static int globalCode = 1;
    private static int overseaCode = 2;

    public interface IpProvider {
        List<String> getDefaultGlobalIPList();

        List<String> getDefaultOverseaIPList();

        void addServerIPSuccessCallback(ServerIPCallback shouldCheck);

        boolean needEnc(String host);
    }

    private Context context;

    private IpProvider provider;

    private SharedPreferences prefs;

    // IP列表
    private List<String> globalIPList = new CopyOnWriteArrayList<>();

    private List<String> overseaIPList = new CopyOnWriteArrayList<>();

    // 切量识别
    private boolean preferOversea = false;
    /**
     * Set by the first connectivity broadcast after registration, which is otherwise ignored, so
     * only later network changes start a weight check.
     */
    private boolean skipFirstConnectChange = false;

    /**
     * True once a test override is read from preferences; savePreferOversea then ignores
     * server-sent codes for the rest of the process.
     */
    private boolean preferOverseaFixed = false;

    private static volatile IpStrategy instance;

    private IpStrategy() {

    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see the instance only
     * after it is fully constructed.
     */
    public static IpStrategy getInstance() {
        if (instance == null) {
            synchronized (IpStrategy.class) {
                if (instance == null) {
                    instance = new IpStrategy();
                }
            }
        }
        return instance;
    }

    public void init(Context context, IpProvider callback) {
        this.context = context;
        this.provider = callback;
        this.prefs = this.context.getSharedPreferences("comm_communication_ip_list_sp_v2", Context.MODE_PRIVATE);

        loadIPLists();
        loadPreferOversea();

        // The weights are seeded with every global IP, plus the oversea IPs only when oversea is
        // preferred, each at 100. initWeights throws if this combined list is empty.
        List<String> preferIPList = new ArrayList<>(globalIPList);
        if (preferOversea) {
            preferIPList.addAll(overseaIPList);
        }

        IpWeightManager.getInstance().initWeights(preferIPList);

        checkIPWeight();

        fetchServerIPList();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receiver registered on the given context; each reconnect re-runs the probe against the
        // current lists and preference.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!skipFirstConnectChange) {
                    skipFirstConnectChange = true;
                    return;
                }

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A disconnect or a missing active network does nothing; a probe only makes sense
                // once a network is up.
                if (networkInfo != null && networkInfo.isConnected()) {
                    CommLogUtil.e("IPStrategyV2", "connection change connected");
                    checkIPWeight();
                }
            }
        }, intentFilter);

        // Any weight change, from a probe or from a task result, calls
        // CommRequestExecutor.closeConnections().
        IpWeightManager.getInstance().setListener(new IpWeightManager.WeightListener() {
            @Override
            public void onWeightChanged() {

                CommRequestExecutor.closeConnections();
            }
        });
    }

    /**
     * The callback first replaces and persists the lists, then applies the preference, then
     * re-probes, so the probe uses both the new lists and the new preference.
     */
    private void fetchServerIPList() {
        CommLogUtil.e("IPStrategyV2", "start fetch server ip list");
        provider.addServerIPSuccessCallback(new ServerIPCallback() {
            @Override
            public void onServerIPList(int preferCode, List<String> globalIPList, List<String> overseaIPList) {

                CommLogUtil.e("IPStrategyV2", "serverIPProvider back");
                updateIPLists(globalIPList, overseaIPList);
                // Example: preferCode 1 gives savePreferOversea(false), 2 gives true, and 0 skips
                // the call and keeps the loaded preference.
                if (preferCode != defaultCode) {
                    savePreferOversea(preferCode == overseaCode);
                }
                checkIPWeight();
            }
        });
    }

    /**
     * The preferred group is passed as priorIP. The live list objects are passed, so a later
     * updateIPLists changes what a running probe iterates over. preferOversea also becomes
     * checkAll, which makes the probe measure both groups.
     */
    public void checkIPWeight() {
        CommLogUtil.e("IPStrategyV2", "startIPWeightCheck");
        List<String> priorIP;
        List<String> extIP;
        if (preferOversea) {
            priorIP = overseaIPList;
            extIP = globalIPList;
        } else {
            priorIP = globalIPList;
            extIP = overseaIPList;
        }

        IpWeightManager.getInstance().refreshWeights(priorIP, extIP, preferOversea);
    }

    private void loadPreferOversea() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other stored
        // string yields false, and in both cases the preference is fixed.
        String preferOverseaFlagForTest = prefs.getString("preferOverseaFlagForTest", null);
        if (preferOverseaFlagForTest != null) {
            preferOversea = Boolean.parseBoolean(preferOverseaFlagForTest);
            preferOverseaFixed = true;
            return;
        }

        // Reads the same key that savePreferOversea writes, so the last server-chosen preference
        // survives restarts.
        preferOversea = prefs.getBoolean("comm_communication_ip_list_sp_v2", false);
        // outside the UTC+8 time zone the oversea IPs are preferred
        int offsetHour = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        if (offsetHour != 8) {
            preferOversea = true;
        }

        if (CommLogUtil.isLogOpen()) {
            CommLogUtil.e("IPStrategyV2", "initPreferOversea:" + preferOversea);
        }
    }

    /**
     * Stored sets replace the list fields with new CopyOnWriteArrayList objects, and order is lost
     * because the values were stored as sets. An empty stored list falls back to the provider
     * defaults, and the oversea gateway host is added only with those defaults and only while the
     * route switch is on.
     */
    private void loadIPLists() {
        globalIPList = readGlobalIPs();
        if (globalIPList == null || globalIPList.size() == 0) {
            globalIPList.addAll(provider.getDefaultGlobalIPList());
        }

        overseaIPList = readOverseaIPs();
        if (overseaIPList == null || overseaIPList.size() == 0) {
            overseaIPList.addAll(provider.getDefaultOverseaIPList());
            if (RouteConfig.isAkamaiEnabled()) {
                overseaIPList.add("oversea-gateway.example");
            }
        }

        if (CommLogUtil.isLogOpen()) {
            StringBuilder sb = new StringBuilder();
            for (String ip : globalIPList) {
                sb.append(ip + "==");
            }
            StringBuilder sb2 = new StringBuilder();
            for (String ip : overseaIPList) {
                sb2.append(ip + "==");
            }
            CommLogUtil.e("IPStrategyV2", "initServerIPList: global:" + sb.toString() + ", oversea:" + sb2.toString());
        }
    }

    /**
     * Updates the in-memory flag and then persists it with a synchronous commit, so checkIPWeight
     * sees the new value straight away.
     */
    private void savePreferOversea(boolean preferOversea) {
        if (preferOverseaFixed) {
            return;
        }

        this.preferOversea = preferOversea;
        this.prefs.edit().putBoolean("comm_communication_ip_list_sp_v2", preferOversea).commit();
    }

    private void saveGlobalIPs(List<String> globalIPList) {
        if (globalIPList != null) {
            // Converting to a HashSet drops duplicate IPs and their order before storing.
            HashSet<String> set = new HashSet<>(globalIPList);
            this.prefs.edit().putStringSet("comm_businessServerIPValue_v2", set).commit();
        }
    }

    private void saveOverseaIPs(List<String> overseaIPList) {
        if (overseaIPList != null) {
            HashSet<String> set = new HashSet<>(overseaIPList);
            this.prefs.edit().putStringSet("comm_businessOverseaServerIPValue_v2", set).commit();
        }
    }

    /**
     * Never returns null: a missing or empty stored set yields an empty list, which loadIPLists
     * treats as "use defaults".
     */
    private List<String> readGlobalIPs() {
        Set<String> set = this.prefs.getStringSet("comm_businessServerIPValue_v2", null);
        if (set != null && set.size() > 0) {
            return new CopyOnWriteArrayList<>(set);
        } else {
            return new CopyOnWriteArrayList<>();
        }
    }

    private List<String> readOverseaIPs() {
        Set<String> set = this.prefs.getStringSet("comm_businessOverseaServerIPValue_v2", null);
        if (set != null && set.size() > 0) {
            return new CopyOnWriteArrayList<>(set);
        } else {
            return new CopyOnWriteArrayList<>();
        }
    }

    /**
     * A null or empty incoming list keeps the current in-memory group. The contents are replaced
     * in place, so lists already handed to a probe see the update.
     */
    private void updateIPLists(List<String> globalIPList, List<String> overseaIPList) {
        if (globalIPList != null && globalIPList.size() > 0) {
            this.globalIPList.clear();
            this.globalIPList.addAll(globalIPList);
        }

        if (overseaIPList != null && overseaIPList.size() > 0) {
            this.overseaIPList.clear();
            this.overseaIPList.addAll(overseaIPList);
        }

        // An empty incoming list is still saved as an empty set, which readGlobalIPs or
        // readOverseaIPs treats as absent on the next launch, so the defaults load then. A null
        // list is not saved at all.
        saveGlobalIPs(globalIPList);
        saveOverseaIPs(overseaIPList);
    }
}
