/*
 * Wraps an update response that combines chat changes and new messages. dataInfo holds the
 * last-update date string, the updated ChatBeans list and a Messages object whose data list holds
 * ChatMessagesBeans. Fields are public as well as exposed through getters, so they can be read or
 * replaced directly.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetMessageUpdateBeans {

    public ChatSupportDefaultReturn infoReturn;
    public DataInfo dataInfo;

    public ChatSupportDefaultReturn getInfoReturn() {
        return infoReturn;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public class DataInfo {
        public String date_last_update;//Date da última interação
        public ArrayList<ChatBeans> chats;//Lista de chats
        public Messages messages;

        public String getDate_last_update() {
            return date_last_update;
        }

        public Messages getMessages() {
            return messages;
        }

        public ArrayList<ChatBeans> getChats() {
            return chats;
        }
    }

    /**
     * Adds one nesting level so that the new messages arrive under a data list rather than
     * directly in DataInfo.
     */
    public class Messages {
        public ArrayList<ChatMessagesBeans> data;

        public ArrayList<ChatMessagesBeans> getData() {
            return data;
        }
    }


}
