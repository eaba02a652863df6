package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

/**
 * The /driverLogin answer, kept by UserManager as the session. The top-level userId is the one
 * some signs use; data holds the driver and the token sent back as the enterprise_admin_token
 * cookie.
 */
public class UserModel extends BusinessResponse<UserModel.Data> {

    private int userId;

    public int getUserId() {
        return userId;
    }

    public static class Data {
        private String token;
        private int userId;
        private int companyId;
        private String mobile;
        private String currentCompanyName;
        private List<CompanyIdName> companyIdAndNames;
        private List<Integer> roleModules; // 1 home, 2 task, 3 order, 4 mine

        public String getToken() {
            return token;
        }

        public int getUserId() {
            return userId;
        }

        public int getCompanyId() {
            return companyId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCurrentCompanyName() {
            return currentCompanyName;
        }

        public List<CompanyIdName> getCompanyIdAndNames() {
            return companyIdAndNames;
        }

        public List<Integer> getRoleModules() {
            return roleModules;
        }
    }

    public static class CompanyIdName {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
