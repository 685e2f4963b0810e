/*
 * Builds and drives the chat-list screen for GetChatsController, which is both the Activity that
 * hosts the layout and the listener for button clicks, list item clicks and pull-to-refresh.
 * setupViews inflates the layout, colours the widgets from named ThemeColors keys, and keeps
 * references to the list, search field, refresh layout and empty-state layout. The small methods
 * that follow use those references to toggle the empty state, set the adapter, show the refresh
 * spinner, lock or unlock searching, and show or dismiss a loading dialog.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChats.Views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.prima.AngloMedio.R;

public class ChatsView {
    private final GetChatsController controller;
    /**
     * Holds the dialog from the most recent showProgress(true), so that showProgress(false) can
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only on tablets; on phones it stays null.
     */
    private LinearLayout menuLayout;
    private LinearLayout noInfoLayout;
    private ListView chatList;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchInput;

    public ChatsView(GetChatsController controller) {
        this.controller = controller;
    }

    /**
     * Must run before any other method here, since every widget field stays null until then.
     * showArchived hides the status switcher and uses the chatSupport_getChats_noChats_achived
     * text.
     */
    public void setupViews(TextWatcher searchWatcher, boolean showArchived) {
        // The layout has to be set before the findViewById lookups below, otherwise each lookup
        // finds nothing.
        controller.setContentView(R.layout.chatsupport_get_chats);

        Context context = this.controller.getApplicationContext();
        this.noInfoLayout = (LinearLayout) this.controller.findViewById(R.id.ll_no_info);
        this.chatList = (ListView) this.controller.findViewById(R.id.lv_chats);
        this.searchInput = (EditText) this.controller.findViewById(R.id.et_pesquisa);
        ImageButton btnAdd = (ImageButton) this.controller.findViewById(R.id.bt_add);
        LinearLayout llTopBar = (LinearLayout) this.controller.findViewById(R.id.ll_topBar);
        TextView tvTitle = (TextView) this.controller.findViewById(R.id.textView1);
        LinearLayout bkgContent = (LinearLayout) this.controller.findViewById(R.id.bkg_content);
        LinearLayout spaceSearchBar = (LinearLayout) this.controller.findViewById(R.id.space_searchbar);
        TextView noInfoText = (TextView) this.controller.findViewById(R.id.tv_no_info);
        LinearLayout llChangeStatus = (LinearLayout) this.controller.findViewById(R.id.llChangeStatus);
        LinearLayout llSeparator = (LinearLayout) this.controller.findViewById(R.id.llSeparator);
        this.refreshLayout = (SwipeRefreshLayout) this.controller.findViewById(R.id.swipeRefresh);
        TextView chatStatus = (TextView) this.controller.findViewById(R.id.tvChangeStatus);

        // Every colour is fetched by a string key at setup time, so a theme change takes effect
        // only when setupViews runs again.
        llTopBar.setBackgroundColor(ThemeColors.getColor(context, "chatsupportColor"));
        bkgContent.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
        this.searchInput.setBackgroundColor(ThemeColors.getColor(context, "CorFundoPesquisa"));
        spaceSearchBar.setBackgroundColor(ThemeColors.getColor(context, "CorEspacoBarraPesquisa"));
        this.noInfoLayout.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
        this.chatList.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
        llSeparator.setBackgroundColor(ThemeColors.getColor(this.controller.getApplicationContext(), "CorDivisorias"));
        tvTitle.setTextColor(ThemeColors.getColor(context, "CorTextoMenu"));
        this.searchInput.setTextColor(ThemeColors.getColor(context, "CorTextoPesquisa"));
        noInfoText.setTextColor(ThemeColors.getColor(context, "chatsupportText"));
        chatStatus.setTextColor(ThemeColors.getColor(context, "chatsupportText"));

        // The controller is the single click listener for the status switcher, the add button and,
        // on phones, the menu button, so it must tell them apart by the clicked view.
        llChangeStatus.setOnClickListener(this.controller);
        if (!showArchived) {
            noInfoText.setText(context.getString(R.string.chatSupport_getChats_noChats));
        } else {
            String teste = context.getString(R.string.chatSupport_getChats_noChats_achived);
            Log.v(AppConfig.getLogTag(), "Teste" + teste);
            noInfoText.setText(context.getString(R.string.chatSupport_getChats_noChats_achived));
        }

        btnAdd.setOnClickListener(this.controller);
        this.chatList.setOnItemClickListener(this.controller);
        this.searchInput.addTextChangedListener(searchWatcher);
        this.refreshLayout.setOnRefreshListener(this.controller);
        // Tablets are locked to landscape. menuLayout is looked up only in this branch, while
        // phones wire the menu button instead.
        if (AppConfig.isTablet(this.controller)) {
            this.controller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.menuLayout = (LinearLayout) this.controller.findViewById(R.id.ll_menu);
        } else {
            this.controller.findViewById(R.id.bt_menu).setOnClickListener(this.controller);
        }

        if (showArchived) {
            llChangeStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null on phones and before setupViews has run.
     */
    public LinearLayout getMenuLayout() { return this.menuLayout; }

    public void setNoInfoVisible(int count) {
        // A count of zero shows the empty-state layout; any other count removes it with GONE.
        if (count == 0) {
            this.noInfoLayout.setVisibility(View.VISIBLE);
        } else {
            this.noInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the field's current text as typed, with no trimming.
     */
    public String getSearchText() { return this.searchInput.getText().toString(); }

    public void setAdapter(ListAdapter adapter) { this.chatList.setAdapter(adapter); }

    public void setRefreshing(boolean refreshing) { this.refreshLayout.setRefreshing(refreshing); }

    // Passing true unlocks the search field and the list; false locks them
    public void setSearchEnabled(boolean enabled) {
        ((InputMethodManager) this.controller.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        // The soft keyboard is hidden whatever the argument is; the search field and the list are
        // then enabled or disabled together.
        if (!enabled) {
            this.searchInput.setEnabled(false);
            AppConfig.setViewEnabled(this.chatList, false);
        } else {
            this.searchInput.setEnabled(true);
            AppConfig.setViewEnabled(this.chatList, true);
        }
    }

    /**
     * Each call with true creates a new dialog and overwrites the stored reference, so a later
     * false dismisses only the newest one.
     */
    public void showProgress(boolean show) {
        try {
            if (show) {
                this.progressDialog = ProgressDialog.show(this.controller, "", this.controller.getString(R.string.dialog_carregando));
            } else {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Failures from show or dismiss are logged and swallowed, including the
            // NullPointerException that a false call raises before any dialog has been shown.
            Log.v(AppConfig.getLogTag(), "Error = " + e.toString());
        }
    }
}
