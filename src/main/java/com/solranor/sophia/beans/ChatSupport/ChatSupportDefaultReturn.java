/*
 * Carries the numeric code and text description that the chat-support response wrappers expose as
 * infoReturn.
 */
package com.solranor.sophia.beans.ChatSupport;

public class ChatSupportDefaultReturn {
    private int returnID;
    private String returnDescr;

    public int getReturnID() {
        return returnID;
    }

    public void setReturnID(int returnID) {
        this.returnID = returnID;
    }

    public String getReturnDescr() {
        return returnDescr;
    }

    public void setReturnDescr(String returnDescr) {
        this.returnDescr = returnDescr;
    }
}
