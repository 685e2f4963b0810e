/*
 * Wraps one page of chat messages: infoReturn carries the status, and dataInfo holds that page's
 * ChatMessagesBeans together with the is_last_page flag.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

public class GetChatMessagesBeans {

    private ChatSupportDefaultReturn infoReturn;
    private DataInfo dataInfo;

    public ChatSupportDefaultReturn getInfoReturn() {
        return infoReturn;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public class DataInfo {
        /**
         * Kept as an int rather than a boolean; this class does not fix which values mean the last
         * page.
         */
        private int is_last_page;//Flag de última página (lista paginada)

        private ArrayList<ChatMessagesBeans> data;//Lista de mensagens

        public int getIs_last_page() {
            return is_last_page;
        }

        public ArrayList<ChatMessagesBeans> getData() {
            return data;
        }
    }
}
