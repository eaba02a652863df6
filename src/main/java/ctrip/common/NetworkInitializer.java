/*
 * Configures the network layer. initNetwork builds a SOTP option and an HTTP option and hands both
 * to NetworkConfigManager. SotpConfigProvider serves as the SOTP test config (server addresses,
 * ports, sub-environment), registering itself both with CommConfig and in the option. It also
 * supplies a client-id provider and a server-location provider, and registers a SOTP sender that
 * forwards to SOTPBusinessHandler. Routing depends on whether SOTPBusinessHandler classes a
 * function code as payment; the addresses and the sub-environment cache live in AppInitializer's
 * static fields.
 */
package ctrip.common;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.sotp.ISOTPSenderBusiness;
import ctrip.android.basebusiness.sotp.SOTPSenderConfig;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.network.NetworkConfigManager;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.DeviceProfileManager;
import ctrip.android.service.clientinfo.LocalGeneratedClientID;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.CommConfig;
import ctrip.common.sotp.SOTPBusinessHandler;
import ctrip.foundation.FoundationContextHolder;

import java.util.Map;

public class NetworkInitializer {

    public static void initNetwork() {
        // Java evaluates arguments left to right, so createSotpOption (which registers
        // CommConfig's test config and the SOTP sender) finishes before buildNetworkOption runs
        // and before init is called.
        NetworkConfigManager.getInstance().init(new SotpConfigProvider().createSotpOption(), buildNetworkOption());
    }

    private static HttpConfig.HttpConfigOptions buildNetworkOption() {
        // Cookies are not set automatically; debug mode is on in the test environment or when the
        // HTTPS-ignore switch is open.
        HttpConfig.HttpConfigOptions httpConfigOptions = new HttpConfig.HttpConfigOptions()
                .setAutoSetCookie(false)
                .setDebugMode(Env.isTestEnv() || CtripAppHttpSotpManager.isHttpsIgnoreOpen()
                );
        httpConfigOptions.setHttpEventListener(new CTHTTPEventManager.CTHTTPEventListener() {
            @Override
            public void performRequestFinish(CTHTTPClient.RequestDetail requestDetail, boolean isFramework, int globalErrorCode, CTHTTPResponse response, CTHTTPError cthttpError, Map<String, String> exceptionMap) {
                // The listener only delegates to the superclass, so request completion is handled
                // exactly as by the default listener.
                super.performRequestFinish(requestDetail, isFramework, globalErrorCode, response, cthttpError, exceptionMap);
            }
        });
        return httpConfigOptions;
    }

    private static class SotpConfigProvider implements CommConfig.SotpTestConfig {

        public NetworkConfigManager.SOTPConfigOption createSotpOption() {
            // The same instance is registered with CommConfig here and set as the option's dev
            // test config below.
            CommConfig.getInstance().setSotpTestConfig(this);
            CommConfig.ClientIdProvider clientIdProvider = new CommConfig.ClientIdProvider() {
                @Override
                public void setClientId(String clientId) {
                    // The new id is saved before the A/B test refresh and the device profile
                    // upload are started; the upload's success and failure callbacks do nothing.
                    ClientID.saveClientID(clientId);
                    CtripABTestingManager.getInstance().sendGetABTestModels();
                    // 上传设备指纹信息
                    DeviceProfileManager.uploadDeviceProfile(FoundationContextHolder.getContext(),
                            "5133", null, new DeviceProfileManager.OnSendDeviceInfoResult() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                }

                @Override
                public boolean hasClientId() {
                    // Reports an id only when the stored one passes the 20-format check; otherwise
                    // the network layer treats the client as having none.
                    return ClientID.isClientID20Format(ClientID.getClientID());
                }

                @Override
                public String getClientId() {

                    // Returns a locally generated id, not the stored one from ClientID.
                    return LocalGeneratedClientID.getLocalGeneratedClientID();
                }
            };

            // server location config
            NetworkConfigManager.ServerIPProviderImpl serverIPProviderImpl = new NetworkConfigManager.ServerIPProviderImpl() {
                @Override
                public boolean needEnc(String funcCode) {
                    // Only payment requests are flagged for encryption.
                    return isPaymentRequest(funcCode);
                }

                @Override
                public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
                    return buildServerIpLocation();
                }
            };

            NetworkConfigManager.SOTPConfigOption sotpConfigOption = new NetworkConfigManager.SOTPConfigOption();
            sotpConfigOption.setDevTestConfig(this);
            sotpConfigOption.setClientIDProvider(clientIdProvider);
            sotpConfigOption.setServerIPProvider(serverIPProviderImpl);
            // Registers the SOTP sender during option building, so it exists before
            // NetworkConfigManager is initialized.
            configureSotpSender();
            return sotpConfigOption;
        }

        public boolean isPaymentRequest(String mScriptCode) {
            // True only when SOTPBusinessHandler classes the code as BusinessType_Payment; every
            // other type, including unknown codes, counts as non-payment.
            SOTPBusinessHandler.BusinessTypeEnum _BusinessType_Payment =
                    SOTPBusinessHandler.getBusinessType(mScriptCode);
            if (_BusinessType_Payment == SOTPBusinessHandler.BusinessTypeEnum.BusinessType_Payment) {
                return true;
            }
            return false;
        }

        @Override
        public String getServerIP(String mScriptCode) {
            // The AppInitializer fields are read on each call, so changing them at runtime
            // redirects later requests.
            if (isPaymentRequest(mScriptCode)) {
                return AppInitializer.paymentServerIp;
            } else {
                return AppInitializer.defaultServerIp;
            }
        }

        @Override
        public String getSpecialProductIP(String mScriptCode) {

            if (isPaymentRequest(mScriptCode)) {
                // The system property sotp.special.ip, when set, replaces the built-in default
                // address.
                return System.getProperty("sotp.special.ip", "203.0.113.10");
            } else {
                return System.getProperty("sotp.special.ip", "203.0.113.10");
            }
        }

        @Override
        public int getSecurePort(String mScriptCode) {
            if (isPaymentRequest(mScriptCode)) {
                return 443;
            } else {
                return 443;
            }
        }

        @Override
        public int getAsyncPort(String mScriptCode) {
            return 443;
        }

        @Override
        public String getSubEnv() {
            // Only the FAT environment has a sub-environment; all others get an empty string and
            // the cache is left untouched.
            if (Env.isFAT()) {
                // The first non-empty value is cached in AppInitializer.subEnv; an empty stored
                // value is not cached, so preferences are read again on every call until one is
                // saved.
                if (AppInitializer.subEnv != null && AppInitializer.subEnv.length() > 0) {
                    return AppInitializer.subEnv;
                }
                AppInitializer.subEnv = FoundationContextHolder.getContext()
                        .getSharedPreferences("SystemParams", 0)
                        .getString("server_sub_env", "");
                return AppInitializer.subEnv;
            }
            return "";
        }

        public ServerIPConfigManager.ServerIpLocationDataModel buildServerIpLocation() {
            ServerIPConfigManager.ServerIpLocationDataModel serverIpLocationDataModel = new ServerIPConfigManager.ServerIpLocationDataModel();
            CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
            // Coordinates are copied only when the cached location is valid; otherwise the model
            // keeps its default values.
            if (CTLocationUtil.isValidLocation(coordinate)) {
                serverIpLocationDataModel.latitude = coordinate.latitude;
                serverIpLocationDataModel.longitude = coordinate.longitude;
            }

            CTCtripCity cachedCtripCity = CTLocationUtil.getCachedCtripCity();
            if (cachedCtripCity != null) {
                String cityName = "";
                // The city name comes from the first city entity, or is empty when the list is
                // empty or that entry is null; CityEntities must not be null when a city is
                // cached.
                if (cachedCtripCity.CityEntities.size() > 0) {
                    CTCtripCity.CityEntity cityEntity = cachedCtripCity.CityEntities.get(0);
                    if (cityEntity != null) {
                        cityName =cityEntity.CityName;
                    }
                }
                serverIpLocationDataModel.cityName = cityName;
                serverIpLocationDataModel.provinceName = cachedCtripCity.ProvinceName;
                serverIpLocationDataModel.countryName = cachedCtripCity.CountryName;
            }

            // isOversea is true only for the OVERSEA country type; an unknown or missing type
            // counts as domestic.
            if (CTLocationUtil.getCachedCountryType() == CTCountryType.OVERSEA) {
                serverIpLocationDataModel.isOversea = true;
            } else {
                serverIpLocationDataModel.isOversea = false;
            }

            return serverIpLocationDataModel;
        }

        public static void configureSotpSender() {
            // Request execution and response caching are both delegated to SOTPBusinessHandler,
            // the same handler the login provider uses for response models.
            SOTPSenderConfig.instance().config(new ISOTPSenderBusiness() {
                @Override
                public BusinessResponseEntity excuteData(BusinessRequestEntity requestEntity) {
                    return SOTPBusinessHandler.executeRequest(requestEntity);
                }

                @Override
                public void putResponseModel(String viewModelString, ResponseModel responseModel) {
                    SOTPBusinessHandler.putResponseModel(viewModelString, responseModel);
                }
            });
        }
    }
}
