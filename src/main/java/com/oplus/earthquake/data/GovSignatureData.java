/*
 * Holds the stored government signature table after it is parsed from JSON. The table is a type
 * string plus a list of entries, and each entry pairs a district name and a six-character region
 * code with its signatures. EarthquakeInfoData.DataBean walks these entries to choose signatures
 * for the device's location.
 */
package com.oplus.earthquake.data;

import java.util.List;

public class GovSignatureData {
    private List<DataBean> data;
    private String type;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class DataBean {
        /** 签名list */
        private List<String> signs;
        /** 行政区名 */
        private String district;
        /** 行政区代码 */
        private String code;
        private static final int REGION_CODE_LENGTH = 6;

        public String getCode() {
            return code;
        }

        public String getDistrict() {
            return district;
        }

        /**
         * Gives only the first signature of the entry's list.
         */
        public String getGovSign() {
            return signs.get(0);
        }

        public List<String> getSigns() {
            return signs;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setSigns(List<String> signs) {
            this.signs = signs;
        }

        /**
         * True when the name or code is missing or empty, or the code length is not 6. These are
         * the same conditions getSignature checks inline before it splits a code.
         */
        public boolean isInvalid() {
            return district == null || code == null
                    || district.isEmpty() || code.isEmpty() || code.length() != REGION_CODE_LENGTH;
        }
    }
}
