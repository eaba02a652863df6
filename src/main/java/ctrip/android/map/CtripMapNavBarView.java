package ctrip.android.map;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

public class CtripMapNavBarView extends FrameLayout {
    private View mBackView;
    private RadioGroup mNavBarGroup;
    private TextView mNavBarPrompt;
    private View mEmptyView;
    private RadioButton mLeftRadioBtn;
    private RadioButton mRightRadioBtn;
    public OnRNNavBarTypeSelectListener mRNNavBarSelectListener;
    public OnRNBackBtnClickListener mRNBackBtnClickListener;
    private boolean mInitTypeDone;
    public String mBizType;
    private boolean mFromCRN = false;

    public CtripMapNavBarView(@NonNull Context context) {
        super(context);
        initViews();
    }

    // AttributeSet:该参数需要传一个实现了AttributeSet接口的类,
    // 它是以键值对（name-value）的形式表示一个View初始化时的属性的。
    // 该实现类通常是由Android系统根据一个标签生成。
    public CtripMapNavBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // defstyleAttr:指向一个View的主题中的属性，他会为这个View提供默认样式，而且他不一定必须指向他影响的View的主题，可以指向任何一个View的主题。
    public CtripMapNavBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.cmap_navbar_view, this);
        mBackView = findViewById(R.id.navBarBack);
        mNavBarGroup = (RadioGroup) findViewById(R.id.navBarRadio);
        mNavBarPrompt = (TextView) findViewById(R.id.navBarPrompt);
        mEmptyView = findViewById(R.id.marginEmptyView);
        mLeftRadioBtn = (RadioButton) findViewById(R.id.navBarDrive);
        mRightRadioBtn = (RadioButton) findViewById(R.id.navBarWalk);
        mNavBarPrompt.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mInitTypeDone = false;
    }

    public void setFromCRN(boolean fromCRN) {
        mFromCRN = fromCRN;
    }

    public boolean isInitTypeDone() {
        return mInitTypeDone;
    }

    public void setSelectRouterType(final CtripMapRouterModel.RouterType type) {
        if (mNavBarGroup != null) {
            mInitTypeDone = true;
            if (type == CtripMapRouterModel.RouterType.DRIVING) {
                mNavBarGroup.check(R.id.navBarDrive);
            } else if (type == CtripMapRouterModel.RouterType.WALKING) {
                mNavBarGroup.check(R.id.navBarWalk);
            }
        }
    }

    public CtripMapRouterModel.RouterType getCurrentNavrBarType() {
        if (mNavBarGroup != null) {
            return mNavBarGroup.getCheckedRadioButtonId() == R.id.navBarDrive ? CtripMapRouterModel.RouterType.DRIVING : CtripMapRouterModel.RouterType.WALKING;
        }

        return CtripMapRouterModel.RouterType.DRIVING;
    }


    public void showNavBarMessage(String message) {
        if (mNavBarPrompt != null && !TextUtils.isEmpty(message)) {
            mNavBarPrompt.setVisibility(VISIBLE);
            mEmptyView.setVisibility(VISIBLE);
            mNavBarPrompt.setText(message);
        } else {
            mNavBarPrompt.setVisibility(GONE);
            mEmptyView.setVisibility(GONE);
        }
    }


    public void showNavBarChoices(final OnNavBarTypeSelectListener listener) {
        if (mNavBarGroup != null) {
            mNavBarGroup.setVisibility(VISIBLE);
            mNavBarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (listener != null) {
                        listener.navBarTypeSelect(checkedId == R.id.navBarDrive ? CtripMapRouterModel.RouterType.DRIVING : CtripMapRouterModel.RouterType.WALKING);
                    } else if (mRNNavBarSelectListener != null) {
                        mRNNavBarSelectListener.navBarTypeSelect(CtripMapNavBarView.this, (checkedId == R.id.navBarDrive ? CtripMapRouterModel.RouterType.DRIVING : CtripMapRouterModel.RouterType.WALKING).mName);
                    }

                    HashMap<String, Object> tags = new HashMap<>();
                    tags.put("biztype", mBizType);
                    tags.put("type", "navi");
                    LogUtil.logMetric("o_map_component_operation_click", 1, tags);
                }
            });
        }
    }

    public void setNavBarChoiceText(String leftTxt, String rightTxt) {
        if (leftTxt == null && rightTxt == null) {
            if (mLeftRadioBtn != null) {
                mLeftRadioBtn.setText("驾车");
            }
            if (mRightRadioBtn != null) {
                mRightRadioBtn.setText("步行");
            }
            return;
        }

        if (leftTxt == null) leftTxt = "";
        if (rightTxt == null) rightTxt = "";
        int length1 = leftTxt.length();
        int length2 = rightTxt.length();
        int length_base = Math.max(length1, length2);
        if (length1 < length_base) {
            int diff = length_base - length1;
            String sep = "";
            for (int i = 0; i < diff / 2; i++) {
                sep += "\u0008\u0008";
            }
            leftTxt = leftTxt + sep + "\u0008\u0008"; //两个退格抵消一个\n，保证居中

            leftTxt = "\u0008" + sep + leftTxt;

        } else if (length2 < length_base) {
            int diff = length_base - length2;
            String sep = "";
            for (int i = 0; i < diff / 2; i++) {
                sep += "\u0008\u0008";
            }
            rightTxt = rightTxt + sep + "\u0008\u0008";
            rightTxt = "\u0008" + sep + rightTxt;

        }

        if (mLeftRadioBtn != null) {
            String leftDefaultTxt = "驾车" + (length_base > 0 ? "\n" : "") + leftTxt;
            SpannableString spannableString = new SpannableString(leftDefaultTxt);
            AbsoluteSizeSpan customerSizeSpan = new AbsoluteSizeSpan(ResoucesUtils.getPixelFromDip(11f));
            int index = leftDefaultTxt.indexOf(leftTxt);
            spannableString.setSpan(customerSizeSpan, index, index + leftTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLeftRadioBtn.setText(spannableString);
        }
        if (mRightRadioBtn != null) {

            String rightDefualtTxt = "步行" + (length_base > 0 ? "\n" : "") + rightTxt;
            SpannableString spannableString = new SpannableString(rightDefualtTxt);
            AbsoluteSizeSpan customerSizeSpan = new AbsoluteSizeSpan(ResoucesUtils.getPixelFromDip(11f));
            int index = rightDefualtTxt.indexOf(rightTxt);
            spannableString.setSpan(customerSizeSpan, index, index + rightTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mRightRadioBtn.setText(spannableString);
        }
    }


    public void hideNavBarChoice() {
        if (mNavBarGroup != null) {
            mNavBarGroup.setVisibility(GONE);
        }
    }

    public void hideNarbarBack() {
        if (mBackView != null) {
            mBackView.setVisibility(GONE);
        }
    }


    public void setBackClickListener(final OnClickListener listener) {
        if (mBackView != null) {
            mBackView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    } else if (mRNBackBtnClickListener != null) {
                        mRNBackBtnClickListener.onClick(CtripMapNavBarView.this);
                    }

                    HashMap<String, Object> tags = new HashMap<>();
                    tags.put("biztype", mBizType);
                    tags.put("type", "back");
                    LogUtil.logMetric("o_map_component_operation_click", 1, tags);
                }
            });
        }
    }

    public void setRNNavBarSelectListener(OnRNNavBarTypeSelectListener listener) {
        mRNNavBarSelectListener = listener;
    }

    public void setRNBackBtnClickListener(OnRNBackBtnClickListener listener) {
        mRNBackBtnClickListener = listener;
    }

    public interface OnNavBarTypeSelectListener {
        void navBarTypeSelect(CtripMapRouterModel.RouterType type);
    }

    public interface OnRNNavBarTypeSelectListener {
        void navBarTypeSelect(CtripMapNavBarView navBarView, String type);
    }

    public interface OnRNBackBtnClickListener {
        void onClick(CtripMapNavBarView navBarView);
    }

    private final Runnable measureAndLayout = new Runnable() {

        @Override
        public void run() {
            // 强制重新测量并布局原有View
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(),
                    getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mFromCRN) {
            post(measureAndLayout);
        }
    }
}
