/*
 * Wraps the channel list response; getChannels returns the parsed list itself, which is null when
 * the key is absent.
 */
package com.solranor.sophia.beans.ChatSupport;

import java.util.ArrayList;

/**
 * Channel list response: the channels open to the student's course, period, campus and user type.
 */
public class GetChannelBeans {

    private ArrayList<ChannelBeans> channels;

    public ArrayList<ChannelBeans> getChannels() {
        return channels;
    }
}
