package ctrip.android.location;

/**
 * 定位回调接口.
 *
 */
public class CTLocationListener {
    /**
     * 定位完成后返回"地址/城市"
     * @param geoAddress
     * @param ctripCity
     */
    public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {}

    /**
     * 定位完成后返回"地址"
     *
     * @param geoAddress
     */
    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {}


    /**
     * 定位完成后返回"坐标"
     *
     * @param coordinate
     */
    public void onCoordinateSuccess(CTCoordinate2D coordinate) {}

    /**
     * 定位完成后返回"携程城市"
     *
     * @param ctCity
     */
    public void onLocationCtripCity(CTCtripCity ctCity) {}

    /**
     * 定位失败回调函数
     *
     * @param failType
     */
    public void onLocationFail(CTLocation.CTLocationFailType failType) {}
}
