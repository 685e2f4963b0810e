/*
 * Read-only holder for a channel's numeric id and display name; nothing here sets them except JSON
 * parsing.
 */
package com.solranor.sophia.beans.ChatSupport;

/**
 * A support channel (e.g. the school office) that a chat is opened in. Field names are the JSON
 * keys.
 */
public class ChannelBeans {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
