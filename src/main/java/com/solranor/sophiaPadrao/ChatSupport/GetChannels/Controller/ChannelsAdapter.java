/*
 * Supplies the rows of the channel list: each row is inflated from the channel cell layout and
 * shows one channel's name, with theme colours for the text and the separator. The controller
 * passes in its list at construction and can swap it later through setChannels. After either
 * change it calls notifyDataSetChanged, and getCount always reads whichever list is current.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.ChatSupport.ChannelBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

class ChannelsAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<ChannelBeans> channels;

    public ChannelsAdapter(Context context, ArrayList<ChannelBeans> channels) {
        this.context = context;
        this.channels = channels;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is replaced, so the caller must call notifyDataSetChanged afterwards for
     * the list to redraw with the new contents.
     */
    public void setChannels(ArrayList<ChannelBeans> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View previousView, ViewGroup parent) {
        // The lookup sits outside the try, so a position past the end of the list throws to the
        // caller instead of being logged.
        final ChannelBeans c = channels.get(position);
        View view = previousView;

        try {
            if (previousView == null) {
                view = inflater.inflate(R.layout.chatsupport_get_channels_cell, parent, false);
            } else {
                view = LayoutInflater.from(context.getApplicationContext()).inflate(
                        R.layout.chatsupport_get_channels_cell, parent, false);
            }

            TextView channelName = (TextView) view.findViewById(R.id.tvChannelName);
            channelName.setTextColor(ThemeColors.getColor(this.context, "chatsupportText"));
            channelName.setText(c.getName());

            LinearLayout separator = (LinearLayout) view.findViewById(R.id.llSeparator);
            separator.setBackgroundColor(ThemeColors.getColor(this.context, "CorDivisorias"));
        } catch (Exception e) {
            Log.v(AppConfig.getLogTag(), "Exception = " + e.toString());
        }

        return view;
    }
}
