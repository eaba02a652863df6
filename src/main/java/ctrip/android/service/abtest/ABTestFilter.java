package ctrip.android.service.abtest;

import java.util.Map;

/**
 * Lets the app decide an experiment before the stored results are looked at; null means no
 * decision.
 */
public interface ABTestFilter {
    CtripABTestingManager.CtripABTestResultModel extABTestfilter(String expCode, Map<String, Object> ext);
}
