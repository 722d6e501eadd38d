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

    public static class CodeDetail {
        private String checkcode;
        private int status;
        private String status_update_time;
        private String name;
        private String phone;
        private String email;

        public String getCheckcode() {
            return checkcode;
        }

        public int getStatus() {
            return status;
        }

        public String getStatus_update_time() {
            return status_update_time;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }

    public static class OfflineInfo {
        private int id;
        private String title;
        private long start_time;
        private long end_time;
        private String tel;
        private String contacts;
        private String contacts_phone;
        private Address address;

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

        public Address getAddress() {
            return address;
        }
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
