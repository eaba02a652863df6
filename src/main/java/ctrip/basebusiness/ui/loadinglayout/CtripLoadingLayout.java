/*
 * Overlays request state on a frame's content: a loading view inflated at construction, and at
 * most one error view inflated on demand from layout ids read from XML attributes. It implements
 * BaseServerInterface, so a request start shows the loading view. Success, failure and cancel go
 * through sendSuccess, sendFail and sendCancel, which hide loading, choose and show an error view
 * by error code, and forward to a LoadingCallback. Error views are only made visible when the
 * show_error_layout attribute is true. Button listeners set beforehand are bound into each new
 * error view, and the update methods edit the views from the latest inflation.
 */
package ctrip.basebusiness.ui.loadinglayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.bus.Bus;
import ctrip.base.ui.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

/**
 * 加载视图布局，集成了加载中/失败视图处理类 <br>
 * 在需要 显示部分处理 时都可以使用 使用方式如：<br>
 * <br>
 * <code>
 * &ctrip.basebusiness.ui.loadinglayout.CtripLoadingLayout<br>
&nbsp; android:id="@+id/loadinglayout"<br>
&nbsp; android:layout_width="fill_parent"<br>
&nbsp; android:layout_height="fill_parent"/&gt
 * </code>
 */
public class CtripLoadingLayout extends FrameLayout implements BaseServerInterface {
    /**
     * Created once in setUpPartProcessLayout and reused for every show and hide.
     */
    public View loadingLayout;
    /**
     * Replaced on each error inflation after the previous one is removed from this frame, so at
     * most one is a child.
     */
    protected View errorLayout;
    /**
     * Set only from the show_error_layout attribute; when false, showErrorInfo returns at once and
     * showError and hideError leave visibility unchanged.
     */
    private boolean showErrorLayout = false;// 是否展示部分处理的失败视图
    /**
     * Only the two-argument constructor sets this; the default dial action reads it, while
     * inflation uses getContext().
     */
    private Context context;

    /**
     * Set in onDetachedFromWindow and not cleared by onAttachedToWindow; while it is true, no
     * LoadingCallback method is called.
     */
    public boolean isDetachFromWindow = false;

    private View dailBtn;
    private TextView refreshBtn;
    private TextView loadingText;
    private TextView errorText;
    private TextView loadingTips;
    private ImageView loadingBack;

    /**
     * Stored until the next error inflation binds them to the buttons of the new error view.
     */
    private View.OnClickListener refreashClickListener;
    private View.OnClickListener loginClickListener;
    /**
     * Run by the default dial action after it requests the call; the listener overload of sendFail
     * replaces it.
     */
    private View.OnClickListener kownClickListener;
    private View.OnClickListener dailClickListener;
    private OnClickListener backClickListener;

    private LoadingCallback callBackListener;

    /**
     * Used by the one-argument constructor, and when the loading_layout attribute is absent.
     */
    private int loadingLayoutRes = R.layout.common_list_view_loading_indicator;// 待机加载视图
    /**
     * Each of these ids is 0 when its attribute is absent, and a 0 id makes the matching show
     * method add no error view.
     */
    private int netUnconnectLayoutRes;// 网络失败视图结构:无网络
    private int netFailLayoutRes;// 网络失败视图结构:网络失败
    private int netTimeoutLayoutRes;// 网络失败视图结构:超时
    private int dataFailLayoutRes;// 网络失败视图结构:服务器返回的json异常
    private int otherFailLayoutRes;// 网络失败视图结构:其他异常
    private int normalFailLayoutRes;// 普通失败视图
    private int noDataLayoutRes;// 无数据
    private int filterNoDataLayoutRes; // 无筛选数据
    private int noLoginLayoutRes;// 未登录布局
    private int onlyInfoLayoutRes;// 只有信息，无可以提供操作
    private ImageView errorPic;

    /**
     * Incremented by every sendSuccess, cached results included; only resetSuccessCount sets it
     * back to 0.
     */
    private int successCount = 0;// 网络加载成功次数

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        isDetachFromWindow = true;
        super.onDetachedFromWindow();
    }

    /**
     * No attributes are read here, so every error layout id keeps its 0 default, the loading layout
     * keeps its default, and the context field stays null.
     */
    public CtripLoadingLayout(Context context) {
        super(context);
        setUpPartProcessLayout();
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if (attrs != null) {
            // Reads only what the element declares in XML; any attribute not set falls back to the
            // defaults given here.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtripLoadingLayout);
            if (typedArray != null) {
                showErrorLayout = typedArray.getBoolean(R.styleable.CtripLoadingLayout_show_error_layout, false);
                loadingLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_loading_layout, //
                        R.layout.common_list_view_loading_indicator);

                netUnconnectLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_net_unconnect, //
                        0);
                netFailLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_net_fail, //
                        0);
                netTimeoutLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_net_timeout, //
                        0);
                dataFailLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_data_fail, //
                        0);
                otherFailLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_other, //
                        0);

                normalFailLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_normal_fail, //
                        0);
                noDataLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_no_data_fail, //
                        0);
                filterNoDataLayoutRes = typedArray.getResourceId(//
                        R.styleable.CtripLoadingLayout_error_layout_filter_no_data_fail, //
                        0);
                noLoginLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_no_login, //
                        0);
                onlyInfoLayoutRes = typedArray.getResourceId( //
                        R.styleable.CtripLoadingLayout_error_layout_only_info, //
                        0);

                // The TypedArray must be recycled after the last read; its values are already
                // copied into fields.
                typedArray.recycle();
            }
        }

        // Inflation uses loadingLayoutRes, so the attributes must be read first for a custom
        // loading layout to take effect.
        setUpPartProcessLayout();
    }

    /**
     * 添加部分处理的布局
     */
    @SuppressLint("InflateParams")
    protected void setUpPartProcessLayout() {
        // add loading layout
        loadingLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                loadingLayoutRes, null);

        // loadingText and loadingTips stay null if the layout lacks those ids, and the methods
        // that use them then do nothing.
        if (loadingLayout != null) {
            loadingText = (TextView) loadingLayout.findViewById(R.id.load_layout_loading_text);
            loadingTips = (TextView) loadingLayout.findViewById(R.id.loadingTipsDescript);
            // The tips line starts hidden; only setTipsDescript shows it.
            if (loadingTips != null)
                loadingTips.setVisibility(View.GONE);
        }

        // In the layout editor preview, the loading view is inflated but not added as a child.
        if (isInEditMode())
            return;

        // The view was inflated without a parent, so these full-size, centered params replace
        // whatever its root declared.
        addView(loadingLayout, new FrameLayout.LayoutParams(//
                LayoutParams.MATCH_PARENT, //
                LayoutParams.MATCH_PARENT, //
                Gravity.CENTER));
    }

    /**
     * 显示待加载界面
     */
    public void showProcess() {
        showProcess(false);
    }

    /**
     * 显示待加载界面
     */
    public void showProcess(boolean cannotClickBack) {
        // The back image is looked up once and cached; its listener is set again on every call, so
        // a listener set later with setBackClickListener applies from the next show.
        if (loadingBack == null)
            loadingBack = (ImageView) loadingLayout.findViewById(R.id.loading_back);

        if (loadingBack != null) {
            loadingBack.setOnClickListener(backClickListener);
            // true shows the back image and false hides it.
            if (cannotClickBack)
                loadingBack.setVisibility(VISIBLE);
            else
                loadingBack.setVisibility(GONE);
        }

        if (loadingLayout != null) {
            // Being clickable lets the overlay take touches so the views beneath it do not receive
            // them.
            loadingLayout.setClickable(true);
            loadingLayout.setVisibility(VISIBLE);
            // Needed because an error view added later sits above the loading view in drawing
            // order.
            loadingLayout.bringToFront();
        }

        if (showErrorLayout && errorLayout != null)
            errorLayout.setVisibility(GONE);
    }

    /**
     * The text is not used; this behaves like showProcess().
     */
    public void showProcess(String str) {
        showProcess();
    }

    /**
     * 去除待加载界面
     */
    public void removeProcess() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(GONE);
        if (loadingTips != null)
            loadingTips.setVisibility(GONE);
    }

    /**
     * 设置提示信息
     */
    public void setTipsDescript(String descript) {
        // Tips appear only when LogUtil.xlgEnabled() returns true; removeProcess hides them again.
        if (LogUtil.xlgEnabled() && loadingTips != null) {
            loadingTips.setVisibility(VISIBLE);
            loadingTips.setText(descript);
        }
    }

    /**
     * 显示错误视图
     */
    public void showError() {
        // Does nothing unless showErrorLayout is true and an error view exists, so callers may
        // call it at any time.
        if (showErrorLayout && errorLayout != null) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(GONE);
            }
            errorLayout.setClickable(true);
            errorLayout.setVisibility(VISIBLE);
            errorLayout.bringToFront();
        }
    }

    /**
     * 获取错误视图的可见性
     */
    public boolean getErrorViewVisible() {
        if (errorLayout != null) {
            return (errorLayout.getVisibility() == View.VISIBLE);
        } else {
            return false;
        }
    }

    /**
     * 获取loading视图的可见性
     */
    public boolean getLoadingViewVisible() {
        if (loadingLayout != null) {
            return (loadingLayout.getVisibility() == View.VISIBLE);
        } else {
            return false;
        }
    }

    /**
     * 隐藏错误视图
     */
    public void hideError() {
        if (showErrorLayout && errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }

    /**
     * 显示无数据错误
     */
    public void showNoDataError() {
        // The old error view is removed before inflating, so at most one error view is a child.
        if (errorLayout != null) {
            removeView(errorLayout);
            errorLayout = null;
        }

        // A 0 no_data id leaves no error view at all, since the old one is already removed; this
        // path inflates and adds without checking showErrorLayout.
        if (noDataLayoutRes > 0) {
            errorLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    noDataLayoutRes, null);

            if (errorLayout != null) {
                dailBtn = errorLayout.findViewById(R.id.load_layout_dail_btn);
                if (dailBtn != null) {
                    // With no custom listener, the button falls back to callCenterClickListener;
                    // the listener objects are bound directly, so replacing them later does not
                    // affect this view.
                    if (dailClickListener != null) {
                        dailBtn.setOnClickListener(dailClickListener);
                    } else {
                        dailBtn.setOnClickListener(callCenterClickListener);
                    }
                }

                refreshBtn = (TextView) errorLayout.findViewById(R.id.load_layout_refreash_btn);
                // The refresh button gets no listener unless one was set before this call.
                if (refreshBtn != null && refreashClickListener != null) {
                    refreshBtn.setOnClickListener(refreashClickListener);
                }

                errorText = (TextView) errorLayout.findViewById(R.id.load_layout_error_text);
                errorPic = (ImageView) errorLayout.findViewById(R.id.listview_error_pic);
                addView(errorLayout, new FrameLayout.LayoutParams(//
                        LayoutParams.MATCH_PARENT, //
                        LayoutParams.MATCH_PARENT, //
                        Gravity.CENTER));
                // showError makes the view visible only when showErrorLayout is true; otherwise
                // the added view keeps the visibility its layout root declares.
                showError();
            }
        }
    }

    /**
     * Returns the current error view, whichever show method inflated it, or null.
     */
    public View getNoDataView() {
        return errorLayout;
    }

    /**
     * 显示筛选无数据错误
     */
    public void showFilterNoDataError() {
        // Follows the same steps as showNoDataError, using the filter_no_data layout id.
        if (errorLayout != null) {
            removeView(errorLayout);
            errorLayout = null;
        }

        if (filterNoDataLayoutRes > 0) {
            errorLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    filterNoDataLayoutRes, null);

            if (errorLayout != null) {
                dailBtn = errorLayout.findViewById(R.id.load_layout_dail_btn);
                if (dailBtn != null) {
                    if (dailClickListener != null) {
                        dailBtn.setOnClickListener(dailClickListener);
                    } else {
                        dailBtn.setOnClickListener(callCenterClickListener);
                    }
                }

                refreshBtn = (TextView) errorLayout.findViewById(R.id.load_layout_refreash_btn);
                if (refreshBtn != null && refreashClickListener != null) {
                    refreshBtn.setOnClickListener(refreashClickListener);
                }

                errorText = (TextView) errorLayout.findViewById(R.id.load_layout_error_text);
                errorPic = (ImageView) errorLayout.findViewById(R.id.listview_error_pic);
                addView(errorLayout, new FrameLayout.LayoutParams(//
                        LayoutParams.MATCH_PARENT, //
                        LayoutParams.MATCH_PARENT, //
                        Gravity.CENTER));
                showError();
            }
        }
    }

    /**
     * 显示错误信息
     * 
     * @param responseModel
     */
    public void showErrorInfo(ResponseModel responseModel) {
        showErrorInfo(responseModel, true);
    }

    /**
     * 显示错误信息
     * 
     * @param responseModel
     * @param bVisibility
     *            未使用，错误视图总会显示
     */
    public void showErrorInfo(ResponseModel responseModel, boolean bVisibility) {
        // Returns before the old error view is removed, so with showErrorLayout false any existing
        // error view stays as it is.
        if (responseModel == null || !showErrorLayout)
            return;

        if (errorLayout != null) {
            removeView(errorLayout);
            errorLayout = null;
        }

        // 按错误码选择失败视图
        int res = 0;
        // Example: code 90003 selects netTimeoutLayoutRes, and a code that is not listed, such as
        // 500, falls to otherFailLayoutRes.
        switch (responseModel.getErrorCode()) {
            case 10001:
                res = normalFailLayoutRes;
                break;
            case 90001:
                res = netUnconnectLayoutRes;
                break;
            case 90002:
                res = netFailLayoutRes;
                break;
            case 90003:
                res = netTimeoutLayoutRes;
                break;
            case 90004:
                res = dataFailLayoutRes;
                break;
            default:
                res = otherFailLayoutRes;
                break;
        }

        // A 0 id means the attribute for this error kind was not set; the old view is already
        // gone, so no error view remains.
        if (res <= 0 || getContext() == null) {
            return;
        }

        errorLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(res,
                null);

        if (errorLayout == null) {
            return;
        }

        dailBtn = errorLayout.findViewById(R.id.load_layout_dail_btn);
        if (dailBtn != null) {
            if (dailClickListener != null) {
                // These wrappers read dailClickListener and refreashClickListener when clicked, so
                // a listener replaced after inflation is the one called; the choice between custom
                // and default dial action is still fixed here.
                dailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dailClickListener.onClick(v);
                    }
                });
            } else {
                dailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callCenterClickListener.onClick(v);
                    }
                });
            }
        }

        refreshBtn = (TextView) errorLayout.findViewById(R.id.load_layout_refreash_btn);
        if (refreshBtn != null && refreashClickListener != null) {
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreashClickListener.onClick(v);
                }
            });
        }

        errorText = (TextView) errorLayout.findViewById(R.id.load_layout_error_text);
        errorPic = (ImageView) errorLayout.findViewById(R.id.listview_error_pic);
        // The layout's own text stays when the response carries no error info.
        if (errorText != null && !TextUtils.isEmpty(responseModel.getErrorInfo()))
            errorText.setText(responseModel.getErrorInfo());

        addView(errorLayout, new FrameLayout.LayoutParams(//
                LayoutParams.MATCH_PARENT, //
                LayoutParams.MATCH_PARENT, //
                Gravity.CENTER));

        showError();
    }

    public void sendFail(String requestTag, ResponseModel responseModel, boolean isCache) {
        // Loading and tips are hidden even when no error view ends up shown.
        removeProcess();
        showErrorInfo(responseModel);
        // The callback is skipped once this view has been detached from the window.
        if (callBackListener != null && !isDetachFromWindow)
            callBackListener.onFail(requestTag, responseModel, isCache);
    }

    /**
     * 请求失败，并替换“知道了”按键的监听器
     * 
     * @param listener
     *            更改当前按键的监听
     */
    public void sendFail(String requestTag, ResponseModel responseModel, View.OnClickListener listener) {
        removeProcess();
        // Stored for the default dial action, which calls it after requesting the call.
        kownClickListener = listener;
        showErrorInfo(responseModel);
        if (callBackListener != null && !isDetachFromWindow)
            callBackListener.onFail(requestTag, responseModel, false);
    }

    public void sendSuccess(String requestTag, ResponseModel responseModel, boolean isCache) {
        removeProcess();
        // Counted before the callback runs, so getSuccessCount inside the callback already
        // includes this success.
        successCount++;
        // A success hides the current error view but does not remove it.
        if (showErrorLayout && errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
        if (callBackListener != null && !isDetachFromWindow)
            callBackListener.onSuccess(requestTag, responseModel, isCache);
    }

    /**
     * Cancel changes no view; it only forwards to the callback.
     */
    public void sendCancel(String requestTag, ResponseModel responseModel) {
        if (callBackListener != null && !isDetachFromWindow)
            callBackListener.onCancel(requestTag, responseModel);
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void updateLoadingText(String updateString) {
        if (loadingText != null)
            loadingText.setText(updateString);
    }

    public void updateDailText(String updateString) {
        if (dailBtn != null)
            updateString = updateString;
    }

    /**
     * Acts on the text view from the most recent error inflation; before any error inflation it
     * does nothing.
     */
    public void updateErrorText(String updateString) {
        if (errorText != null)
            errorText.setText(updateString);
    }

    public void updateBtnErrText(String updateString) {
        if (refreshBtn != null)
            refreshBtn.setText(updateString);
    }

    public void updataErrorPic(int defPic) {
        if (errorPic != null)
            errorPic.setImageResource(defPic);

    }

    public void setCallBackListener(LoadingCallback callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * 登录点击监听
     * 
     * @param listener
     */
    public void setLoginListener(View.OnClickListener listener) {
        loginClickListener = listener;
    }

    /**
     * 刷新点击监听
     * 
     * @param listener
     */
    public void setRefreashClickListener(View.OnClickListener listener) {
        refreashClickListener = listener;
    }

    /**
     * 拨号点击监听<br>
     * 不进行设置将使用默认的客服拨号
     * 
     * @param listener
     */
    public void setDailClickListener(View.OnClickListener listener) {
        dailClickListener = listener;
    }

    /**
     * 知道了点击监听
     * 
     * @param listener
     */
    public void setKownClickListener(View.OnClickListener listener) {
        kownClickListener = listener;
    }

    /**
     * Acts only when context is the base activity type: the channel number returned by one Bus
     * call is passed into the call request, then kownClickListener runs; with the one-argument
     * constructor context is null, so a click does nothing.
     */
    private OnClickListener callCenterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (context instanceof CtripBaseActivity) {
                final CtripBaseActivity ctripActivity = (CtripBaseActivity) context;
                Object channelNumber = Bus.callData(FoundationContextHolder.context, "call/getChannelNumber");
                Bus.callData(ctripActivity, "call/goCall", ctripActivity, channelNumber, null, null);
                if (kownClickListener != null) {
                    kownClickListener.onClick(v);
                }
            }
        }
    };

    public int getSuccessCount() {
        return successCount;
    }

    public void resetSuccessCount() {
        successCount = 0;
    }

    /**
     * A request start shows loading with the back image hidden; the other three interface methods
     * forward to the send methods.
     */
    @Override
    public void bussinessStar(SenderResultModel input) {
        showProcess();
    }

    @Override
    public void bussinessSuccess(String requestTag, ResponseModel responseModel, boolean isCache) {
        this.sendSuccess(requestTag, responseModel, isCache);
    }

    @Override
    public void bussinessFail(String requestTag, ResponseModel responseModel, boolean isCache) {
        this.sendFail(requestTag, responseModel, isCache);
    }

    @Override
    public void bussinessCancel(String requestTag, ResponseModel responseModel) {
        this.sendCancel(requestTag, responseModel);
    }

    /**
     * 仅查找错误视图动画控件，速度不作调整
     * 
     * @param speed
     */
    public void setErrorAnimSpeed(float speed) {
        findViewById(R.id.gif_iv);
    }

    /**
     * 仅查找loading动画控件，速度不作调整
     * 
     * @param speed
     */
    public void setLoadingAnimSpeed(float speed) {
        findViewById(R.id.gif_iv_load);
    }

    /**
     * 设置错误视图layout_marginTop
     * 
     * @param downHeight
     */
    public void setErrorLayoutMarginTop(int downHeight) {
        // set layout_marginTop
        if (errorLayout != null) {
            // The cast holds because addView gave the view FrameLayout params; each newly inflated
            // error view gets fresh params with topMargin 0, so this must be called again after
            // every error show.
            FrameLayout.LayoutParams params = (LayoutParams) errorLayout.getLayoutParams();
            params.topMargin = downHeight;
            errorLayout.requestLayout();
        }
    }

    /**
     * 设置loading视图layout_marginTop
     * 
     * @param downHeight
     */
    public void setLoadingLayoutMarginTop(int downHeight) {
        // set layout_marginTop
        if (loadingLayout != null) {
            // The loading view is created once, so a margin set here stays in effect across shows.
            FrameLayout.LayoutParams params = (LayoutParams) loadingLayout.getLayoutParams();
            params.topMargin = downHeight;
            loadingLayout.requestLayout();
        }
    }
}
