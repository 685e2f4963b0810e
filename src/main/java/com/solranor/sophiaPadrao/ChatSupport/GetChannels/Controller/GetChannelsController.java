/*
 * Shows the support channels the selected student can open, fetching them through ChannelsApi and
 * drawing them with ChannelsView and ChannelsAdapter. onCreate wires the API callback, reads the
 * extras it forwards later, builds the view with a delayed search watcher, binds the adapter to
 * the shown list and then starts the first load. Results arrive in onSuccess, which refills the
 * full list and the shown list. A search rebuilds the shown list from the full one 600 ms after
 * the last edit. Tapping a row opens the message screen for that channel.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.solranor.sophia.beans.ChatSupport.ChannelBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.SideMenu2;
import com.solranor.sophiaPadrao.AnalyticsHelper;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.ChatSupport.GetChannels.Model.ChannelsApi;
import com.solranor.sophiaPadrao.ChatSupport.GetChannels.View.ChannelsView;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller.GetMessagesController;
import com.prima.AngloMedio.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GetChannelsController extends BaseActivity implements DialogInterface.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        ChannelsApi.ChannelsCallback {

    private ChannelsApi api;
    private ChannelsView view;

    /**
     * These three values come from the launching intent and are only forwarded to the message
     * screen; without extras they stay null and 0.
     */
    private String dateLastChatRead;
    private int statusId;
    private String search;

    /**
     * allChannels keeps the last fetched result, and filteredChannels is the subset the adapter
     * displays and onItemClick indexes into.
     */
    private ArrayList<ChannelBeans> allChannels;
    private ArrayList<ChannelBeans> filteredChannels;
    private ChannelsAdapter adapter;
    /**
     * Holds the pending search delay; every keystroke cancels the previous one, so only the last
     * edit triggers filtering.
     */
    private Timer searchTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 6);

        /* Definição das variáveis */
        api = new ChannelsApi(this);
        // The listener is registered before loadChannels at the end of onCreate, because the API's
        // success path calls it without checking for null.
        api.setListener(this);
        view = new ChannelsView(this);

        /* Ativação da Analytics de Controller */
        AnalyticsHelper.init(getApplicationContext());
        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP).enableAutoActivityTracking(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dateLastChatRead = extras.getString("dateLastChatRead");
            statusId = extras.getInt("statusID");
            search = extras.getString("search");
        }

        // Debounces the search: onTextChanged cancels any pending timer and afterTextChanged
        // starts a new 600 ms one. Typing "abc" quickly schedules three timers, and the first two
        // are cancelled, so filtering runs once, 600 ms after the "c". The Timer fires on a
        // background thread, so the filter is posted to the UI thread, because it touches the
        // adapter.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence seq, int start,
                                      int before, int count) {
                if (searchTimer != null)
                    searchTimer.cancel();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable seq) {
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        GetChannelsController.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterChannels();
                            }
                        });
                    }
                }, 600);
            }
        };

        view.initView(watcher);

        allChannels = new ArrayList<>();
        filteredChannels = new ArrayList<>();
        // The adapter starts out reading filteredChannels itself, so later clears and additions to
        // that list show up on the next notify.
        adapter = new ChannelsAdapter(GetChannelsController.this, filteredChannels);
        view.setAdapter(adapter);

        // The side menu is built only on tablets, the only case in which initView looks up the
        // menu layout.
        if (AppConfig.isTablet(this))
            new SideMenu2(view.getMenuLayout(), this);


        loadChannels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending search filter has no screen to run on, and its timer thread is released.
        if (searchTimer != null)
            searchTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llChangeStatus) {
            // Opens the chat list with the archived flag set, which that screen reads.
            Intent goToArchived = new Intent(this, GetChatsController.class);
            goToArchived.putExtra("showArchivedChats", true);
            startActivity(goToArchived);
        }
    }

    /**
     * A positive answer on any dialog that uses this activity as its listener retries the load.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)
            loadChannels();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position matches filteredChannels because every change of the adapter's list leaves
        // that field with the same contents in the same order.
        ChannelBeans channel = filteredChannels.get(position);
        Intent goToChat = new Intent(this, GetMessagesController.class);
        goToChat.putExtra("chatID", -1);
        goToChat.putExtra("channelID", channel.getId());
        goToChat.putExtra("channelName", channel.getName());
        goToChat.putExtra("dateLastChatRead", dateLastChatRead);
        goToChat.putExtra("statusID", statusId);
        goToChat.putExtra("search", search);
        startActivity(goToChat);
    }

    @Override
    public void onRefresh() {
        loadChannels();
        // The swipe spinner is stopped at once, since loadChannels shows its own loading dialog
        // until the result arrives.
        view.setRefreshing(false);
    }

    private void loadChannels() {
        view.showLoading(true);
        api.fetchChannels();
    }

    /**
     * Matching is a case-insensitive substring test: the text "fin" keeps a channel named "Finance
     * Office". Empty text restores every channel.
     */
    private void filterChannels() {
        String text = view.getSearchText().toLowerCase();
        filteredChannels.clear();

        if (text.equals("")) {
            filteredChannels.addAll(allChannels);
        } else {
            // The non-empty branch replaces the field with a new list, so the adapter must be
            // handed it again at the end, and onItemClick then indexes the same list.
            filteredChannels = new ArrayList<>();
            for (ChannelBeans beans : allChannels) {
                if (beans.getName().toLowerCase().contains(text))
                    filteredChannels.add(beans);
            }
        }

        adapter.setChannels(filteredChannels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(ArrayList<ChannelBeans> channels) {
        view.showLoading(false);
        filteredChannels.clear();

        allChannels.clear();
        allChannels.addAll(channels);

        filteredChannels.addAll(channels);

        // Any search text still in the field is not reapplied here; the full list stays shown
        // until the next edit.
        adapter.setChannels(channels);
        adapter.notifyDataSetChanged();

        view.setEmptyVisible(channels.size());
    }

    @Override
    public void onError(final int code, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(getString(R.string.bt_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A 401 means the API has already cleared the session token, so OK closes
                        // the screen instead of leaving it usable.
                        if (code == 401) {
                            finish();
                        }
                    }
                });
        alertDialog.show();
        view.showLoading(false);
    }
}
