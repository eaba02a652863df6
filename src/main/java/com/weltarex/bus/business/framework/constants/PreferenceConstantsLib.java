/*
 * Key names for preference entries such as user info, local task data, passenger lists, the push
 * token and a permission-asked marker. It also holds a mutable static flag that lives only in
 * memory and starts as false in each process.
 */
package com.weltarex.bus.business.framework.constants;

public class PreferenceConstantsLib {
  public static final String USER_INFO = "user_info";  //用户信息
  public static final String TASK_MODEL_LOCAL = "task_model_local";
  public static final String DOWNLOAD_TASK_HIS = "download_task_his";
  public static final String PASSAGER_LIST = "passager_list";
  public static final String SAVE_PUSH_TOKEN = "save_push_token";
  public static final String IS_PERMISSION_MAIN_ASKED = "is_permission_main_asked";

  /**
   * 是否需要重新提示打开权限设置dialog
   */
  public static boolean isShowPermissionDailog = false;
}
