/*
 * Looks up a ResponseModel by key through one static source injected with setICtripSOTPProvider,
 * and returns null while no source is set.
 */
package ctrip.android.login.provider;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

public class CTLoginSOTPProvider {

    /**
     * Shared by every caller; each setter call replaces the previous source.
     */
    private static ICtripSOTPProvider iCtripSOTPProvider;

    public static ResponseModel getResponseModel(String key) {
        if (iCtripSOTPProvider == null) return null;
        return iCtripSOTPProvider.getResponseModel(key);
    }

    public static void setICtripSOTPProvider(ICtripSOTPProvider iCtripSOTPProvider) {
        CTLoginSOTPProvider.iCtripSOTPProvider = iCtripSOTPProvider;
    }

    public interface ICtripSOTPProvider {
        ResponseModel getResponseModel(String key);
    }
}
