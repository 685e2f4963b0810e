/*
 * Runs one support chat as an activity: it loads a chat's messages, sends new ones, archives the
 * chat and polls for updates through a requester whose listener callbacks drive the screen. The
 * message list is created once and handed to the adapter, and every reply is copied into that same
 * list, so the adapter sees changes after notifyDataSetChanged. Polling is a single delayed
 * Runnable on a Handler, rescheduled after each successful load or retried error. isStopped and
 * isSending gate it so a poll reply cannot overwrite the list while a send is in flight. Scrolling
 * to the top while idle asks for an older page, using lastMessageId as the cursor.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophia.menu.DisplayUtils;
import com.solranor.sophia.menu.SideMenu2;
import com.solranor.sophia.toolbar.ToolbarHelper;
import com.solranor.sophiaPadrao.AnalyticsHelper;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.request.ChatMessagesRequester;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.view.GetMessagesView;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class GetMessagesController extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnClickListener,
        ChatMessagesRequester.ChatMessagesListener, AbsListView.OnScrollListener {

    private GetMessagesView messageView;
    private GetMessagesAdapter adapter;
    private ArrayList<ChatMessagesBeans> messages;

    /**
     * The pending poll and the Handler it was posted on; the Handler is nulled when the poll runs.
     */
    private Runnable pollRunnable;
    private Handler handler;
    /**
     * When true, scheduleRefresh posts nothing and a pending poll does nothing when it fires.
     */
    private boolean isStopped;
    private boolean isSending;
    /**
     * Consecutive load failures; reset on any successful load.
     */
    private int errorCount;

    private int chatId;
    private int channelId;
    private int statusId;
    /**
     * Cursor sent when paging for older messages; -1 until a page has loaded.
     */
    private int lastMessageId;
    private String channelName;
    private String dateLastRead;
    private String searchText;
    /**
     * True for a new chat or once the server reports the end of the list; blocks paging.
     */
    private boolean isNewChat;
    /**
     * Set once the archive button is already shown, so onSendSuccess does not show it again.
     */
    private boolean isStatusSynced;

    private ToolbarHelper toolbarHelper;
    private ChatMessagesRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The 6 is passed through to the base activity as given.
        super.setupActivity(savedInstanceState, 6);
        requester = new ChatMessagesRequester(this);
        requester.setListener(this);
        messageView = new GetMessagesView(this);

        /**** Google Analytics ********/
        AnalyticsHelper.init(getApplicationContext());
        AnalyticsHelper.getInstance()
                .getTracker(AnalyticsHelper.TrackerType.APP).enableAutoActivityTracking(true);

        // Bundle.getInt returns 0 for a missing key, so without these extras chatId is 0: neither
        // a new chat (-1) nor loaded (> 0).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatId = extras.getInt("chatID");
            channelId = extras.getInt("channelID");
            channelName = extras.getString("channelName");
            dateLastRead = extras.getString("dateLastChatRead");
            statusId = extras.getInt("statusID");
            searchText = extras.getString("search");
        }

        messageView.setupLayout(channelName);

        messages = new ArrayList<ChatMessagesBeans>();
        lastMessageId = -1;
        isNewChat = false;
        isStopped = false;
        isStatusSynced = false;
        errorCount = 0;

        // chatId -1 means a new chat; it also becomes the adapter's end-of-list flag, so no paging
        // spinner appears.
        if (chatId == -1) {
            isNewChat = true;
        }

        int screenWidth = DisplayUtils.getScreenWidth(this);
        adapter = new GetMessagesAdapter(this, messages, screenWidth, isNewChat);
        messageView.setAdapter(adapter);

        toolbarHelper = new ToolbarHelper(this);

        if (AppConfig.isTablet(this)) {
            new SideMenu2(messageView.getMenuLayout(), this);
        }

        // Status 1 on an existing chat shows the archive button from the start.
        if (statusId == 1 && chatId > 0) {
            toolbarHelper.showArchiveButton();
            isStatusSynced = true;
        }

        if (chatId > 0) {
            // Input stays locked until the first load answers in onMessagesLoaded or onLoadError.
            messageView.setSendingState(true);
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending poll before marking the screen stopped.
        cancelScheduledRefresh();
        isStopped = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSendMessage:
                sendMessage();
                break;
            case R.id.bt_archive:
                archiveChat();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A positive answer on any dialog that uses this activity as its listener reloads
                // the newest page.
                loadMessages();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for an older page only once scrolling stops with the first row visible, and never
        // for a new or fully paged chat.
        if ((scrollState == SCROLL_STATE_IDLE) && messageView.isFirstVisible()) {
            if (!isNewChat) {
                requester.loadMessages(messages, chatId, lastMessageId);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    private void loadMessages() {
        // -1 as the cursor requests the newest page.
        requester.loadMessages(messages, chatId, -1);
    }

    private void sendMessage() {
        final String message = messageView.getMessageText();

        // Text of spaces only counts as empty and is not sent.
        if (message.trim().equals("")) {
            final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.chatSupport_chatMessage_sendMessage_Empty));
            dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // do nothing
                }
            }).show();
        }
        else {
            // Polling is paused so a poll reply cannot replace the list mid-send. It resumes in
            // onSendSuccess, or in the onSendError dialog for an existing chat. An empty text
            // leaves polling running.
            isStopped = true;
            isSending = true;
            cancelScheduledRefresh();
            messageView.setSendingState(true);

            // Id of the newest row sent as the last id known, or -1 when the list is empty.
            int lastId = -1;
            if (messages.size() > 0) {
                lastId = messages.get(messages.size() - 1).getId();
            }

            requester.sendMessage(messages, chatId, channelId, message, lastId, dateLastRead,
                                  statusId, searchText);
            // Clearing runs after the text was read into message, so the request keeps it.
            messageView.clearMessageInput();
        }
    }

    private void archiveChat() {
        android.content.DialogInterface.OnClickListener listener =
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                messageView.showProgress(true);
                                // The result arrives in onArchiveSuccess or onArchiveError, which
                                // hides this progress.
                                requester.archiveChat(chatId);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.chatSupport_archiveChat_Dialog))
                .setPositiveButton(getString(R.string.bt_sim), listener)
                .setNegativeButton(getString(R.string.bt_nao), listener)
                .show();
    }

    private void scheduleRefresh() {
        // Cancelling first keeps at most one poll pending. A destroyed screen schedules nothing.
        cancelScheduledRefresh();

        if (isStopped || isDestroyed()) {
            return;
        }

        handler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the Handler makes a later cancelScheduledRefresh a no-op, since this
                // poll has already run.
                handler = null;

                if (!isStopped) {
                    // An empty list gets a full newest-page load; otherwise only updates since
                    // dateLastRead are asked for.
                    if (messages.size() == 0) {
                        loadMessages();
                    } else {
                        requester.loadMessageUpdates(messages, chatId, dateLastRead, statusId, searchText);
                    }
                }
            }
        };

        handler.postDelayed(pollRunnable, AppConfig.getPollDelay());
    }

    private void cancelScheduledRefresh() {
        // Nothing is pending unless a poll was scheduled and has not yet run.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<ChatMessagesBeans> chatMessages, boolean refresh, int status,
                                 boolean shouldScrollToEnd, String newDateLastRead) {
        // A reply that arrives while a send is in flight, or after destroy, is dropped and polling
        // stays stopped: the send's reply brings the list.
        if (isSending || isDestroyed()) {
            return;
        }
        // Any answered load unlocks input, including the first one started in onCreate.
        messageView.setSendingState(false);
        errorCount = 0;

        // A non-refresh reply with shouldScrollToEnd only moves the read date; the list is not
        // touched.
        if (!refresh) {
            if (shouldScrollToEnd) {
                dateLastRead = newDateLastRead;
                AppSession.getInstance().setDateLastRead(newDateLastRead);
            }
        } else {
            int sizeBeforeUpdate = messages.size();
            // Clears and refills the list the adapter already holds rather than replacing the
            // reference.
            messages.clear();
            messages.addAll(chatMessages);

            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();

            // This branch handles a page load rather than a poll update.
            if (!shouldScrollToEnd) {
                if (messages.size() > 0) {
                    // The id at index 1 becomes the cursor for the next older page.
                    lastMessageId = messages.get(1).getId();
                }

                // Status 1 means no older pages: hides the spinner and blocks further paging.
                adapter.setEndOfList(status == 1);
                isNewChat = (status == 1);

                // The first load jumps to the newest row; a later page keeps the view near where
                // it was, e.g. 20 rows growing to 35 gives position 35 - 20 - 1 = 14.
                if (sizeBeforeUpdate == 0) {
                    messageView.scrollTo(messages.size(), false);
                } else {
                    int position = (messages.size() - sizeBeforeUpdate) - 1;
                    messageView.scrollToItem(position, false);
                }
            } else {
                // Polled updates scroll to the newest row only if the user was already at the
                // bottom.
                if (messageView.isLastVisible(sizeBeforeUpdate)) {
                    messageView.scrollTo(messages.size(), true);
                }
                dateLastRead = newDateLastRead;
                AppSession.getInstance().setDateLastRead(newDateLastRead);
            }
        }

        // Every other successful load resumes polling.
        isStopped = false;
        scheduleRefresh();
    }

    @Override
    public void onLoadError(final int errorCode, String message) {
        // As in onMessagesLoaded, a failed reply mid-send or after destroy is dropped.
        if (isSending || isDestroyed()) {
            return;
        }
        // Failures 1 to 5 are retried by polling; the sixth in a row shows the server message and
        // leaves polling stopped. A 401 closes the screen when the dialog is dismissed.
        if (errorCount >= 5) {
            errorCount = 0;
            isStopped = true;

            final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
            dialog.setMessage(message);
            dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (errorCode == 401) {
                        finish();
                    }
                }
            }).show();

            messageView.setSendingState(false);
        } else {
            errorCount = errorCount + 1;
            isStopped = false;
            scheduleRefresh();
        }
    }

    @Override
    public void onSendSuccess(ArrayList<ChatMessagesBeans> chatMessages, String newDateLastRead,
                              int newChatId) {
        // Clearing isSending first lets poll replies be handled again.
        isSending = false;
        dateLastRead = newDateLastRead;
        // A new chat (-1) takes the id the server assigned, so later polls and archiving target
        // it.
        chatId = newChatId;
        isStopped = false;

        if (!isStatusSynced) {
            toolbarHelper.showArchiveButton();
        }

        // The server's list replaces the local one in place, then the view scrolls to the newest
        // row.
        messages.clear();
        messages.addAll(chatMessages);
        messageView.setSendingState(false);
        adapter.notifyDataSetChanged();
        messageView.scrollTo(messages.size(), true);

        isStopped = false;
        scheduleRefresh();
    }

    @Override
    public void onSendError(final int errorCode, String message) {
        // Cleared before the destroyed check so the flag never stays set.
        isSending = false;
        // A destroyed screen has no window for the dialog.
        if (isDestroyed()) {
            return;
        }
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (errorCode == 401) {
                    finish();
                } else {
                    // A 401 closes the screen; otherwise polling resumes only for a chat that
                    // exists on the server, since a new chat has nothing to poll.
                    if (chatId != -1) {
                        isStopped = false;
                        scheduleRefresh();
                    }
                }
            }
        }).show();

        messageView.setSendingState(false);
    }

    @Override
    public void onArchiveSuccess() {
        // The screen closes once the chat is archived.
        finish();
    }

    @Override
    public void onArchiveError(final int errorCode, String message) {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (errorCode == 401) {
                    finish();
                }
            }
        }).show();

        // Hides the progress shown when archiving started and unlocks input.
        messageView.showProgress(false);
        messageView.setSendingState(false);
    }
}
