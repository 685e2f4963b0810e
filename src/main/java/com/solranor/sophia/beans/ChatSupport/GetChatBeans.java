/*
 * Wraps a chat-list response: infoReturn carries the status, and dataInfo carries the list of
 * ChatBeans plus the date of the last update as a string.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetChatBeans {
    private DataInfo dataInfo;
    private ChatSupportDefaultReturn infoReturn;

    public ChatSupportDefaultReturn getInfoReturn() {
        return infoReturn;
    }


    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public class DataInfo {
        private String date_last_update;//Date da última interação
        private ArrayList<ChatBeans> chats;//Lista de chats

        public ArrayList<ChatBeans> getChats() {
            return chats;
        }

        public String getDate_last_update() {
            return date_last_update;
        }
    }


}
