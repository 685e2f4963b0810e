/*
 * Models a chat-support user response as nested objects. infoReturn holds the status code and
 * description, and dataInfo holds a token and a UserInfo. UserInfo holds a numeric Codigo plus
 * course, period and campus, each an InfoCampus pair of string ID and Name. Only InfoCampus has
 * setters; everything else is read-only through getters.
 */
package com.solranor.sophia.beans.ChatSupport;

public class ChatSupportUserBeans {

    private ChatSupportDefaultReturn infoReturn;
    private DataInfo dataInfo;

    public ChatSupportDefaultReturn getInfoReturn() {
        return infoReturn;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    /**
     * DataInfo, UserInfo and InfoCampus are inner, not static, classes, so an instance of them can
     * only be created through an enclosing ChatSupportUserBeans.
     */
    public class DataInfo {
        private String token;
        private UserInfo userInfo;

        public String getToken() {
            return token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    public class UserInfo {
        private int Codigo;
        private InfoCampus Course;
        private InfoCampus Period;
        private InfoCampus Campus;

        public int getCodigo() {
            return Codigo;
        }

        public InfoCampus getCourse() {
            return Course;
        }

        public InfoCampus getPeriod() {
            return Period;
        }

        public InfoCampus getCampus() {
            return Campus;
        }
    }

    public class InfoCampus {
        private String ID;
        private String Name;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }
    }
}
