package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar built in code: a back ("logo") button on the left, a title with an optional
 * subtitle in the middle, and a title button on the right that has no content of its own.
 * The text colour is the layout's android:textColor (dark grey if none is given).
 */
public class CtripTitleView extends LinearLayout {
    private final TextView logoView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView titleBtn;

    private SimpleTitleClickListener titleClickListener;

    public CtripTitleView(Context context) {
        this(context, null);
    }

    public CtripTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        int textColor = a.getColor(0, Color.parseColor("#333333"));
        a.recycle();

        int sideWidth = (int) (56 * density);
        logoView = createText(context, textColor, 15);
        logoView.setText("返回");
        logoView.setMinWidth(sideWidth);
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onLogoClick(v);
                }
            }
        });
        addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        middle.setGravity(Gravity.CENTER);
        titleView = createText(context, textColor, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        middle.addView(titleView);
        subTitleView = createText(context, textColor, 12);
        subTitleView.setVisibility(GONE);
        middle.addView(subTitleView);
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        titleBtn = createText(context, textColor, 15);
        titleBtn.setMinWidth(sideWidth);
        addView(titleBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView createText(Context context, int color, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return textView;
    }

    public void setOnTitleClickListener(SimpleTitleClickListener listener) {
        titleClickListener = listener;
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * An empty subtitle hides the subtitle line.
     */
    public void setSubTitleText(String subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    /**
     * Whether the right title button keeps its place while it has no text. Kept, it balances the
     * back button so the title stays centred; dropped, the title takes the room.
     */
    public void setTitleBtnVisibleIfNull(boolean visibleIfNull) {
        titleBtn.setVisibility(visibleIfNull || !TextUtils.isEmpty(titleBtn.getText()) ? VISIBLE : GONE);
    }

    /**
     * Title bar clicks; override the ones needed.
     */
    public static class SimpleTitleClickListener {
        public void onLogoClick(View view) {
        }
    }
}
