/*
 * Wraps the widgets of the chat message screen for the controller activity. setupLayout inflates
 * the layout into the controller, looks up the widgets and applies theme colors. It also sends
 * clicks on the archive and send buttons, and list scrolling, back to the controller. The
 * controller then drives the screen through small calls: set the adapter, toggle a loading dialog,
 * read or clear the input, swap the send button for a spinner, scroll, and test which end of the
 * list is showing. setupLayout must run before any other method, because every widget field stays
 * null until it does.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetMessages.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller.GetMessagesController;
import com.prima.AngloMedio.R;

public class GetMessagesView {

    /**
     * The controller is both the Activity whose views are looked up here and the listener that
     * receives this screen's clicks and scroll events.
     */
    private final GetMessagesController controller;
    private ListView listView;
    private ProgressDialog progressDialog;
    private EditText messageInput;
    private ImageButton sendButton;
    private ProgressBar sendProgress;
    /**
     * Only assigned on tablets, so it stays null on phones.
     */
    private LinearLayout menuLayout;

    public GetMessagesView(GetMessagesController controller) {
        this.controller = controller;
    }

    /**
     * The channel name becomes the title text shown above the message list.
     */
    public void setupLayout(String channelName) {
        controller.setContentView(R.layout.chatsupport_get_messages);

        final Context context = controller.getApplicationContext();

        listView = controller.findViewById(R.id.lv_chats);
        final LinearLayout llTop = controller.findViewById(R.id.ll_topBar);
        ImageButton btArchive = controller.findViewById(R.id.bt_archive);
        TextView tvTitleMenu = controller.findViewById(R.id.textView1);
        LinearLayout llLayAll = controller.findViewById(R.id.bkg_content);
        TextView tvTitleChannel = controller.findViewById(R.id.tvTitleChannel);
        messageInput = controller.findViewById(R.id.etMessage);
        sendButton = controller.findViewById(R.id.btSendMessage);
        sendProgress = controller.findViewById(R.id.pbSendMessage);
        LinearLayout divisorias = controller.findViewById(R.id.ll_divisor_TitleChoose);

        llTop.setBackgroundColor(ThemeColors.getColor(context,"chatsupportColor"));
        llLayAll.setBackgroundColor(ThemeColors.getColor(context,"CorFundoConteudo"));
        listView.setBackgroundColor(ThemeColors.getColor(context,"CorFundoConteudo"));
        divisorias.setBackgroundColor(ThemeColors.getColor(controller.getApplicationContext(),"CorDivisorias"));
        tvTitleMenu.setTextColor(ThemeColors.getColor(context,"CorTextoMenu"));
        tvTitleChannel.setTextColor(ThemeColors.getColor(context,"chatsupportText"));
        tvTitleChannel.setText(channelName);

        // Passing the controller here requires it to implement both View.OnClickListener and
        // AbsListView.OnScrollListener, and its handlers tell the two buttons apart.
        btArchive.setOnClickListener(controller);
        sendButton.setOnClickListener(controller);
        listView.setOnScrollListener(controller);

        // Tablets are locked to landscape and get the side menu layout; on phones getMenuLayout
        // returns null, so callers must check before using it.
        if (AppConfig.isTablet(controller)) {
            controller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            menuLayout = controller.findViewById(R.id.ll_menu);
        }
    }

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }

    public String getMessageText() {
        return messageInput.getText().toString();
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * If no dialog has been shown yet, dismiss is called on null; the catch logs the resulting
     * exception instead of letting it escape.
     */
    public void showProgress(boolean show) {
        try {
            if (show) {
                progressDialog = ProgressDialog.show(controller, "", controller.getString(R.string.dialog_carregando));
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.v(AppConfig.getLogTag(), "Error = " + e.toString());
        }
    }

    public void clearMessageInput() {
        messageInput.setText("");
    }

    /**
     * Shows exactly one of the send button and its progress bar, so the user cannot tap send again
     * while a message is in flight.
     */
    public void setSendingState(boolean sending) {
        if (sending) {
            sendProgress.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            sendProgress.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With animate true the list scrolls visibly to the row; with false it jumps there at once
     * through setSelection.
     */
    public void scrollTo(int position, boolean animate) {
        if (animate) {
            listView.smoothScrollToPosition(position);
        } else {
            listView.setSelection(position);
        }
    }

    /**
     * Behaves the same as scrollTo, with smooth in place of animate.
     */
    public void scrollToItem(int position, boolean smooth) {
        if (smooth) {
            listView.smoothScrollToPosition(position);
        } else {
            listView.setSelection(position);
        }
    }

    /**
     * With 20 items this is true only while row 19, the last index, is at least partly on screen.
     */
    public boolean isLastVisible(int totalItemCount) {
        return listView.getLastVisiblePosition() == totalItemCount - 1;
    }

    /**
     * True while row 0 is at least partly on screen, meaning the list is scrolled to its top.
     */
    public boolean isFirstVisible() {
        return listView.getFirstVisiblePosition() == 0;
    }
}
