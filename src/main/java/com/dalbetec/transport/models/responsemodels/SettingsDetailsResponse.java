/*
 * Read-only settings reply: a success flag, the admin settings block and the user's UserData, both
 * null until filled.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.UserData;

public class SettingsDetailsResponse {
    private boolean success;
    private AdminSettings adminSettings;
    private UserData userData;

    public boolean isSuccess() {
        return success;
    }

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * Admin-wide values: the image base URL, contact email and phone, and two switches. The
     * switches read false unless set, so payment and SMS verification count as off by default.
     */
    public static class AdminSettings {
        private String imageBaseUrl;
        private String adminEmail;
        private String adminPhone;
        private boolean isPaymentEnabled;
        private boolean isSmsVerification;

        public String getImageBaseUrl() {
            return imageBaseUrl;
        }

        public String getAdminEmail() {
            return adminEmail;
        }

        public String getAdminPhone() {
            return adminPhone;
        }

        public boolean isPaymentEnabled() {
            return isPaymentEnabled;
        }

        public boolean isSmsVerification() {
            return isSmsVerification;
        }
    }
}
