/*
 * Owns the widgets of the channel list screen for GetChannelsController. initView sets the content
 * view, finds the widgets, applies theme colours and registers the controller and the given search
 * watcher as listeners. The other methods are small accessors the controller calls afterwards, and
 * they rely on fields that initView fills, so initView must run first. The loading dialog is kept
 * in a field so that a later call can dismiss it.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChannels.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller.GetChannelsController;
import com.prima.AngloMedio.R;

public class ChannelsView {
    private final GetChannelsController controller;

    /**
     * These fields are filled by initView; menuLayout is set only on tablets.
     */
    private LinearLayout emptyInfoLayout;
    private LinearLayout menuLayout;
    private EditText searchField;
    private ListView channelsList;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog loadingDialog;

    public ChannelsView(GetChannelsController controller) {
        this.controller = controller;
    }

    /**
     * Widget lookups below assume the layout set on the first line contains each id; a missing one
     * fails with a NullPointerException when it is coloured or wired.
     */
    public void initView(TextWatcher searchWatcher) {
        // Link GUI Components
        controller.setContentView(R.layout.chatsupport_get_channels);
        Context context = controller.getApplicationContext();

        emptyInfoLayout = (LinearLayout) controller.findViewById(R.id.ll_no_info);
        channelsList = (ListView) controller.findViewById(R.id.lv_chats);
        searchField = (EditText) controller.findViewById(R.id.et_pesquisa);
        ImageButton btn_update = (ImageButton) controller.findViewById(R.id.bt_atualizar);
        LinearLayout ll_titleBar = (LinearLayout) controller.findViewById(R.id.ll_topBar);
        TextView tvMenuTitle = (TextView) controller.findViewById(R.id.textView1);
        LinearLayout ll_bkg_content = (LinearLayout) controller.findViewById(R.id.bkg_content);
        LinearLayout ll_search = (LinearLayout) controller.findViewById(R.id.space_searchbar);
        TextView tvEmpty = (TextView) controller.findViewById(R.id.tv_no_info);
        TextView tvTitle = (TextView) controller.findViewById(R.id.tvTitleChannel);
        swipeRefresh = (SwipeRefreshLayout) controller.findViewById(R.id.swipeRefresh);
        LinearLayout ll_divisor = (LinearLayout) controller.findViewById(R.id.ll_divisor_TitleChoose);

        // Set Color Theme
        ll_titleBar.setBackgroundColor(ThemeColors.getColor(context, "chatsupportColor"));
        ll_bkg_content.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
        searchField.setBackgroundColor(ThemeColors.getColor(context, "CorFundoPesquisa"));
        ll_search.setBackgroundColor(ThemeColors.getColor(context, "CorEspacoBarraPesquisa"));
        emptyInfoLayout.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
        channelsList.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
        ll_divisor.setBackgroundColor(ThemeColors.getColor(controller.getApplicationContext(), "CorDivisorias"));

        tvMenuTitle.setTextColor(ThemeColors.getColor(context, "CorTextoMenu"));
        searchField.setTextColor(ThemeColors.getColor(context, "CorTextoPesquisa"));
        tvEmpty.setTextColor(ThemeColors.getColor(context, "chatsupportText"));
        tvTitle.setTextColor(ThemeColors.getColor(context, "chatsupportText"));

        // Set Listeners
        btn_update.setOnClickListener(controller);
        channelsList.setOnItemClickListener(controller);
        searchField.addTextChangedListener(searchWatcher);
        swipeRefresh.setOnRefreshListener(controller);

        // Tablets are locked to landscape and get the menu container. On phones menuLayout stays
        // null, which is why the controller asks for it only on tablets.
        if (AppConfig.isTablet(controller)) {
            controller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            menuLayout = (LinearLayout) controller.findViewById(R.id.ll_menu);
        }
    }

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }

    /**
     * A count of zero shows the empty-state panel; any other count hides it.
     */
    public void setEmptyVisible(int count) {
        if (count == 0)
            emptyInfoLayout.setVisibility(View.VISIBLE);
        else
            emptyInfoLayout.setVisibility(View.GONE);
    }

    public String getSearchText() {
        return searchField.getText().toString();
    }

    public void setAdapter(ListAdapter adapter) {
        channelsList.setAdapter(adapter);
    }

    public void setRefreshing(boolean isRefreshing) {
        // Passing false stops the pull-to-refresh spinner.
        swipeRefresh.setRefreshing(isRefreshing);
    }

    /**
     * True creates a new dialog and stores it, and false dismisses the stored one. Calling false
     * before any true throws a NullPointerException, which is caught and logged.
     */
    public void showLoading(boolean status) {
        try {
            if (status) {
                loadingDialog = ProgressDialog.show(controller, "",
                        controller.getString(R.string.dialog_carregando));
            } else {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            Log.v(AppConfig.getLogTag(), "Error = " + ex.toString());
        }
    }
}
