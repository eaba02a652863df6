/*
 * Runs the offline ticket sale screen for one schedule, showing the remaining ticket count, the
 * departure and destination stations, the price and a payment QR code. initUi reads the fragment
 * arguments and wires the listeners. loadData then fetches the sale data, keeps only the routes
 * leaving from the departure station, and picks a default destination. After that,
 * handlerLoopCount polls the remaining count every loopTime milliseconds until the fragment is
 * destroyed. Count edits, price edits and the destination dialog all write into shared fields
 * (liveCount, selectedStationItem, stationList), and every request is signed with a double MD5
 * over concatenated values plus a fixed key string.
 */
package com.weltarex.bus.business.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.adapter.StationAdapter2;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.UnderLineSaleModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下售票
 */
public class SellTicketFragment extends BaseFragment2 {

    /**
     * Message code that drives the remaining-count polling loop; it is queued with a delay and
     * removed again in onDestroy.
     */
    public static final int GET_COUNUT_DATA = 180092929;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.vitual_line)
    View vitualLine;
    @BindView(R.id.vitual_line_bottom)
    View vitualLineBottom;
    @BindView(R.id.tv_change_station)
    TextView tvChangeStation;
    @BindView(R.id.tv_change_price)
    TextView tvChangePrice;
    @BindView(R.id.tv_price)
    EditText etPrice;
    @BindView(R.id.tv_from_station)
    TextView tvFromStation;
    @BindView(R.id.tv_to_station)
    TextView tvToStation;
    @BindView(R.id.tv_left_count)
    TextView tvCount;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.iv_reduce)
    ImageView ivReduce;
    @BindView(R.id.tv_change_count)
    TextView tvChangeCount;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_ticket_status)
    TextView tvTicketStatus;

    /**
     * Read from the arguments in initUi and sent with every request.
     */
    private int scheduleId;
    /**
     * Remaining ticket count shown in tvCount; the poll, the server data and the local +/- buttons
     * all overwrite it, and it stays between 0 and seatCount when edited locally.
     */
    private int liveCount;
    /**
     * Upper limit for the + button; it is 0 until loadData succeeds, so + is refused before that.
     */
    private int seatCount;
    /**
     * Passed on to PayRecordFragment when the payment record entry is opened.
     */
    private boolean isDriver = true;
    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_sell_ticket;
    }

    /**
     * Delay between polls in milliseconds; 30000 gives one count request every 30 seconds.
     */
    public int loopTime = 30000;

    private List<UnderLineSaleModel.StationItemModel> stationList;//可选目标站点集合
    /**
     * Static, so every instance shares the list that the latest newInstance call stored; initUi
     * feeds it to the station adapter and loadData takes its last item as the default destination.
     */
    private static List<TaskDetailModel.TaskDetailItem> taskDetailList;//任务站点list
    private TaskDetailModel.TaskDetailItem fromTaskItem;//出发站点item
    private TaskDetailModel.TaskDetailItem selectedStationItem;//选中的站点
    private Dialog stationDialog;//选择站点dialog
    private ListView stationListView;//dialog中的list
    private TextView tvSure;//dialog中的确定按钮
    private StationAdapter2 stationAdapter;

    /**
     * 定时获取余票数更新
     */
    public Handler handlerLoopCount = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GET_COUNUT_DATA:
                    try {
                        final UserModel model = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
                        // With no logged-in user, nothing is requested or rescheduled, so the loop
                        // ends here.
                        if (model == null || model.getData() == null) {
                            return;
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("scheduleId", scheduleId + "");
                        // The sign is md5(md5(scheduleId + key)); for scheduleId 12 the hashed
                        // text is "12" followed by the key string.
                        StringBuffer sign = new StringBuffer().append(scheduleId + "");
                        sign.append("YOUR_SIGN_KEY");
                        params.put("sign", Md5Util.md5(Md5Util.md5(sign.toString())));
                        BusApi.getLeftCountByLoop(params, new RequestCallback<BusinessResponse<Integer>>() {
                            @Override
                            public void onSuccess(BusinessResponse<Integer> response) {
                                // Once the UI can no longer be updated, the callback returns
                                // without rescheduling, which also ends the loop.
                                if (!canUpdateUi()) {
                                    return;
                                }
                                // The count is taken only while the button reads 修改, so a poll
                                // does not overwrite a count the user is editing (the button reads
                                // 保存 during editing). Even when this check fails, the next poll is
                                // still scheduled below.
                                if (response != null && response.getData() != null && response.getCode() == 1 && tvChangeCount.getText().equals("修改")) {
                                    tvCount.setText(response.getData() + "");
                                    liveCount = response.getData();
                                    if (liveCount == 0) {//余票数为0，修改交易状态
                                        changeSellStatus(false);
                                    } else if (liveCount > 0) {
                                        changeSellStatus(true);
                                    }
                                }
                                handlerLoopCount.sendEmptyMessageDelayed(GET_COUNUT_DATA, loopTime);
                            }

                            @Override
                            public void onError(int statusCode, String msg) {
                                if (!canUpdateUi()) {
                                    return;
                                }
                                // A network error still schedules the next poll, so polling keeps
                                // retrying every loopTime.
                                handlerLoopCount.sendEmptyMessageDelayed(GET_COUNUT_DATA, loopTime);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while building or sending the request drops the queued
                        // messages, and no new poll is scheduled.
                        handlerLoopCount.removeMessages(GET_COUNUT_DATA);
                    }
                    break;
            }
        }
    };

    /**
     * Stores allTaskItem in the static list rather than in the Bundle; the schedule id, the
     * departure item and the driver flag go into the arguments that initUi reads.
     */
    public static SellTicketFragment newInstance(int id, TaskDetailModel.TaskDetailItem item, List<TaskDetailModel.TaskDetailItem> allTaskItem, boolean isDriver) {
        SellTicketFragment fragment = new SellTicketFragment();
        taskDetailList = allTaskItem;
        Bundle bundle = new Bundle();
        bundle.putInt("scheduleId", id);
        bundle.putSerializable("taskDetailItem", item);
        bundle.putBoolean("isDriver", isDriver);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add://修改票数加号
                // For example, with seatCount 40 a count of 39 becomes 40, but at 40 the toast is
                // shown instead. Any successful increase makes the ticket sellable again.
                if (liveCount < seatCount) {//余票数不可高于座位数
                    liveCount++;
                    changeSellStatus(true);
                } else {
                    showToastShort("修改单可售票张数不得大于车辆的座位数");
                }
                tvCount.setText(liveCount + "");
                break;
            case R.id.iv_reduce://修改票数减号
                // The count never drops below 0; reaching 0 switches the screen to sold out.
                if (liveCount > 0) {
                    liveCount--;
                }
                if (liveCount == 0) {//余票数为0，修改交易状态
                    changeSellStatus(false);
                }
                tvCount.setText(liveCount + "");
                break;
            case R.id.ll_left://返回键
                finish();
                break;
            case R.id.ll_right://收款记录
                ((BaseFragmentActivity2) getActivity()).pushFragment(PayRecordFragment.newInstance(isDriver));
                break;
            case R.id.tv_change_count://修改余票数
                // The button label doubles as the edit state: 修改 opens editing and shows the +/-
                // icons, and 保存 submits liveCount to the server.
                if (tvChangeCount.getText().equals("修改")) {//点击修改，显示+-号选择余票数
                    ivAdd.setVisibility(View.VISIBLE);
                    ivReduce.setVisibility(View.VISIBLE);
                    tvChangeCount.setText("保存");
                    break;
                } else {//已修改过票数，点击时为保存，去调取修改接口
                    final UserModel model = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
                    if (model == null || model.getData() == null) {
                        return;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", model.getData().getUserId() + "");
                    params.put("companyId", model.getData().getCompanyId() + "");
                    params.put("scheduleId", scheduleId + "");
                    params.put("liveCount", liveCount + "");
                    // The sign order is userId, scheduleId, companyId, liveCount; for example,
                    // userId 7, scheduleId 12, companyId 3 and liveCount 5 give "71235" plus the
                    // key, hashed twice.
                    StringBuffer sign = new StringBuffer().append(model.getData().getUserId())
                            .append(scheduleId)
                            .append(model.getData().getCompanyId())
                            .append(liveCount);
                    sign.append("YOUR_SIGN_KEY");
                    params.put("sign", Md5Util.md5(Md5Util.md5(sign.toString())));
                    BusApi.changeLeftCount(params, new RequestCallback<BusinessResponse>() {
                        @Override
                        public void onSuccess(BusinessResponse response) {
                            // The edit mode closes whether or not the server accepts the change,
                            // and liveCount keeps the locally edited value either way.
                            tvChangeCount.setText("修改");
                            ivAdd.setVisibility(View.INVISIBLE);
                            ivReduce.setVisibility(View.INVISIBLE);
                            if (response != null && response.getCode() == 1) {
                                showToastShort("余票数修改成功");
                            } else if (response != null && response.getMsg() != null) {
                                showToastShort(response.getMsg());
                            } else {
                                showToastShort("余票数修改失败");
                            }
                        }

                        @Override
                        public void onError(int statusCode, String msg) {
                            showToastShort("余票数修改失败，请检查网络");
                            tvChangeCount.setText("修改");
                            ivAdd.setVisibility(View.INVISIBLE);
                            ivReduce.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                break;
            case R.id.tv_change_station://点击修改目的地，出现dialog
                showStationDialog();
                break;
            case R.id.tv_change_price://点击修改价格，可点击编辑
                // The label again acts as state: 修改 enables the price field, and 保存 only disables
                // it again, leaving the typed text in etPrice.
                if (tvChangePrice.getText().equals("修改")) {
                    tvChangePrice.setText("保存");
                    setEditPriceFocus(true);
                    break;
                } else {
                    tvChangePrice.setText("修改");
                    setEditPriceFocus(false);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * 售票锁定，可售状态
     */

    public void changeSellStatus(boolean canSell) {
        // Only the QR code visibility and the status text change; the count and the listeners are
        // untouched.
        if (canSell) {//余票数不为零，可售票
            ivCode.setVisibility(View.VISIBLE);
            tvTicketStatus.setText("微信扫描二维码，向我支付车费");
        } else {//余票数为0，不可售票
            ivCode.setVisibility(View.INVISIBLE);
            tvTicketStatus.setText("已售罄");
        }
    }

    /**
     * initTitle runs before the argument checks, so the title bar works even when the arguments or
     * the departure item are missing. In that case the station, count and price listeners are
     * never attached.
     */
    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        initTitle();
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        scheduleId = bundle.getInt("scheduleId");
        isDriver = bundle.getBoolean("isDriver");
        fromTaskItem = (TaskDetailModel.TaskDetailItem) bundle.getSerializable("taskDetailItem");
        if (fromTaskItem == null) {
            return;
        }
        // Software rendering is needed so the dashed-line background draws as dashes instead of a
        // solid line under hardware acceleration.
        vitualLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//设置View背景虚线
        vitualLineBottom.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tvChangeStation.setOnClickListener(this);
        tvChangePrice.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivReduce.setOnClickListener(this);
        tvChangeCount.setOnClickListener(this);
        tvFromStation.setText(fromTaskItem.getStationName());
        // Pressing Done hides the keyboard and leaves price editing, the same as pressing 保存.
        etPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {//监听键盘回车键
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {//收起键盘
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    setEditPriceFocus(false);
                    tvChangePrice.setText("修改");
                    return true;
                }
                return false;
            }
        });
        // One adapter lives for the whole fragment and is reused by every dialog, so the station
        // selected in the list persists between dialog openings.
        stationAdapter = new StationAdapter2(getActivity(), new ArrayList<TaskDetailModel.TaskDetailItem>());
        if (taskDetailList != null) {
            stationAdapter.setItems(taskDetailList);
        }
    }

    /**
     * 获取线下售票实况
     */
    @Override
    protected void loadData() {
        // Without a logged-in user, nothing is loaded and polling never starts.
        UserModel model = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        if (model == null || model.getData() == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", model.getData().getUserId() + "");
        params.put("companyId", model.getData().getCompanyId() + "");
        params.put("scheduleId", scheduleId + "");
        // The sign is built from userId, scheduleId and companyId in that order, followed by the
        // key, then hashed twice.
        StringBuffer sign = new StringBuffer().append(model.getData().getUserId())
                .append(scheduleId)
                .append(model.getData().getCompanyId());
        sign.append("YOUR_SIGN_KEY");
        params.put("sign", Md5Util.md5(Md5Util.md5(sign.toString())));
        BusApi.getUnderLineSaleSchedule(params, new RequestCallback<UnderLineSaleModel>() {
            @Override
            public void onSuccess(UnderLineSaleModel model) {
                if (!canUpdateUi()) {
                    return;
                }
                if (model != null && model.getCode() == 1 && model.getData() != null) {
                    // Routes whose departure is not this fragment's departure station are dropped;
                    // the count, date and default destination are only set when at least one route
                    // remains.
                    stationList = filterStationList(model.getData().getStationProperties());//筛选出从出发站点出发的站点
                    if (stationList != null && stationList.size() > 0) {
                        tvCount.setText(model.getData().getLiveCount() + "");
                        tvDate.setText(model.getData().getSendDate() + " " + model.getData().getSendTime() + "出发");
                        liveCount = model.getData().getLiveCount();
                        seatCount = model.getData().getSeatCount();
                        if (taskDetailList != null) {//获取到全部站点信息，默认选中最后一个站点
                            // The last task station becomes the default destination, and
                            // switchToStation then looks it up among the filtered routes to fill
                            // in the name, price and QR code.
                            selectedStationItem = taskDetailList.get(taskDetailList.size() - 1);
                            if (selectedStationItem != null) {
                                switchToStation();//初始化目标站点，价格和二维码
                            }
                        }
                    }
                    // Polling starts after any successful response with data, even when no
                    // matching route was found.
                    handlerLoopCount.sendEmptyMessageDelayed(GET_COUNUT_DATA, loopTime);
                } else if (model != null) {
                    showToastShort(model.getMsg());
                }
            }

            @Override
            public void onError(int statusCode, String msg) {
                if (canUpdateUi()) {
                    showToastShort("获取售票信息失败，请检查网络");
                }
            }
        });
    }

    /**
     * 初始化Title
     */
    public void initTitle() {
        // Also attaches the price button listener, which initUi attaches again; the second call
        // replaces it with the same listener.
        llLeft.setVisibility(View.VISIBLE);
        llLeft.setOnClickListener(this);
        ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        llRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        tvRight.setText("收款记录");
        tvTitle.setText("线下售票");
        tvChangePrice.setOnClickListener(this);
        llRight.setOnClickListener(this);
    }

    /**
     * 选择出发站点，设置可选的站点集合
     *
     * @param all 后台送回的所有站点信息
     * @return 出发站点与当前出发站点相同的站点集合
     */
    public List<UnderLineSaleModel.StationItemModel> filterStationList(List<UnderLineSaleModel.StationItemModel> all) {
        // A missing departure item yields an empty list, which keeps loadData from filling in the
        // count and destination.
        List<UnderLineSaleModel.StationItemModel> result = new ArrayList<>();
        if (fromTaskItem == null) {
            return result;
        }
        for (UnderLineSaleModel.StationItemModel item : all) {
            // For example, if the departure station id is 5, routes 5→8 and 5→9 are kept and route
            // 3→8 is dropped.
            if (fromTaskItem.getStationId() == item.getFromStationId()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 切换目的站点
     */
    public void switchToStation() {
        if (stationList == null) {
            return;
        }
        // Scans every filtered route for the one ending at the selected station; if none matches,
        // the destination, price and QR code keep their previous values, and if several match, the
        // last one wins.
        for (UnderLineSaleModel.StationItemModel item : stationList) {
            if (selectedStationItem != null && item.getToStationId() == selectedStationItem.getStationId()) {
                tvToStation.setText(item.getToStationName());
                etPrice.setText(item.getSellPrice() + "");
                // A QR string that fails to decode gives a null bitmap, which clears the image.
                ivCode.setImageBitmap(stringToBitmap(item.getQrCode()));//切换二维码
            }
        }
    }

    /**
     * 展示dialog选项
     */
    public void showStationDialog() {
        // The Dialog object is created once and reused, but its content view is inflated again on
        // every opening.
        if (stationDialog == null) {
            stationDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_station_check_dialog, null);
        stationListView = (ListView) dialogView.findViewById(R.id.listview);
        tvSure = (TextView) dialogView.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {//确定按钮
            @Override
            public void onClick(View v) {
                // The adapter's current selection becomes the destination, and switchToStation
                // then refreshes the name, price and QR code for it.
                selectedStationItem = stationAdapter.getSelectedItem();
                stationDialog.cancel();
                switchToStation();
            }
        });
        stationListView.setAdapter(stationAdapter);//设置站点列表
        ImageView ivCancel = (ImageView) dialogView.findViewById(R.id.tv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stationDialog.cancel();
            }
        });
        stationDialog.setContentView(dialogView);
        Window dialogWindow = stationDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        lp.width = DensityUtil.getScreenWidth(getActivity());
        // The screen height is divided by 3 before multiplying, in integer math; a height of 1921
        // gives 640 × 2 = 1280 pixels.
        lp.height = DensityUtil.getScreenHeight(getActivity()) / 3 * 2;
        dialogWindow.setAttributes(lp);
        // The dialog is only shown while the activity is alive and not finishing, since showing a
        // dialog on a finishing activity can fail.
        if (getActivity() != null && !getActivity().isFinishing()) {
            stationDialog.show();
        }
    }

    /**
     * 设置价格编辑框是否可用
     */
    public void setEditPriceFocus(boolean flag) {
        // When enabled, the field takes focus and the cursor moves to the end of the current
        // price.
        if (flag) {//可用
            etPrice.setEnabled(true);
            etPrice.setFocusable(true);
            etPrice.requestFocus();
            etPrice.setSelection(etPrice.getText().length());
        } else {//不可用
            // Disabling is the only change; the focus and the text stay as they are.
            etPrice.setEnabled(false);
        }
    }

    /**
     * 字符串转bitmap
     *
     * @param str Base64编码的图片
     * @return 解码失败时为null
     */
    public static Bitmap stringToBitmap(String str) {
        // Malformed Base64 throws an exception, which is caught here, so the result is null. Valid
        // Base64 that is not an image also gives null, because decodeByteArray returns null.
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so the loop stops; a request already in flight checks canUpdateUi
        // in its callback.
        handlerLoopCount.removeMessages(GET_COUNUT_DATA);
    }
}
