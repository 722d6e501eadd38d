/*
 * Plain holders for one enrolment and its course, exposing getters only, with no setters. The
 * fields are written by whatever maps the JSON onto them. OfflineInfo is also the base of
 * CodeEntity.OfflineInfo and the course type in MainHolderAppointmentDetailEntity. Address is
 * reused from CodeEntity, so a change to either class affects the other screens that parse them.
 */
package com.milerio.module.entity;

/**
 * One enrolment of an offline course with the course itself, as the server sends it. Field names
 * are the JSON keys; times are epoch ms.
 */
public class UserAppointmentDetailEntity {
    /**
     * Stays null when the key is absent from the JSON.
     */
    private OfflineInfo offlineInfo;
    private EnrollDetail enrollDetail;

    public OfflineInfo getOfflineInfo() {
        return offlineInfo;
    }

    public EnrollDetail getEnrollDetail() {
        return enrollDetail;
    }

    public static class OfflineInfo {
        /**
         * Primitive fields stay 0 or false when their key is absent, so 0 cannot be told apart
         * from a sent zero.
         */
        private int id;
        private String title;
        /**
         * A value of 0 here means no start time was sent.
         */
        private long start_time;
        private long end_time;
        private String tel;
        private String contacts;
        private String contacts_phone;
        private String staff_name;
        /**
         * Shares CodeEntity.Address, so its JSON keys must match the ones used for check codes.
         */
        private CodeEntity.Address address;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public String getTel() {
            return tel;
        }

        public String getContacts() {
            return contacts;
        }

        public String getContacts_phone() {
            return contacts_phone;
        }

        public String getStaff_name() {
            return staff_name;
        }

        public CodeEntity.Address getAddress() {
            return address;
        }
    }

    public static class EnrollDetail {
        private String name;
        private boolean is_invited;
        private String enrollAccount;
        private String phone;
        private String email;
        private String position;
        private int status;
        /**
         * Times stay 0 when the server leaves them out, so test for 0 before formatting them as
         * dates.
         */
        private long post_date;
        private long audit_time;
        private long audit_end_time;
        /**
         * Stays null when the server sends no message.
         */
        private String errMsg;
        private String mainHolderName;

        public String getName() {
            return name;
        }

        public boolean is_invited() {
            return is_invited;
        }

        public String getEnrollAccount() {
            return enrollAccount;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getPosition() {
            return position;
        }

        public int getStatus() {
            return status;
        }

        public long getPost_date() {
            return post_date;
        }

        public long getAudit_time() {
            return audit_time;
        }

        public long getAudit_end_time() {
            return audit_end_time;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getMainHolderName() {
            return mainHolderName;
        }
    }
}
