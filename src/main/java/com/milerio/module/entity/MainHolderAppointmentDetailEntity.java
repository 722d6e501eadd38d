package com.milerio.module.entity;

import java.util.ArrayList;

/**
 * The enrolments one account made for an offline course, with the course, as the server sends
 * them. Field names are the JSON keys.
 */
public class MainHolderAppointmentDetailEntity {
    private UserAppointmentDetailEntity.OfflineInfo offlineInfo;
    private ArrayList<EnrollDetail> enrollDetail;

    public UserAppointmentDetailEntity.OfflineInfo getOfflineInfo() {
        return offlineInfo;
    }

    public ArrayList<EnrollDetail> getEnrollDetail() {
        return enrollDetail;
    }

    public static class EnrollDetail {
        private String name;
        private String phone;
        private String email;
        private String checkcode;
        private String code;
        private int status;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getCheckcode() {
            return checkcode;
        }

        public String getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }
    }
}
