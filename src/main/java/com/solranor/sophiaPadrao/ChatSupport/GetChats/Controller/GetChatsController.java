/*
 * Shows the user's support chats, either active or archived depending on the "showArchivedChats"
 * extra, and keeps them current by polling. reloadChats first asks ChatRequests to authenticate
 * when the session token is empty; onAuthSuccess then calls reloadChats again. Otherwise it
 * fetches chats, and onChatsLoaded fills the list and starts polling through scheduleUpdate. Each
 * poll answers in onUpdateLoaded, which schedules the next one. The destroyed flag, set in onStop
 * and onDestroy and cleared in onResume, stops both polls and load retries. Search text is
 * debounced by 600 ms, and the status id (1 active, 0 archived) is sent with every request and
 * passed to the screens opened from here.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophia.menu.SideMenu;
import com.solranor.sophia.menu.SideMenu2;
import com.solranor.sophia.toolbar.ToolbarHelper;
import com.solranor.sophiaPadrao.AnalyticsHelper;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller.GetChannelsController;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Model.ChatRequests;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Views.ChatsView;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller.GetMessagesController;
import com.prima.AngloMedio.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GetChatsController extends BaseActivity implements DialogInterface.OnClickListener,
                                                              SwipeRefreshLayout.OnRefreshListener,
                                                              View.OnClickListener,
                                                              AdapterView.OnItemClickListener,
                                                              ChatRequests.ChatCallback {

    //==============================================================================================
    // VARIABLES
    //==============================================================================================
    private ChatsView chatsView;
    private ChatRequests chatRequests;
    private SideMenu sideMenu;
    private GetChatsAdapter adapter;
    private ArrayList<ChatBeans> chats;
    /**
     * Guards every delayed runnable. Once true, scheduleUpdate, the polling runnable and the load
     * retry all do nothing.
     */
    private boolean destroyed;
    /**
     * Holds the handler of the current poll, so cancelUpdate can remove it. A new one is created
     * on each scheduleUpdate.
     */
    private Handler handler;
    private Timer searchTimer;
    /**
     * The read marker returned by each load or update. It is sent back with fetchUpdates and
     * passed to the chat and channel screens.
     */
    private String dateLastChatRead;
    private boolean showArchived;
    /**
     * Becomes true after the first successful load. Before that, search changes do not reload, and
     * onResume does not restore from the session.
     */
    private boolean hasLoaded;
    /**
     * Set when the archived screen is opened from here, so the list is fetched again when this
     * screen comes back.
     */
    private boolean reloadOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Section id 6 is the same value onChatsLoaded compares with the session's pending
        // notification section.
        super.setupActivity(savedInstanceState, 6);

        // Requests class
        chatRequests = new ChatRequests(this);
        chatRequests.setCallback(this);

        // Initialize state
        chatsView = new ChatsView(this);

        AnalyticsHelper.init(getApplicationContext());
        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP).enableAutoActivityTracking(true);

        // Verify if it should show archived chats
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key yields false, so the screen defaults to active chats.
            this.showArchived = extras.getBoolean("showArchivedChats");
        }

        // Initialize other variables
        this.dateLastChatRead = "";
        this.hasLoaded = false;
        this.reloadOnResume = false;
        this.destroyed = false;

        // Search events
        TextWatcher searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke cancels the pending search. A reload fires only once the text has
                // stayed unchanged for 600 ms.
                if (null != searchTimer) {
                    searchTimer.cancel();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                searchTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the reload is posted to the
                        // UI thread before it touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (hasLoaded) {
                                    reloadChats();
                                }
                            }
                        });
                    }
                };
                searchTimer.schedule(timerTask, 600);
            }
        };

        chatsView.setupViews(searchWatcher, this.showArchived);

        // Toolbar
        ToolbarHelper toolbarHelper = new ToolbarHelper (this);
        // On tablets the side menu is built into the view's layout and sideMenu stays unassigned.
        // The menu button is shown only in the phone branch.
        if (AppConfig.isTablet(this)) {
            new SideMenu2(this.chatsView.getMenuLayout(), this);
        } else {
            sideMenu = new SideMenu(this);
            if (!this.showArchived) {
                toolbarHelper.showMenuButton();
            }
        }
        if (!this.showArchived) {
            toolbarHelper.showAddButton();
        }

        // Set adapter
        this.chats = new ArrayList<>();
        this.adapter = new GetChatsAdapter(this, this.chats);
        this.chatsView.setAdapter(adapter);

        // Load chats
        reloadChats();
    }

    /**
     * ON RESUME
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.destroyed = false;
        // Coming back from the archived screen clears the visible list at once, then fetches fresh
        // data.
        if (this.reloadOnResume) {
            this.chats.clear();
            this.adapter.setChats(this.chats);
            this.adapter.notifyDataSetChanged();
            reloadChats();
            this.reloadOnResume = false;
        } else if (this.hasLoaded) {
            // Otherwise, after a first load, the list and read marker are taken from AppSession.
            // An empty token sends the load through authentication again; a valid one only resumes
            // polling.
            this.chats = AppSession.getInstance().getChats();
            this.adapter.setChats(this.chats);
            this.dateLastChatRead = AppSession.getInstance().getDateLastRead();
            this.adapter.notifyDataSetChanged();
            if (AppSession.getInstance().getToken().equals("")) {
                reloadChats();
            } else {
                scheduleUpdate();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the pending poll. Setting destroyed keeps load retries from restarting
        // it until onResume clears the flag.
        cancelUpdate();
        this.destroyed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelUpdate();
        this.destroyed = true;
        // The pending search reload is dropped, and its timer thread is released.
        if (null != searchTimer) {
            searchTimer.cancel();
        }
    }

    /**
     * ON Click
     */


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_menu:
                // Search is enabled only when the menu was open before the toggle, that is, when
                // the toggle is about to close it.
                this.chatsView.setSearchEnabled(this.sideMenu.isMenuOpen());
                this.sideMenu.toggle();
                break;
            case R.id.bt_add:
                Intent intentAdd = new Intent (this, GetChannelsController.class);
                intentAdd.putExtra("dateLastChatRead", this.dateLastChatRead);
                intentAdd.putExtra("statusID", !this.showArchived ? 1 : 0);
                intentAdd.putExtra("search", this.chatsView.getSearchText());
                startActivity(intentAdd);
                break;
            case R.id.llChangeStatus:
                // Opening the archived list marks this screen to reload when the user returns.
                this.reloadOnResume = true;
                Intent intent = new Intent(this, GetChatsController.class);
                intent.putExtra("showArchivedChats", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This handles the positive button of dialogs that use the activity as their listener, and
        // it retries the load.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            reloadChats();
        }
    }

    /**
     * ON ITEM CLICK
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes this.chats. onChatsLoaded and onUpdateLoaded refill it with the
        // same items the adapter shows.
        ChatBeans chat = this.chats.get(position);
        Intent intent = new Intent (this, GetMessagesController.class);
        intent.putExtra("chatID", chat.getChat().getId());
        intent.putExtra("channelID", chat.getChat().getChannel().getId());
        intent.putExtra("channelName", chat.getChat().getChannel().getName());
        intent.putExtra("dateLastChatRead", this.dateLastChatRead);
        intent.putExtra("statusID", !this.showArchived ? 1 : 0);
        intent.putExtra("search", this.chatsView.getSearchText());
        startActivity(intent);
    }

    /**
     * ON REFRESH
     */
    @Override
    public void onRefresh() {
        // The pending poll is cancelled first, and onChatsLoaded starts a new one after the
        // reload. The swipe spinner is dismissed at once, because showProgress handles the loading
        // state.
        cancelUpdate();
        reloadChats();
        this.chatsView.setRefreshing(false);
    }

    /**
     * UPDATE
     */
    private void scheduleUpdate() {
        // Cancelling first keeps at most one poll pending. A cancelled poll is also never
        // rescheduled while destroyed is set.
        cancelUpdate();
        if (this.destroyed) {
            return;
        }
        this.handler = new Handler();
        // The delay comes from AppConfig. The runnable checks destroyed again because the screen
        // may stop while the delay runs.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    Log.v(AppConfig.getLogTag(), "Runnning Update");
                    chatRequests.fetchUpdates(dateLastChatRead, !showArchived ? 1 : 0, chatsView.getSearchText());
                }
            }
        }, AppConfig.getUpdateDelay());
    }

    private void cancelUpdate() {
        if (null != this.handler) {
            // Passing null removes every callback and message pending on that handler.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * LOAD CHATS
     */
    private void reloadChats() {
        this.chatsView.showProgress(true);
        // An empty token triggers authentication first. onAuthSuccess calls back into this method
        // to do the real fetch.
        if (AppSession.getInstance().getToken().equals("")) {
            this.chatRequests.requestAuth();
        } else {
            int statusId = !this.showArchived ? 1 : 0;
            // A false return means the request was not started. The load is retried every 100 ms
            // until it starts or the screen is destroyed. cancelUpdate does not remove these
            // retries; only the destroyed flag stops them.
            if (!this.chatRequests.fetchChats(statusId,this.chatsView.getSearchText())) {
                this.chatsView.showProgress(false);
                // If the request could not be started, try to load again in 100 ms
                Handler retryHandler = new Handler();
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            reloadChats();
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onAuthError(String msg) {
        // Authentication failures only show the message. Nothing retries until the user refreshes,
        // searches or resumes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        }).show();
        this.chatsView.showProgress(false);
    }

    @Override
    public void onAuthSuccess() {
        this.chatsView.showProgress(false);
        reloadChats();
    }

    @Override
    public void onChatsLoaded(ArrayList<ChatBeans> chats, String dateLastChatRead) {
        this.chatsView.showProgress(false);
        // this.chats gets a copy of the items, while the adapter is handed the callback's own
        // list. Both hold the same ChatBeans in the same order.
        this.chats.clear();
        this.chats.addAll(chats);
        this.dateLastChatRead = dateLastChatRead;
        this.adapter.setChats(chats);
        this.adapter.notifyDataSetChanged();
        this.chatsView.setNoInfoVisible(chats.size());
        this.hasLoaded = true;

        // The flag is cleared before anything else, so a notification opens its chat only once.
        // An opened chat resumes polling here through onResume; a chat not found schedules it.
        if (AppSession.getInstance().hasPendingNotification() && AppSession.getInstance().getPendingSection() == 6) {
            Log.v(AppConfig.getLogTag(), "DEntro Notificacao Fala Conosco 6");
            AppSession.getInstance().setPendingNotification(false);
            int chatId = AppSession.getInstance().getPendingChatId();


            // When the pending chat is found, its messages screen opens with the same extras as a
            // tap on the row.
            for(final ChatBeans chat : chats){
                if(chat.getChat().getId() == chatId){
                    Intent intent = new Intent(this, GetMessagesController.class);
                    intent.putExtra("chatID", chat.getChat().getId());
                    intent.putExtra("channelID", chat.getChat().getChannel().getId());
                    intent.putExtra("channelName", chat.getChat().getChannel().getName());
                    intent.putExtra("dateLastChatRead", dateLastChatRead);
                    intent.putExtra("statusID", !this.showArchived ? 1 : 0);
                    intent.putExtra("search", this.chatsView.getSearchText());
                    startActivity(intent);
                    return;
                }
            }
            // No matching chat shows a dialog that the user must close with OK, then polling
            // starts as usual.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            scheduleUpdate();

        } else {
            scheduleUpdate();
        }


    }

    @Override
    public void onChatsError(final int statusCode, String msg) {
        // On KitKat and older, status -997 reloads silently without a dialog. This can repeat for
        // as long as that status keeps coming back.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && statusCode == -997) {
            this.chatsView.showProgress(false);
            reloadChats();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After OK, a 401 reloads, which authenticates again only if the session token
                    // is empty.
                    if (statusCode == 401) {
                        reloadChats();
                    }
                }
            }).show();
            this.chatsView.showProgress(false);
        }
    }

    @Override
    public void onUpdateLoaded(ArrayList<ChatBeans> chats, String dateLastChatRead) {
        // An empty update keeps the current list, while the read marker still advances. For
        // example, 0 chats leaves the rows unchanged, and 3 chats replaces them all.
        if (chats.size() > 0) {
            this.chats.clear();
            this.chats.addAll(chats);
            this.adapter.setChats(chats);
            this.adapter.notifyDataSetChanged();
            this.chatsView.setNoInfoVisible(chats.size());
        }
        this.dateLastChatRead = dateLastChatRead;
        scheduleUpdate();
    }

    @Override
    public void onUpdateError(final int statusCode, String msg) {
        // Unlike onUpdateLoaded, this path does not call scheduleUpdate, so polling stays off
        // until a reload succeeds or onResume restarts it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (statusCode == 401) {
                    reloadChats();
                }
            }
        }).show();
        this.chatsView.showProgress(false);
    }
}
