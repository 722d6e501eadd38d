package com.milerio.module.entity;

/**
 * A check code as the server sends it: the code, its detail and the offline course it is for.
 * Field names are the JSON keys; times are epoch ms.
 */
public class CodeEntity {
    private String code;
    private CodeDetail codeDetail;
    private OfflineInfo offlineInfo;

    public String getCode() {
        return code;
    }

    public CodeDetail getCodeDetail() {
        return codeDetail;
    }

    public OfflineInfo getOfflineInfo() {
        return offlineInfo;
    }

    /** The enrolment's check code, with the day its status last changed. */
    public static class CodeDetail extends MainHolderAppointmentDetailEntity.EnrollDetail {
        private String status_update_time;

        public String getStatus_update_time() {
            return status_update_time;
        }
    }

    public static class OfflineInfo extends UserAppointmentDetailEntity.OfflineInfo {
    }

    public static class Address {
        private String provincename;
        private String cityname;
        private String address;
        private String site;
        private String detail_place;
        private double map_x;
        private double map_y;

        public String getProvincename() {
            return provincename;
        }

        public String getCityname() {
            return cityname;
        }

        public String getAddress() {
            return address;
        }

        public String getSite() {
            return site;
        }

        public String getDetail_place() {
            return detail_place;
        }

        public double getMap_x() {
            return map_x;
        }

        public double getMap_y() {
            return map_y;
        }
    }
}
