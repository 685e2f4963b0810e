/*
 * Turns a list of ChatBeans into the rows of a chat list, one row per item. A normal row shows the
 * channel name, an unread marker, the last message and its date, and a separator except on the
 * last row. An item whose getChat() is null becomes a single centered "get more chats" row
 * instead. The constructor receives the list and setChats replaces it; the caller then calls
 * notifyDataSetChanged so the list view asks getCount and getView again.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.DisplayUtils;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class GetChatsAdapter extends BaseAdapter {

    //==============================================================================================
    // VARIABLES
    //==============================================================================================
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Not final because setChats swaps it. getCount and getView read it directly, so it must not
     * be null.
     */
    private ArrayList<ChatBeans> chats;

    GetChatsAdapter(Context _context, ArrayList<ChatBeans> _chats) {
        this.context = _context;
        this.chats = _chats;
        this.inflater = LayoutInflater.from(_context);
    }

    /**
     * Only the reference is stored. The list view sees the change after the caller's
     * notifyDataSetChanged.
     */
    void setChats (ArrayList<ChatBeans> chats) {
        this.chats = chats;
    }

    @Override
    public int getCount() {
        return this.chats.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        // Read before the try block, so a position outside the list throws here and is not caught
        // below.
        final ChatBeans chat = this.chats.get(position);
        View v = convertView;

        try {
            if (null == convertView) {
                v = inflater.inflate(R.layout.chatsupport_get_chats_cell, parent, false);
            } else {
                v = LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.chatsupport_get_chats_cell, parent, false);
            }

            final TextView tvChannelName = v.findViewById(R.id.tvChannelName);
            final ImageView ivUserRead = v.findViewById(R.id.ivUserRead);
            final TextView tvLastMessage = v.findViewById(R.id.tvLastMessage);
            final TextView tvDateChat = v.findViewById(R.id.tvDateChat);
            final LinearLayout llSeparator = v.findViewById(R.id.llSeparator);

            tvChannelName.setTextColor(ThemeColors.getColor(this.context, "chatsupportText"));
            tvLastMessage.setTextColor(ThemeColors.getColor(this.context, "chatsupportText"));
            tvDateChat.setTextColor(ThemeColors.getColor(this.context, "chatsupportText"));

            // A row with no chat is the placeholder. Every element except the message text is
            // hidden, and the text box shrinks to wrap its content so it can center the string.
            if (null == chat.getChat()) {
                tvChannelName.setVisibility(View.GONE);
                ivUserRead.setVisibility(View.GONE);
                tvDateChat.setVisibility(View.GONE);
                llSeparator.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = tvLastMessage.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvLastMessage.setLayoutParams(params);
                tvLastMessage.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tvLastMessage.setText(this.context.getString(R.string.chatSupport_getChats_getMoreChats));
            } else {
                tvChannelName.setVisibility(View.VISIBLE);
                tvLastMessage.setVisibility(View.VISIBLE);
                tvDateChat.setVisibility(View.VISIBLE);
                // The separator is hidden only under the last row. For example, with 5 items,
                // position 4 has no separator and positions 0 to 3 have one.
                if (position == this.chats.size() - 1) {
                    llSeparator.setVisibility(View.GONE);
                } else {
                    llSeparator.setVisibility(View.VISIBLE);
                }

                ViewGroup.LayoutParams params = tvLastMessage.getLayoutParams();
                // The text box gets a fixed height of 60 dp, converted by DisplayUtils and rounded
                // to whole pixels. This undoes the WRAP_CONTENT that the placeholder branch sets.
                params.height = Math.round(DisplayUtils.dpToPx(this.context, 60.0F));
                tvLastMessage.setLayoutParams(params);
                tvLastMessage.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

                tvChannelName.setText(chat.getChat().getChannel().getName());
                // The unread marker appears only when mobile_user_read is 0. Any other value hides
                // it.
                if (chat.getLast_message().getMobile_user_read() == 0) {
                    ivUserRead.setVisibility(View.VISIBLE);
                } else {
                    ivUserRead.setVisibility(View.GONE);
                }
                // Each "<br>" tag in the stored message becomes a line break in the text view.
                tvLastMessage.setText(chat.getLast_message().getMessage().replace("<br>", "\n"));
                // The server timestamp is parsed as year-month-day with seconds and shown as
                // day/month/year with hours and minutes only. A string in another format makes
                // parse throw, and the row keeps whatever was set before that point.
                SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatIn.parse(chat.getLast_message().getCreated_at());
                SimpleDateFormat formatOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                tvDateChat.setText(formatOut.format(date));
                llSeparator.setBackgroundColor(ThemeColors.getColor(this.context, "CorDivisorias"));
            }
        } catch (Exception e) {
            // Any failure while filling the row is logged, and the view is still returned, so the
            // list shows a partly filled row rather than crashing.
            Log.v(AppConfig.getLogTag(), "Exception = " + e.toString());
        }
        return v;
    }
}
