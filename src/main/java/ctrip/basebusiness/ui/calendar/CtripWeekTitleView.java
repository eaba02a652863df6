/*
 * Draws a row of seven single-character weekday labels, Sunday first. Each label is centred in one
 * seventh of the view's width and centred vertically by an approximate baseline. Weekend labels
 * use the theme's primary color when setTheme has supplied one, and a fixed color otherwise.
 * Weekday labels always use weekdayTextColor.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ctrip.android.basebusiness.R;

/**
 * 显示周日，周一。。。周六
 */
public class CtripWeekTitleView extends View {
	private CtripCalendarTheme theme;
	protected int mWidth;// 控件对应的宽度
	protected int mHeight;// 控件对应的高度
	private final int titleTextSize = 12; // 文字大小
	private Paint textPaint = new Paint(); // 绘制文字使用的画笔
	private Paint linePaint = new Paint();
	protected float lineSize = 1.f;// 边框线的宽度
	// 常用颜色
	private final int weekdayTextColor = 0xff333333;
	private final int weekendTextColor = 0xff19a0f0;

	private String[] weekNames = { "日", "一", "二", "三", "四", "五", "六" }; // 星期

	protected int mScreenWidth = 1080;// 屏幕宽度

	private float density;

	private CtripWeekTitleView(Context context) {
		this(context, null);
	}

	public CtripWeekTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CtripWeekTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Pixels per dp on this display. Text size is given in dp and scaled by this factor, e.g.
		// 12 dp at density 3 is 36 px.
		density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
		initPaints();
	}

	public void setTheme(CtripCalendarTheme theme) {
		// Does not invalidate the view, so a theme set after drawing shows on the next redraw.
		this.theme = theme;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawWeekDays(canvas);
	}

	/**
	 * 绘制顶部日期表示文字
	 */
	private void drawWeekDays(Canvas canvas) {
		// 获取控件的宽度和高度数据
		mWidth = getWidth();
		mHeight = getHeight();
		int textColor;
		float textHeight = textPaint.getTextSize();
		// Puts the baseline half the text size below the vertical centre, approximating centred
		// glyphs: a height of 120 px with 36 px text gives 78.
		int textBaseY = (int) ((mHeight + textHeight) / 2);
		int textBaseX = 0;
		// 顶部日期
		for (int i = 0; i < 7; i++) {
			// Centre of column i out of seven: a width of 700 gives 50 for Sunday and 650 for
			// Saturday.
			textBaseX = (i * 2 + 1) * mWidth / 14;

			if (i == 0 || i == 6) {
				if (theme != null) {
					textColor = theme.getPrimaryColor();
				} else {
					textColor = weekendTextColor;
				}
			} else {
				textColor = weekdayTextColor;
			}
			textPaint.setColor(textColor);
			canvas.drawText(weekNames[i], textBaseX, textBaseY, textPaint);
		}
	}

	/**
	 * 初始化所有画笔参数
	 */
	private void initPaints() {
		// 天文字画笔
		textPaint.setFakeBoldText(false);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(titleTextSize * 1.0f * density);
		textPaint.setStyle(Paint.Style.FILL);
		// CENTER alignment makes drawText's x the middle of the label, matching the column centres
		// computed in drawWeekDays.
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 绘制线条的画笔初始化
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE); // 通过内容画出边框
		linePaint.setStrokeWidth(lineSize);
		linePaint.setColor(getResources().getColor(R.color.week_divider));
		linePaint.setAntiAlias(true);

	}

}
