/*
 * Carries the company contact phone inside the shared BusinessResponse envelope; the phone sits in
 * the nested Data and is read only through its getter.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

/**
 * The /companyConfig answer: the company's contact phone.
 */
public class ConstactModel extends BusinessResponse<ConstactModel.Data> {

    public static class Data {
        private String contactPhone;

        public String getContactPhone() {
            return contactPhone;
        }
    }
}
