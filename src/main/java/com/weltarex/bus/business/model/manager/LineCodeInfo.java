/*
 * Response wrapper for one line's code details: the payload is a LineCodeInfoSub holding the start
 * and end station names, the line number and QR-code and short URL strings. Pure data with getters
 * and setters only.
 */
package com.weltarex.bus.business.model.manager;

import com.weltarex.bus.business.framework.model.BusinessResponse;

public class LineCodeInfo extends BusinessResponse<LineCodeInfo.LineCodeInfoSub> {
    /**
     * Static nested, so it can be created on its own without an enclosing LineCodeInfo.
     */
    public static class LineCodeInfoSub {

        private String fromStation;
        private String lineNumber;
        private String qrCodeUrl;
        private String shortUrl;
        private String toStation;

        public String getFromStation() {
            return fromStation;
        }

        /**
         * The parameter is capitalized, but it still assigns fromStation.
         */
        public void setFromStation(String FromStation) {
            this.fromStation = FromStation;
        }

        public String getLineNumber() {
            return lineNumber;
        }

        public void setLineNumber(String lineNumber) {
            this.lineNumber = lineNumber;
        }

        public String getQrCodeUrl() {
            return qrCodeUrl;
        }

        public void setQrCodeUrl(String qrCodeUrl) {
            this.qrCodeUrl = qrCodeUrl;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public void setShortUrl(String shortUrl) {
            this.shortUrl = shortUrl;
        }

        public String getToStation() {
            return toStation;
        }

        public void setToStation(String toStation) {
            this.toStation = toStation;
        }

    }
}
