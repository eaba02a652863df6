package ctrip.android.location;

/** The address of a located point, as the geocode service names it. */
public class CTGeoAddress implements Cloneable {
    public String formattedAddress;
    public String country;
    public String province;
    public String city;
    public String district;

    @Override
    public CTGeoAddress clone() {
        try {
            return (CTGeoAddress) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return formattedAddress;
    }
}
