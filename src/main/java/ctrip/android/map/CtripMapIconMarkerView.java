/*
 * Builds the on-screen content of one map marker from a marker model, using a built-in drawable
 * pair, a bitmap loaded from an icon file, or a background drawable with a number or title drawn
 * on it. createOrUpdateMarker clears this frame and resolves a two-element resource array, where
 * index 0 is used when the model is selected and index 1 otherwise. It then inflates a layout into
 * the frame and, where that layout has a custom slot, places an optional caller view in it.
 * getDrawableFromType and getDrawableFromNumType supply the arrays, and checkMarkerRes falls back
 * to resource ids set on the model. For custom icons, loadBitmapByFileName gathers icon files from
 * an installed package and from the APK assets into a local folder, then decodes a downsampled
 * bitmap.
 */
package ctrip.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;

import ctrip.android.map.CtripMapMarkerModel.MarkerIconType;
import ctrip.android.map.CtripMapMarkerModel.MarkerSize;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CtripMapIconMarkerView extends FrameLayout {

    /**
     * Subfolder of the app's files directory where custom icon files are gathered before decoding.
     */
    private static final String CUSTOM_ROOT_LOCAL = "customIcons";

    /**
     * Assets folder of bundled custom icons; a matching file is copied out of it only when no
     * local copy of that name exists yet.
     */
    private static final String CUSTOM_ICON_ROOT_ASSETS = "customIcons";

    public CtripMapIconMarkerView(@NonNull Context context) {
        super(context);
    }

    public CtripMapIconMarkerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripMapIconMarkerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the marker content on every call. A null model returns before anything is cleared,
     * so the previous content stays. Layouts are inflated from the shared context in
     * FoundationContextHolder with this frame as parent, so they attach directly here. If the
     * style is neither DEFAULT nor NUMBER, or no resources or custom branch apply, the frame is
     * left empty.
     */
    public void createOrUpdateMarker(CtripMapMarkerModel mMarkerModel, View customView) {
        if (mMarkerModel == null) {
            return;
        }
        // Clearing first keeps repeated calls from stacking inflated layouts and detaches any
        // custom view added by the previous call.
        removeAllViews();
        View rootView = null;
        FrameLayout customLayout = null;
        Context context = FoundationContextHolder.context;
        if (mMarkerModel.mIconStyle == CtripMapMarkerModel.MarkerIconStyle.DEFAULT) {
            int[] iconResourceRes = getDrawableFromType(mMarkerModel);
            // A null table result can still be rescued by markerRes on the model. For example, a
            // CUSTOM type with markerRes set takes this branch with the model's ids and never
            // loads an icon file.
            iconResourceRes = checkMarkerRes(mMarkerModel, iconResourceRes);
            if (iconResourceRes != null) {
                // CUSTOMNUMBER draws the title over a background and uses a layout without the
                // custom slot, so customLayout stays null and any customView passed in is not
                // added.
                if (mMarkerModel.mIconType == CtripMapMarkerModel.MarkerIconType.CUSTOMNUMBER) {
                    rootView = View.inflate(context, R.layout.cmap_custom_number_view, this);
                    TextView markerView = (TextView) rootView.findViewById(R.id.markerNumRoundTxt);
                    markerView.setBackgroundResource(mMarkerModel.isSelected ? iconResourceRes[0] : iconResourceRes[1]);
                    markerView.setText(mMarkerModel.mTitle);
                } else {
                    rootView = View.inflate(context, R.layout.cmap_marker_image_view, this);
                    customLayout = (FrameLayout) rootView.findViewById(R.id.customStyleView);
                    ImageView markerImage = (ImageView) rootView.findViewById(R.id.markerImage);
                    markerImage.setImageResource(mMarkerModel.isSelected ? iconResourceRes[0] : iconResourceRes[1]);
                }
            } else if (mMarkerModel.mIconType == CtripMapMarkerModel.MarkerIconType.CUSTOM) {
                rootView = View.inflate(context, R.layout.cmap_marker_image_view, this);
                customLayout = (FrameLayout) rootView.findViewById(R.id.customStyleView);
                ImageView markerImage = (ImageView) rootView.findViewById(R.id.markerImage);
                Bitmap normalBitmap = null, selectedBitmap = null;
                if (!TextUtils.isEmpty(mMarkerModel.mIconName)) {
                    // 80 and 90 are the target width and height used by the downsampling in
                    // loadBitmapByFileName.
                    normalBitmap = loadBitmapByFileName(mMarkerModel.mIconName, 80, 90);
                }
                if (!TextUtils.isEmpty(mMarkerModel.mIconSelectedName)) {
                    selectedBitmap = loadBitmapByFileName(mMarkerModel.mIconSelectedName, 80, 90);
                }
                // An empty name, a missing file or a failed decode all fall back to the generic
                // POI drawable, so the image always gets a bitmap.
                if (normalBitmap == null) {
                    normalBitmap = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_poi).getBitmap();
                }
                if (selectedBitmap == null) {
                    selectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_poi).getBitmap();
                }
                markerImage.setImageBitmap(mMarkerModel.isSelected ? selectedBitmap : normalBitmap);
            }
        } else if (mMarkerModel.mIconStyle == CtripMapMarkerModel.MarkerIconStyle.NUMBER) {
            int[] iconResourceRes = getDrawableFromNumType(mMarkerModel);
            iconResourceRes = checkMarkerRes(mMarkerModel, iconResourceRes);
            if (iconResourceRes != null) {
                rootView = View.inflate(context, R.layout.cmap_marker_color_view, this);
                customLayout = (FrameLayout) rootView.findViewById(R.id.customStyleView);
                // Only index 1 of the NUMBER table is read, so the selected state does not change
                // this background.
                TextView markerView = (TextView) rootView.findViewById(R.id.markerNumRoundTxt);
                //interface do not support select status
                markerView.setBackgroundResource(iconResourceRes[1]);
                // Text precedence: a nonzero count, then a non-empty title, else the zero count.
                // For example, count 3 with title "A" shows "3", count 0 with title "A" shows "A",
                // and count 0 with no title shows "0".
                if (mMarkerModel.mCount != 0) {
                    markerView.setText(mMarkerModel.mCount + "");
                } else {
                    if (!TextUtils.isEmpty(mMarkerModel.mTitle))
                        markerView.setText(mMarkerModel.mTitle);
                    else
                        markerView.setText(mMarkerModel.mCount + "");
                }
            }
        }

        // Only the layouts with the customStyleView slot set customLayout. Without a caller view
        // the slot is set to GONE so it takes no space.
        if (customLayout != null) {
            if (customView != null) {
                customLayout.setVisibility(VISIBLE);
                // A view can have only one parent, so a customView that is already attached
                // elsewhere makes addView throw IllegalStateException.
                customLayout.addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                customLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the table array unchanged when it exists. Otherwise it builds a pair from markerRes,
     * with the selected slot using markerResSelected when that is nonzero. For example, a model
     * with only markerRes R shows R in both states. When markerRes is 0 the result stays null.
     */
    private int[] checkMarkerRes(CtripMapMarkerModel mMarkerModel, int[] iconResourceRes) {
        if (iconResourceRes == null) {
            if (mMarkerModel.markerRes != 0) {
                iconResourceRes = new int[2];
                iconResourceRes[0] = mMarkerModel.markerResSelected == 0 ? mMarkerModel.markerRes : mMarkerModel.markerResSelected;
                iconResourceRes[1] = mMarkerModel.markerRes;
            }
        }
        return iconResourceRes;
    }

    /**
     * Overload without a custom view. An OutOfMemoryError during inflation or bitmap work is
     * printed and swallowed, which can leave the frame empty because removeAllViews has already
     * run.
     */
    public void createOrUpdateMarker(CtripMapMarkerModel mMarkerModel) {
        try {
            createOrUpdateMarker(mMarkerModel, null);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    //根据marker type获取图标资源
    public int[] getDrawableFromType(CtripMapMarkerModel mMarkerModel) {
        // Fills index 0 for the selected state and index 1 for the normal state, as
        // createOrUpdateMarker reads them. Size matters only for HOTEL. Several types use one
        // drawable for both slots, so selection changes nothing for them. A null type, or any type
        // outside the listed ones, returns null.
        MarkerIconType type = mMarkerModel.mIconType;
        MarkerSize mSize = mMarkerModel.mMarkerSize;
        if (type == null)
            return null;
        int[] iconRes = new int[2];
        if (type == MarkerIconType.HOTEL) {
            if (mSize == MarkerSize.SMALL) {
                iconRes[0] = R.drawable.cmap_marker_hotel_small_s;
                iconRes[1] = R.drawable.cmap_marker_hotel_small;
            } else {
                iconRes[0] = R.drawable.cmap_marker_hotel_new_s;
                iconRes[1] = R.drawable.cmap_marker_hotel_new;
            }
        } else if (type == MarkerIconType.FOOD) {
            iconRes[0] = R.drawable.cmap_marker_food;
            iconRes[1] = R.drawable.cmap_marker_food_s;
        } else if (type == MarkerIconType.PLAY) {
            iconRes[0] = R.drawable.cmap_marker_fun;
            iconRes[1] = R.drawable.cmap_marker_fun_s;
        } else if (type == MarkerIconType.SHOPPING) {
            iconRes[0] = R.drawable.cmap_marker_shopping;
            iconRes[1] = R.drawable.cmap_marker_shopping_s;
        } else if (type == MarkerIconType.SCENIC) {
            iconRes[0] = R.drawable.cmap_marker_spot;
            iconRes[1] = R.drawable.cmap_marker_spot_s;
        } else if (type == MarkerIconType.TRAFFIC) {
            iconRes[0] = R.drawable.cmap_marker_transport;
            iconRes[1] = R.drawable.cmap_marker_transport_s;
        } else if (type == MarkerIconType.CITY_CENTER) {
            iconRes[0] = R.drawable.cmap_marker_downtown;
            iconRes[1] = R.drawable.cmap_marker_downtown;
        } else if (type == MarkerIconType.START_POS) {
            iconRes[0] = R.drawable.cmap_marker_start;
            iconRes[1] = R.drawable.cmap_marker_start;
        } else if (type == MarkerIconType.DEST_POS) {
            iconRes[0] = R.drawable.cmap_marker_end;
            iconRes[1] = R.drawable.cmap_marker_end;
        } else if (type == MarkerIconType.CURRENT_POS) {
            iconRes[0] = R.drawable.cmap_marker_location;
            iconRes[1] = R.drawable.cmap_marker_location;
        } else if (type == MarkerIconType.POI) {
            iconRes[0] = R.drawable.cmap_marker_poi;
            iconRes[1] = R.drawable.cmap_marker_poi;
        } else if (type == MarkerIconType.MINSU) {
            iconRes[0] = R.drawable.cmap_marker_minsu;
            iconRes[1] = R.drawable.cmap_marker_minsu_s;
        } else if (type == MarkerIconType.PARK) {
            iconRes[0] = R.drawable.cmap_park_selected;
            iconRes[1] = R.drawable.cmap_park;
        } else if (type == MarkerIconType.TICKET) {
            iconRes[0] = R.drawable.cmap_ticket_selectd;
            iconRes[1] = R.drawable.cmap_ticket;
        } else if (type == MarkerIconType.CURRENTHOTEL) {
            iconRes[0] = R.drawable.map_marker_icon_hotel_selected;
            iconRes[1] = R.drawable.map_marker_icon_hotel;
        } else if (type == MarkerIconType.AIRPORT) {//机场
            iconRes[0] = R.drawable.map_marker_icon_airport_selected;
            iconRes[1] = R.drawable.map_marker_icon_airport;
        } else if (type == MarkerIconType.TRAINSTATION) {//火车站
            iconRes[0] = R.drawable.map_marker_icon_railway_station_selected;
            iconRes[1] = R.drawable.map_marker_icon_railway_station;
        } else if (type == MarkerIconType.COMMERICALAREA) {//商圈
            iconRes[0] = R.drawable.map_marker_commerical_area_selected;
            iconRes[1] = R.drawable.map_marker_icon_commerical_area;
        } else if (type == MarkerIconType.METRO) {//地铁
            iconRes[0] = R.drawable.map_marker_icon_metro_station_selected;
            iconRes[1] = R.drawable.map_marker_icon_metro_station;
        } else if (type == MarkerIconType.LANDMARK) {//标志物
            iconRes[0] = R.drawable.map_marker_icon_land_mark_selected;
            iconRes[1] = R.drawable.map_marker_icon_land_mark;
        } else if (type == MarkerIconType.NEARBYHOTEL) {//周边酒店
            iconRes[0] = R.drawable.map_marker_icon_nearby_hotel_selected;
            iconRes[1] = R.drawable.map_marker_icon_nearby_hotel;

        } else if (type == MarkerIconType.DEFAULT) {
            iconRes[0] = R.drawable.cmap_marker_poi;
            iconRes[1] = R.drawable.cmap_marker_poi;

        } else if (type == MarkerIconType.CUSTOMNUMBER) {
            iconRes[0] = R.drawable.cmap_marker_custom_number_selected;
            iconRes[1] = R.drawable.cmap_marker_custom_number;
        } else {
            //no built-in icon for this type
            return null;
        }
        return iconRes;
    }

    //根据marker type获取色彩样式
    public static int[] getDrawableFromNumType(CtripMapMarkerModel mMarkerModel) {
        MarkerIconType type = mMarkerModel.mIconType;
        MarkerSize mSize = mMarkerModel.mMarkerSize;

        if (type == null)
            return null;
        int[] iconRes = new int[2];
        if (type == MarkerIconType.HOTEL) {
            if (mSize == MarkerSize.SMALL) {
                iconRes[0] = R.drawable.cmap_marker_red;
                iconRes[1] = R.drawable.cmap_marker_num_bg_small;
            } else {
                iconRes[0] = R.drawable.cmap_marker_red;
                iconRes[1] = R.drawable.cmap_marker_num_bg;
            }
        } else if (type == MarkerIconType.FOOD) {
            iconRes[0] = R.drawable.cmap_marker_yellow;
            iconRes[1] = R.drawable.cmap_marker_yellow_s;
        } else if (type == MarkerIconType.PLAY) {
            iconRes[0] = R.drawable.cmap_marker_pink;
            iconRes[1] = R.drawable.cmap_marker_pink_s;
        } else if (type == MarkerIconType.SHOPPING) {
            iconRes[0] = R.drawable.cmap_marker_green;
            iconRes[1] = R.drawable.cmap_marker_green_s;
        } else if (type == MarkerIconType.SCENIC) {
            iconRes[0] = R.drawable.cmap_marker_park_s;
            iconRes[1] = R.drawable.cmap_marker_park;
        } else if (type == MarkerIconType.TICKET) {
            iconRes[0] = R.drawable.cmap_marker_ticket_s;
            iconRes[1] = R.drawable.cmap_marker_ticket;
        } else if (type == MarkerIconType.TRAFFIC) {
            iconRes[0] = R.drawable.cmap_marker_traffic_s;
            iconRes[1] = R.drawable.cmap_marker_traffic;
        } else if (type == MarkerIconType.MINSU) {
            iconRes[0] = R.drawable.cmap_marker_minsu;
            iconRes[1] = R.drawable.cmap_marker_minsu_s;
        } else {
            return null;
        }
        return iconRes;
    }

    /**
     * Copies candidate icon files into the local customIcons folder, then decodes the named one.
     * It returns null for an empty name, for a file that exists in neither source, and when an
     * IOException or OutOfMemoryError is caught.
     */
    private Bitmap loadBitmapByFileName(String fileName, int destWidth, int destHeight) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        FileOutputStream fos = null;
        InputStream fis = null;
        Bitmap bitmapResult = null;
        try {
            //存一份到本地主目录下
            String[] assertList = getContext().getAssets().list(CUSTOM_ICON_ROOT_ASSETS);
            File customIconsFile = new File(getContext().getFilesDir().getAbsolutePath() + File.separator + CUSTOM_ROOT_LOCAL);
            if (!customIconsFile.exists()) {
                customIconsFile.mkdirs();
            }
            File outputFile = new File(customIconsFile, fileName);
            //先从webapp中copy配置文件到customIcons
            String customIcnWebAppPath = "customIcons";
            // Each time the customIcons package install call returns true and its working folder
            // is non-empty, that whole folder is copied into the local folder. This repeats on
            // every custom icon load.
            if (PackageInstallManager.installPackageForProduct(customIcnWebAppPath)) {
                String customIconWebappWorkingPath = PackageUtil.webappWorkDir.getAbsolutePath() + File.separator + customIcnWebAppPath;
                File customIconWebapp = new File(customIconWebappWorkingPath);
                if (customIconWebapp.exists() && customIconWebapp.isDirectory() &&
                        customIconWebapp.listFiles() != null && customIconWebapp.listFiles().length > 0) {
                    FileUtil.copyFolder(customIconWebappWorkingPath, customIconsFile.getAbsolutePath());
                }
            }

            // The asset copy runs only when the asset exists and no local file of that name
            // exists. A file already present, whether it came from the package or from an earlier
            // copy, is decoded instead.
            if (assertList != null && Arrays.asList(assertList).contains(fileName) && !outputFile.exists()) {
                fis = getContext().getAssets().open(CUSTOM_ICON_ROOT_ASSETS + "/" + fileName);
                //create file
                byte[] bytes = new byte[1024];
                int by;
                // If createNewFile returns false because the file already exists, nothing is
                // written and the existing file is decoded below.
                if (outputFile.createNewFile()) {
                    fos = new FileOutputStream(outputFile);
                    while ((by = fis.read(bytes)) != -1) {
                        fos.write(bytes, 0, by);
                    }
                }
            }
            if (outputFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample factor can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
                int inSample = 1;
                float srcWidth = options.outWidth;
                float srcHeight = options.outHeight;
                // The factor divides the smaller source side by its own target. For example, a
                // 400x300 source against 80x90 is wider than tall, so 300/90 is about 3.33, which
                // rounds to 3 and decodes to about 133x100. A 60x200 source uses 60/80 = 0.75,
                // which rounds to 1, so it is decoded at full size.
                if (srcHeight > destHeight || srcWidth > destWidth) {
                    if (srcWidth > srcHeight) {
                        inSample = Math.round(srcHeight / destHeight);
                    } else {
                        inSample = Math.round(srcWidth / destWidth);
                    }
                }
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = false;
                options2.inSampleSize = inSample;
                // Returns null from decodeFile when the file cannot be decoded; the caller then
                // uses its fallback drawable.
                bitmapResult = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options2);
            }
        } catch (IOException error) {
            error.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            // Streams are closed in finally so they are released even when the copy or decode
            // throws. Each close has its own catch, so a failure closing one stream still lets the
            // other close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapResult;
    }
}
