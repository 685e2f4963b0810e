/*
 * Renders the support-chat message list, one inflated row per entry of a message list that the
 * calling screen owns and refills in place. A row whose id is -1 is drawn as a centred, bold line
 * with equal side margins, while any other row is drawn as a bubble pushed to one side. Side
 * margins are a percentage of the width passed in at construction. The end-of-list flag decides
 * whether the first row shows the loading spinner used while older messages are fetched. Any
 * failure while filling a row is logged, and the row is returned as far as it got.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the list reference and flags between calls, so setMessages and setEndOfList must be
 * followed by notifyDataSetChanged for rows to change.
 */
class GetMessagesAdapter extends BaseAdapter {
    private ArrayList<ChatMessagesBeans> messages;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * True when no older page exists, which hides the spinner on row 0.
     */
    private boolean endOfList;
    /**
     * Full width in pixels that the percentage side margins are taken from.
     */
    private final int width;

    GetMessagesAdapter(Context context, ArrayList<ChatMessagesBeans> messages,
                              int width, boolean endOfList) {
        this.context = context;
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
        this.width = width;
        this.endOfList = endOfList;
    }

    void setMessages(ArrayList<ChatMessagesBeans> messages) {
        this.messages = messages;
    }

    void setEndOfList(boolean endOfList) {
        this.endOfList = endOfList;
    }

    @Override
    public int getCount(){
        return messages.size();
    }

    @Override
    public Object getItem(int position){
        // Returns the position itself, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessagesBeans message = messages.get(position);
        int sideMargin = 0;

        try {
            // Both branches inflate a fresh cell, so no margin or visibility set for an earlier
            // row carries over into this one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chatsupport_get_messages_cell,
                                               parent, false);
            } else {
                final LayoutInflater factInflater = LayoutInflater.from(
                                                              context.getApplicationContext());
                convertView = factInflater.inflate(R.layout.chatsupport_get_messages_cell,
                                                   parent, false);
            }

            ProgressBar pbPaginating = convertView.findViewById(R.id.pbPaginating);
            TextView tvChatMessageUser = convertView.findViewById(R.id.tvChatMessageUser);
            TextView tvChatMessage = convertView.findViewById(R.id.tvChatMessage);
            TextView tvChatMessageDate = convertView.findViewById(R.id.tvChatMessageDate);
            LinearLayout llChatMessage = convertView.findViewById(R.id.llChatMessage);

            tvChatMessageUser.setTextColor(ThemeColors.getColor(context,
                                           "chatsupportText"));
            tvChatMessage.setTextColor(ThemeColors.getColor(context,
                                       "chatsupportText"));
            tvChatMessageDate.setTextColor(ThemeColors.getColor(context,
                                           "chatsupportText"));

            ViewGroup.MarginLayoutParams paramsLLCell =
                    (ViewGroup.MarginLayoutParams) llChatMessage.getLayoutParams();

            // Margin percentage: tablet 25, phone 30; with width 1080 a phone row gets 1080 * 30 /
            // 100 = 324 px.
            if (AppConfig.isTablet(context)) {
                sideMargin = 25;
            } else {
                sideMargin = 30;
            }

            // Rows with id -1 are not chat bubbles: no author, no time, centred bold text on the
            // date background.
            if (message.getId() == - 1) {
                // The spinner only appears on the very first row and only while older pages may
                // still exist.
                if ((position == 0) && (!endOfList)) {
                    pbPaginating.setVisibility(View.VISIBLE);
                } else {
                    pbPaginating.setVisibility(View.GONE);
                }

                paramsLLCell.leftMargin = (width * sideMargin) / 100;
                paramsLLCell.rightMargin = (width * sideMargin) / 100;

                ViewGroup.MarginLayoutParams paramsTVMessage =
                        (ViewGroup.MarginLayoutParams) tvChatMessage.getLayoutParams();
                // Copies the top margin to the bottom so the centred text sits evenly in its box.
                paramsTVMessage.bottomMargin = paramsTVMessage.topMargin;
                paramsTVMessage.leftMargin = 0;

                tvChatMessageUser.setVisibility(View.GONE);
                tvChatMessageDate.setVisibility(View.GONE);
                tvChatMessage.setVisibility(View.VISIBLE);

                tvChatMessage.setGravity(Gravity.CENTER);
                tvChatMessage.setTypeface(Typeface.DEFAULT_BOLD);
                tvChatMessage.setText(message.getMessage());

                // setBackground only exists from JELLY_BEAN, so older devices use the deprecated
                // setBackgroundDrawable with the same drawable.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    llChatMessage.setBackgroundDrawable(
                            ContextCompat.getDrawable(context, R.drawable.chatsupport_message_background_date));
                } else {
                    llChatMessage.setBackground(
                            ContextCompat.getDrawable(context, R.drawable.chatsupport_message_background_date));
                }
            } else {
                int backgroundResource = R.drawable.chatsupport_message_background;

                // isMobile 1 puts the bubble on the right (left margin set) with no author name;
                // any other value puts it on the left and shows the author.
                if (message.getIsMobile() == 1) {
                    paramsLLCell.leftMargin = (width * sideMargin) / 100;
                    paramsLLCell.rightMargin = 0;
                    backgroundResource = R.drawable.chatsupport_message_background_user;
                    tvChatMessageUser.setVisibility(View.GONE);
                } else {
                    paramsLLCell.rightMargin = (width * sideMargin) / 100;
                    paramsLLCell.leftMargin = 0;
                    tvChatMessageUser.setVisibility(View.VISIBLE);
                }
                paramsLLCell.bottomMargin = 0;

                tvChatMessageDate.setVisibility(View.VISIBLE);

                tvChatMessage.setGravity(Gravity.LEFT);
                tvChatMessage.setTypeface(Typeface.DEFAULT);
                pbPaginating.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    llChatMessage.setBackgroundDrawable(ContextCompat.getDrawable(context, backgroundResource));
                } else {
                    llChatMessage.setBackground(ContextCompat.getDrawable(context, backgroundResource));
                }

                // "<br>" markers in the text become real line breaks for the TextView.
                String messageString = message.getMessage().replace("<br>", "\n");

                if (message.getUser() !=  null) {
                    tvChatMessageUser.setText(message.getUser().getName());
                } else {
                    tvChatMessageUser.setText("");
                }

                tvChatMessage.setText(messageString);

                // created_at must match "yyyy-MM-dd HH:mm:ss"; only hour and minute are shown. A
                // parse failure jumps to the catch, leaving the date text unset.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = fmt.parse(message.getCreated_at());

                SimpleDateFormat fmtOut = new SimpleDateFormat("HH:mm");
                String strDate = fmtOut.format(date);
                tvChatMessageDate.setText(strDate);
            }

        } catch (Exception e) {
            // Catches every exception, including a failed date parse, and still returns the partly
            // filled view.
            Log.v(AppConfig.getLogTag(), "Exception = " + e.toString());
        }

        return convertView;
    }
}
