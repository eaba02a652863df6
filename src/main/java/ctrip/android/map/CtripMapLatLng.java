/*
 * Holds one coordinate point with its coordinate system (GeoType) and converts it between BD09,
 * GCJ02 and WGS84 through GeoConvert.convertByGeoPoint. convertBD02LatLng returns a new Baidu
 * LatLng and leaves latitude and longitude as they are. The other conversions overwrite latitude,
 * longitude and type in place, and keep the old values when the converter gives no point. The
 * object can travel both as a Parcelable and through Java serialization.
 */
package ctrip.android.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import ctrip.geo.convert.AreaType;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;
import ctrip.geo.convert.GeoUtil;

import java.io.Serializable;

public class CtripMapLatLng implements Parcelable, Serializable {

    /**
     * Null means unset. The convert methods may replace it, so reading it after a conversion can
     * give a different value than was set.
     */
    private GeoType coordinateType;
    private double latitude;
    private double longitude;


    public GeoType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(GeoType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Only GCJ02 and WGS84 input is converted to BD09. BD09 input, any other type, or a failed
     * conversion returns the stored values unchanged. As a side effect, a null or UNKNOWN type is
     * rewritten to GCJ02 on this object.
     */
    public LatLng convertBD02LatLng() {
        // 如果缺失，使用默认坐标类型
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }

        if (coordinateType == GeoType.GCJ02 || coordinateType == GeoType.WGS84) {
            ConvertResult result1 = GeoConvert.convertByGeoPoint(latitude, longitude, coordinateType, GeoType.BD09);
            if (result1 != null && result1.geoPoint != null) {
                return new LatLng(result1.geoPoint.latitude, result1.geoPoint.longitude);
            }
        }

        return new LatLng(latitude, longitude);
    }

    public void convertGCJ02LatLng() {
        // 如果缺失，使用默认坐标类型
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }

        if (coordinateType == GeoType.BD09 || coordinateType == GeoType.WGS84) {
            ConvertResult result = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, this.coordinateType, GeoType.GCJ02);
            if (result != null && result.geoPoint != null) {
                this.latitude = result.geoPoint.latitude;
                this.longitude = result.geoPoint.longitude;
                // Takes the type from the result rather than assuming GCJ02, so the stored type
                // matches what the converter reported.
                this.coordinateType = result.geoPoint.geoType;
            }
        }
    }

    public void convertWGS84LatLng() {
        // 如果缺失，使用默认坐标类型
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }

        // The area is judged from the point before conversion. Example: a GCJ02 point in MAINLAND
        // has target GCJ02, so nothing changes; the same point outside MAINLAND is converted to
        // WGS84.
        AreaType areaType = GeoUtil.getAreaType(latitude, longitude);
        GeoType targetMapType = GeoType.WGS84;
        if (areaType == AreaType.MAINLAND) {
            targetMapType = GeoType.GCJ02;
        }

        if (this.coordinateType != targetMapType) {
            ConvertResult result = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, this.coordinateType, targetMapType);
            if (result != null && result.geoPoint != null) {
                this.latitude = result.geoPoint.latitude;
                this.longitude = result.geoPoint.longitude;
                this.coordinateType = result.geoPoint.geoType;
            }
        }
    }

    /**
     * Matches the text case-insensitively against each type's getName(); null or unmatched text
     * gives UNKNOWN.
     */
    public static GeoType getMapTypeFromString(String coordinateType) {
        if (GeoType.BD09.getName().equalsIgnoreCase(coordinateType)) {
            return GeoType.BD09;
        } else if (GeoType.GCJ02.getName().equalsIgnoreCase(coordinateType)) {
            return GeoType.GCJ02;
        } else if (GeoType.WGS84.getName().equalsIgnoreCase(coordinateType)) {
            return GeoType.WGS84;
        } else {
            return GeoType.UNKNOWN;
        }
    }


    public void convetTypeLatLng(GeoType targetMapType) {
        // Unlike the other converters, a missing type becomes UNKNOWN here, not GCJ02, and that
        // UNKNOWN source is still passed to the converter.
        if (this.coordinateType == null) {
            this.coordinateType = GeoType.UNKNOWN;
        }
        // A null target, or one equal to the current type, leaves the object untouched.
        if (targetMapType == null || this.coordinateType == targetMapType) {
            return;
        }

        ConvertResult result = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, this.coordinateType, targetMapType);
        if (result != null && result.geoPoint != null) {
            this.latitude = result.geoPoint.latitude;
            this.longitude = result.geoPoint.longitude;
            this.coordinateType = result.geoPoint.geoType;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its enum ordinal, or -1 for null, followed by latitude and then
        // longitude; the Parcel constructor must read in this same order.
        dest.writeInt(this.coordinateType == null ? -1 : this.coordinateType.ordinal());
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public CtripMapLatLng() {
    }

    protected CtripMapLatLng(Parcel in) {
        int tmpCoordinateType = in.readInt();
        // The ordinal indexes GeoType.values(), so the writer and the reader must use the same
        // enum order.
        this.coordinateType = tmpCoordinateType == -1 ? null : GeoType.values()[tmpCoordinateType];
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<CtripMapLatLng> CREATOR = new Parcelable.Creator<CtripMapLatLng>() {
        @Override
        public CtripMapLatLng createFromParcel(Parcel source) {
            return new CtripMapLatLng(source);
        }

        @Override
        public CtripMapLatLng[] newArray(int size) {
            return new CtripMapLatLng[size];
        }
    };
}
