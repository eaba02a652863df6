/*
 * Shows a paged, searchable list of lines fetched with BusApi in a RecyclerView, with
 * pull-to-refresh and load-more on scroll. Each line can open a dialog with its QR code and short
 * URL. loadData sends pageIndex, pageSize, the token and lineName. Its callback either replaces
 * lineModel, on a first page, refresh or search, or appends to it when loadingMore is set. It then
 * creates or refreshes the adapter and sets the footer. pageIndex and loadingMore are shared by
 * the scroll listener, refresh, search and both callbacks, and cancelLoadMore rolls them back when
 * a load-more fails.
 */
package com.weltarex.bus.business.fragment.firstpage;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.LineAdapter;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.crn.CRNCommomPlugin;
import com.weltarex.bus.business.fragment.BaseFragment2;
import com.weltarex.bus.business.fragment.DownloadFragment;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.constants.DTransferConstants;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.listener.LoadMoreScrollListener;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.model.manager.LineCodeInfo;
import com.weltarex.bus.business.model.manager.LineModel;
import com.weltarex.bus.business.util.DialogHelper;
import com.weltarex.bus.business.util.FileUtils;
import com.weltarex.bus.business.util.HtmlTagHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener,TextWatcher,TextView.OnEditorActionListener {
    @BindView(R.id.ry_Layout)
    RecyclerView recyclerView;
    @BindView(R.id.dt_line_name)
    EditText etLineName;
    /**
     * 1-based page number. Refresh and search reset it to 1, and load-more raises it before the
     * request goes out.
     */
    private int pageIndex = 1;
    /**
     * True from a load-more step until its response is handled. It makes the success callback
     * append to the list instead of replacing it.
     */
    private boolean loadingMore = false;
    private int pageSize = 20;
    /**
     * Updated on every text change but sent only when a load runs. An empty string is sent as is.
     */
    private String lineName = "";

    /**
     * Holds the merged rows of all pages loaded so far. When pages are appended, count stays the
     * value from the response that first set this object.
     */
    private LineModel lineModel;
    private LineAdapter adapter;
    private UserModel userModel;
    /**
     * qrBitmap and qrCodeUrl hold the result of the open QR dialog. showCodeDialog clears both
     * each time, so its buttons do nothing until data arrives.
     */
    private Bitmap qrBitmap;
    String qrCodeUrl = "";
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The arguments bundle is empty, so the fragment reads no parameters from it.
     */
    public static LineFragment newInstance() {
        LineFragment lineFragment = new LineFragment();
        lineFragment.setArguments(new Bundle());
        return lineFragment;
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_line;
    }

    /**
     * Caches the user for showCodeDialog. loadData reads the user afresh on each call.
     */
    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        initRecyclerView();
        etLineName.addTextChangedListener(this);
        etLineName.setOnEditorActionListener(this);
        userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();

    }

    /**
     * Sets a vertical list and the load-more listener, then hooks up pull-to-refresh.
     */
    public void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);

        // 滚动到底部时加载更多
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: pageSize 20, pageIndex 2 and count 45 give 40 < 45, so page 3 is
                // requested and the footer goes to state 1. With count 40 no request is made and
                // the footer goes to state 3.
                if (pageSize * pageIndex < lineModel.count) {
                    adapter.setFooterState(1);
                    loadingMore = true;
                    pageIndex++;
                    loadData();
                } else {
                    adapter.setFooterState(3);
                }
            }
        });
        initRefreshView();
    }

    /**
     * 刷新 顶部下拉刷新
     */
    public void initRefreshView() {
        // 为SwipeRefreshLayout设置颜色主题
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.text_blue1, R.color.text_blue2, R.color.white);
        // Pull-to-refresh calls onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void loadData() {
        // Without a stored token no request is sent, and neither callback runs.
        UserModel userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();
        if (userModel == null || userModel.getData() == null || userModel.getData().getToken() == null) {
            return;
        }

        // All values go as strings. pageIndex carries the page that the scroll listener, refresh
        // or search set before this call.
        Map<String, String> options = new HashMap<>();
        options.put("pageIndex", pageIndex + "");
        options.put("pageSize", pageSize + "");
        options.put("token", userModel.getData().getToken());
        options.put("lineName", lineName);

        BusApi.getInstance().getLine(options, new RequestCallback<LineModel>() {
            @Override
            public void onSuccess(final LineModel response) {
                // The spinner is stopped before the canUpdateUi check, and only when the view is
                // still bound.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                if (!canUpdateUi()) {
                    return;
                }
                // Code 1001 triggers a logout through the plugin, and the list is left unchanged.
                if (response.getCode() == 1001) {
                    new CRNCommomPlugin().loginOut(getActivity(), null, null, null);
                    return;
                }
                if (response.getCode() == 1 && response.getData() != null) {
                    // size is the row count before merging, so it is the position of the first new
                    // row. Example: 20 rows shown and page 2 appended gives scrollToPosition(20).
                    int size = 0;
                    if (lineModel != null && lineModel.getData() != null) {
                        size = lineModel.getData().size();
                    }
                    if (loadingMore) {
                        if (lineModel != null) {
                            // A fresh list holds the old rows followed by the new ones, and it
                            // replaces the data on lineModel.
                            List<LineModel.LineModelSub> lineModelSubList = new ArrayList<>();
                            lineModelSubList.addAll(lineModel.getData());
                            lineModelSubList.addAll(response.getData());
                            lineModel.setData(lineModelSubList);
                        }
                    } else {
                        // A non-append load takes the response whole, which also updates count.
                        lineModel = response;
                    }
                    // The adapter is created on the first successful load. The click listener
                    // opens the QR dialog only when the clicked view is rl_code.
                    if (adapter == null) {
                        adapter = new LineAdapter(lineModel.getData(), getActivity());
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new LineAdapter.LineClickListener() {
                            @Override
                            public void onItemClick(View rootView, final LineModel.LineModelSub lineModelSub, int position) {
                                if (rootView.getId() == R.id.rl_code) {
                                    showCodeDialog(lineModelSub);
                                }
                            }
                        });
                    } else {
                        adapter.setItems(lineModel.getData());
                    }

                    // The footer goes to state 2 while rows remain beyond pageSize times
                    // pageIndex, and to state 3 once all count rows are loaded.
                    if (pageSize * pageIndex < response.count) {
                        adapter.setFooterState(2);
                    } else {
                        adapter.setFooterState(3);
                    }
                    if (loadingMore) {
                        recyclerView.scrollToPosition(size);
                    }
                    loadingMore = false;
                } else {
                    // Any other code counts as failure. A pending load-more is rolled back and the
                    // server message is shown.
                    cancelLoadMore();
                    showToastShort(response.getMsg());
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                // A network error stops the spinner and rolls back a pending load-more, the same
                // as a failed response.
                mSwipeRefreshLayout.setRefreshing(false);
                cancelLoadMore();
                showToastShort("网络请求失败");
            }
        });
    }

    /**
     * Undoes the page step of a load-more that did not succeed, so the same page is asked for again.
     */
    private void cancelLoadMore() {
        if (loadingMore) {
            pageIndex--;
            loadingMore = false;
            if (adapter != null) {
                // The footer is set back to state 2, the value used when more pages remain.
                adapter.setFooterState(2);
            }
        }
    }

    /**
     * Reloads from page 1. Clearing loadingMore makes the callback replace the list rather than
     * append to it.
     */
    @Override
    public void onRefresh() {
        loadingMore = false;
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only records the text. No search starts until the keyboard's search action.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (etLineName != null) {
            lineName = etLineName.getText().toString();
        }
    }

    /**
     * Only the IME search action starts a page-1 reload with the current lineName. Returning true
     * consumes it, and other actions fall through.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            loadingMore = false;
            pageIndex = 1;
            loadData();
            return true;
        }

        return false;
    }

    /**
     * Builds the dialog view, sends two independent requests with the same params (line info and
     * QR image), and shows the dialog at once. Each result fills its part of the dialog when it
     * arrives.
     */
    public void showCodeDialog(final LineModel.LineModelSub lineModelSub) {
        final DialogHelper dialogHelper = new DialogHelper();
        if (lineModelSub == null) {
            return;
        }
        qrCodeUrl = "";
        qrBitmap = null;
        View view = null;
        // Inflated from the top activity with no parent, because the view is handed to
        // DialogHelper.
        LayoutInflater li = LayoutInflater.from(BussinessApplication.getTopActivity());
        view = li.inflate(R.layout.view_line_code_dialog, null);


        final ImageView ivCode = (ImageView) view.findViewById(R.id.iv_code);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final TextView tvUrl = (TextView) view.findViewById(R.id.tv_url);
        TextView tvCopy = (TextView) view.findViewById(R.id.tv_copy);
        // Copies the short URL only after the line-info request has stored it.
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrCodeUrl == null || qrCodeUrl.length() == 0) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(qrCodeUrl);
                showToastShort("二维码复制到剪切板");
            }
        });
        TextView tvDownload = (TextView) view.findViewById(R.id.tv_download);
        // Saves the loaded QR image, using the line id as the name passed to FileUtils.
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrBitmap == null) {
                    return;
                }
                FileUtils.saveBitmap(qrBitmap, lineModelSub.getId() + "");
                showToastShort("图片保存成功");
            }
        });

        // With no token the method returns before any request, and the dialog is never shown.
        if (userModel == null || userModel.getData() == null || userModel.getData().getToken() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("enterprise_admin_token", userModel.getData().getToken());
        // The token is sent under enterprise_admin_token here, whereas the list request uses
        // token.
        params.put("lineId", "" + lineModelSub.getId());


        BusApi.getInstance().getLineCode(params, new RequestCallback<LineCodeInfo>() {
            @Override
            public void onSuccess(final LineCodeInfo response) {
                if (!canUpdateUi()) {
                    return;
                }
                // A success code with no data ends quietly and leaves the title and URL empty.
                if(response.getCode()==1 && response.getData()==null){
                    return;
                }
                if (response != null && response.getCode() == 1) {
                    tvTitle.setText("【" + response.getData().getLineNumber() + "】 "
                            + response.getData().getFromStation() + " - " +
                            response.getData().getToStation());
                    // myfont is a custom tag rendered by HtmlTagHandler. Its size is 13dp turned
                    // into pixels for the current display.
                    String content = "<myfont color='#317EE5' size='" + DensityUtil.dp2px(getActivity(), 13.0F) + "'>" + response.getData().getShortUrl() + "</myfont>";

                    String title = "<myfont color='#333333' size='" + DensityUtil.dp2px(getActivity(), 13.0F) + "'>二维码地址：</myfont>";
                    Spanned spand = Html.fromHtml(title + content, null, new HtmlTagHandler("myfont"));
                    tvUrl.setText(spand);
                    // Tapping the URL opens it in DownloadFragment and closes the dialog. The cast
                    // needs the host activity to be a BaseFragmentActivity2.
                    tvUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BaseFragmentActivity2) getActivity()).pushFragment(DownloadFragment.newInstance(response.getData().getShortUrl(), "二维码地址"));
                            dialogHelper.dismissDialog();
                        }
                    });
                    // Storing the URL enables the copy button.
                    qrCodeUrl = response.getData().getShortUrl();
                } else {
                    showToastShort(response.getMsg());
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                showToastShort("网络请求失败");
            }
        });
        // Fetches the QR image from DTransferConstants.DOWNLOAD_PIC with the same params as the
        // info request.
        BusApi.getInstance().loadBitmap(DTransferConstants.DOWNLOAD_PIC, params, new RequestCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                if (bitmap != null) {
                    // View.post queues the image update on the view's UI thread.
                    ivCode.post(new Runnable() {
                        @Override
                        public void run() {
                            ivCode.setImageBitmap(bitmap);
                        }
                    });
                    // Kept for the download button. A failed load leaves it null.
                    qrBitmap = bitmap;
                }
            }

            // On failure the image stays blank.
            @Override
            public void onError(int errCode, String msg) {

            }
        });

        // The dialog opens right away. Both requests may still be running and fill it in later.
        dialogHelper.showDialog(getActivity(), view, "线路二维码（可用于线下购票）");
    }
}
