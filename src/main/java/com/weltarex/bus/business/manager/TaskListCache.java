/*
 * Keeps one process-wide list of task items in memory and mirrors it to local storage as JSON
 * through SpUtil under the key "task_model_local". The single instance is created lazily by
 * getInstance, and its constructor loads any saved JSON straight away. setTaskList replaces the
 * list and writes it back at once. getTaskList reloads only if the list is still null.
 */
package com.weltarex.bus.business.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.model.TaskModel;

import java.util.ArrayList;
import java.util.List;

public class TaskListCache {
    private Context context;

    /**
     * Never null once construction finishes, because loadFromLocal falls back to an empty list.
     * setTaskList stores the caller's list itself, so later edits to it show up here but are
     * persisted only by the next save().
     */
    private List<TaskModel.TaskModelItem> taskList = null;
    private static volatile TaskListCache instance = null;

    private TaskListCache(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        loadFromLocal();
    }

    /**
     * Uses double-checked locking on the volatile instance. If no instance exists yet and context
     * is null, it returns null without creating one, so the first caller must pass a Context.
     */
    public static TaskListCache getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskListCache.class) {
                if (instance == null) {
                    if (context == null) {
                        return instance;
                    }
                    instance = new TaskListCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void loadFromLocal() {
        if (this.context == null) {
            return;
        }
        // Reads the string that save() writes under the same key. A missing or empty string skips
        // parsing and ends in the empty-list fallback below.
        String destStr = SpUtil.getInstance(this.context).getString("task_model_local");
        if (!TextUtils.isEmpty(destStr)) {
            try {
                Gson gson = new Gson();
                // The TypeToken keeps the element type, so Gson builds TaskModelItem objects
                // rather than maps. Malformed JSON throws into the catch and leaves taskList null,
                // so the fallback below applies.
                List<TaskModel.TaskModelItem> tmpList = (List<TaskModel.TaskModelItem>) gson.fromJson(destStr, new TypeToken<ArrayList<TaskModel.TaskModelItem>>(){}.getType());
                if (tmpList != null) {
                    this.taskList = new ArrayList<>(tmpList);
                }
            } catch (Exception e) {
            }
        }
        if (this.taskList == null) {
            this.taskList = new ArrayList<>();
        }
    }

    public void save() {
        // Special floating values are allowed, so NaN or infinite numbers do not make toJson
        // throw. Any failure is dropped and the stored string stays as it was.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        try {
            String taskStr = gson.toJson(this.taskList);
            SpUtil.getInstance(this.context).putString2("task_model_local", taskStr);
        } catch (Exception e) {
        }
    }

    public void setTaskList(List<TaskModel.TaskModelItem> taskList) {
        if (taskList == null) {
            return;
        }
        this.taskList = taskList;
        save();
    }

    public List<TaskModel.TaskModelItem> getTaskList() {
        if (this.taskList == null) {
            loadFromLocal();
        }
        return this.taskList;
    }
}
