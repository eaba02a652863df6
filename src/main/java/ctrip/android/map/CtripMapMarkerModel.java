/*
 * Describes one map marker for display: its coordinate, whether it is drawn as an icon or a card,
 * and its style, text, images, anchor and offsets. All fields are public and are set directly by
 * callers; the constructor only supplies defaults. Java serialization drops the bitmaps and the
 * view because they are transient, while the coordinate travels with the model.
 */
package ctrip.android.map;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;

public class CtripMapMarkerModel implements Serializable {
    /**
     * Serialized together with the model, since CtripMapLatLng is Serializable.
     */
    public CtripMapLatLng mCoordinate;

    public enum MarkerType {
        ICON,
        CARD
    }

    public enum MarkerIconType {
        POI,
        HOTEL,
        SHOPPING,
        PLAY,
        SCENIC,
        FOOD,
        TRAFFIC,
        MINSU,
        CITY_CENTER,
        CURRENT_POS,
        START_POS,
        DEST_POS,
        PARK,
        TICKET,
        CURRENTHOTEL, //下次进入终点城市的当前酒店
        AIRPORT, //机场
        TRAINSTATION, //火车站
        COMMERICALAREA, //商圈，
        METRO, //地铁
        LANDMARK,  //地标
        NEARBYHOTEL, //周边其他酒店
        BLUEPOING, //深蓝渐变点
        CUSTOMNUMBER, //自定义数字点
        CUSTOM, // 自定义数字串点 ” 1,2,3,...30"
        DEFAULT // 地图原生点
    }

    public enum MarkerIconStyle {
        DEFAULT, // 原始图标
        NUMBER // 带数字图标
    }

    public enum MarkerColorType {
        NORMAL, // 深色
        HIGHLIGHT, // 浅色点
        GREY, // 灰色
        WHITE, // 白色
        CLICKED
    }

    public enum MarkerCardType {
        DEFAULT, // 默认
        DESTINATION, // 终点
        GATHERING, // 集合点 ---》包车使用
        BLUEONELINE, //蓝色带标题
        GRAYONELINE, //带标题的灰色底卡片
        WHITE,    //白色底卡片
        WHITEWHITHBUTTON, //带按钮白色底卡片
        GATHERING_BLUE, // 集合点 ---》包车使用，蓝色
        COMPACTONELINE, //带标题和价格的紧凑型白色底卡片
    }

    public enum MarkerSize {
        DEFAULT, // 默认
        SMALL
    }

    public enum MarkerActionType {
        GREY, //灰色
        ORANGE //橙色
    }

    public enum MarkerOffsetDirection {
        UP,//markerView在marker上方
        CENTER,//markerView以marker为中心
        DOWN//markerView在marker下方
    }

    /**
     * The constructor allocates two zeros, so by default the anchor is the top-left corner.
     */
    public float[] anchor; // 相对于marker左上角的百分比，锚点；anchor[0]=0 && anchor[1]=0 左上角；anchor[0]=1 && anchor[1]=1 右下角
    public int xOffset; //相对于anchor点的x偏移量，单位dp，右侧为正，大于0向右偏移，小于0向左偏移
    public int yOffset; //相对于anchor点的y偏移量，单位dp，下侧为正，大于0向下偏移，小于0向上偏移
    /**
     * Also the constructor's default for yOffset, so an unset yOffset holds this value rather than
     * 0.
     */
    public static final int DEFAULT_Y_OFFSET = -19762;// 默认偏移量，需要设置屏幕工具类，底部距离转换成像素，-yOffset 可在上方显示
    public MarkerOffsetDirection offsetDirection; // marker偏移方向，不建议使用此方案移动Marker
    public boolean isSelected; //是否已选中
    @Deprecated
    public boolean isHighlight; //是否需要高亮组件 //控制是否显示selectedIcon  Deperated use markerColorType
    public boolean isHot; //是否是热点标点
    public MarkerOffsetDirection selectedOffsetDirection; // 选中状态偏移方向，不建议使用此方案移动Marker

    public MarkerActionType mActionBtnBgColor; //操作按钮的颜色
    public String mTitle;
    public String mSubTitle;
    public String mActionBtnTitle;

    public MarkerSize mMarkerSize;
    public MarkerIconStyle mIconStyle;
    public MarkerType mType;
    public MarkerIconType mIconType;
    public MarkerColorType mMakerColorType;
    public MarkerCardType mCardType;

    public String mPrice;
    public String mTagIcon;//按钮上的icon
    public String mTag;    //按钮上的文字
    public String mTagIcon1;
    public String mTagIcon2;
    public String mIconName;
    public String mIconSelectedName;
    public String markerBgColor;
    public int markerResSelected;//资源文件—选中
    public String mExtraInfo;
    public int markerRes;//资源文件
    /**
     * Defaults to -1, a value distinct from any real gap of zero or more pixels.
     */
    public int markerMarginGap = -1; //像素，间距
    /**
     * Transient: after Java deserialization this and the other bitmap fields are null and must be
     * set again.
     */
    public transient Bitmap mTitleIconBmp;
    public transient Bitmap mTagIconBmp;
    public transient Bitmap mTagIcon1Bmp;
    public transient Bitmap mTagIcon2Bmp;
    public int flag;
    public String mTitleIcon;
    public int mCount;//对应数字按钮上的数字值
    /**
     * Defaults to true, so the number is shown unless a caller clears it.
     */
    public boolean countFlag = true;//数字按钮是否显示

    /**
     * Transient like the bitmaps, so a deserialized model has no view attached.
     */
    public transient View markerView; //控件

    /**
     * xOffset stays 0 while yOffset takes DEFAULT_Y_OFFSET. Enum fields such as mType and
     * mIconType stay null until a caller sets them.
     */
    public CtripMapMarkerModel() {
        anchor = new float[2];
        xOffset = 0;
        yOffset = DEFAULT_Y_OFFSET;
        offsetDirection = MarkerOffsetDirection.UP; //默认不需要偏移
        selectedOffsetDirection = MarkerOffsetDirection.UP; //默认不需要偏移
    }

}
