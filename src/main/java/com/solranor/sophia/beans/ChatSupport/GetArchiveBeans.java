/*
 * Holds the single result object that the archive call returns; the class adds no logic of its
 * own.
 */
package com.solranor.sophia.beans.ChatSupport;

/**
 * Archive response; infoReturn's returnID is 1 when the chat was archived.
 */
public class GetArchiveBeans {

    private ChatSupportDefaultReturn infoReturn;

    public ChatSupportDefaultReturn getInfoReturn() {
        return infoReturn;
    }
}
