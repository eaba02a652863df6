/*
 * Keeps one PassageListModel in memory and mirrors it to key-value storage as JSON under
 * "passager_list". The instance is built once with the application context and loads any saved
 * JSON at that point, and setPassageList replaces the model and writes it back.
 */
package com.weltarex.bus.business.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.model.PassageListModel;

public class PassageListCache {
    private volatile static PassageListCache instance;
    private Context context;

    private PassageListCache(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        load();
    }

    /**
     * Returns null if no instance exists yet and context is null. Once the instance is built,
     * later context arguments are ignored.
     */
    public static PassageListCache getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskListCache.class) {
                if (instance == null && context != null) {
                    instance = new PassageListCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PassageListModel passageList = null;

    public PassageListModel getPassageList() {
        return passageList;
    }

    public void setPassageList(PassageListModel passageList) {
        // A null argument is ignored, so the stored model cannot be cleared through this setter.
        if (passageList == null) return;
        this.passageList = passageList;
        save();
    }

    public void save() {
        // Special floating point values (NaN and infinities) are allowed in the output.
        // Serialization or storage errors are swallowed.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        try {
            String jsonString = gson.toJson(passageList);
            SpUtil.getInstance(context).putString2("passager_list", jsonString);
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to an empty model when nothing is stored or parsing fails, so getPassageList is
     * non-null whenever a context was available.
     */
    private void load() {
        if (context == null) return;
        String loadJson = SpUtil.getInstance(context).getString("passager_list");
        if (!TextUtils.isEmpty(loadJson)) {
            try {
                Gson gson = new Gson();
                PassageListModel model = gson.fromJson(loadJson, new TypeToken<PassageListModel>() {
                }.getType());
                if (model != null) {
                    passageList = model;
                }
            } catch (Exception e) {
            }
        }
        if (passageList == null) {
            passageList = new PassageListModel();
        }
    }
}
