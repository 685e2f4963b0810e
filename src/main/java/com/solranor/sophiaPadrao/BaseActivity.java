/*
 * Subclasses call setupActivity in place of super.onCreate, then setupScreen to build the frame,
 * then loadRecords, whose response comes back to their onRecords override. Between onResume and
 * onPause the screen marks the app as in the foreground and listens for RECEIVE_NOTIFICATION
 * broadcasts, showing their msg extra in a dialog. Every created screen stays in AppSession's open
 * list until onDestroy.
 */
package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.errors.ErrorMessageParser;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophia.menu.SideMenu;
import com.solranor.sophia.menu.SideMenu2;
import com.solranor.sophia.toolbar.ToolbarHelper;
import com.prima.AngloMedio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: keeps the session's open screens and foreground state, shows the
 * notifications that arrive while a screen is in front, and gives the school screens their frame
 * (toolbar, phone or tablet menu) and their records from the school's web service.
 */
public class BaseActivity extends Activity {

    /**
     * The loading dialog of the latest loadRecords call; onComplete dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered only while the screen is resumed, so an incoming notification shows on whichever
     * screen is in front.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("msg"));
        }
    };

    /** Runs Activity.onCreate; section is the notification section the screen belongs to. */
    protected void setupActivity(Bundle savedInstanceState, int section) {
        // Reaches Activity.onCreate, so subclasses must not call super.onCreate themselves.
        super.onCreate(savedInstanceState);
        // Runs before anything reads the settings or the cache path; init loads config.json only
        // the first time.
        AppConfig.init(this);
        AppSession.getInstance().getOpenActivities().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.getInstance().setAppInForeground(true);
        // Every resume registers and every pause unregisters, so the pair stays balanced;
        // unregistering a receiver that was never registered would throw.
        registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(notificationReceiver);
        // When one screen replaces another, the old one pauses before the new one resumes, so the
        // flag is briefly false in between.
        AppSession.getInstance().setAppInForeground(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppSession.getInstance().getOpenActivities().remove(this);
        super.onDestroy();
    }

    /** The school screens' frame with the given content, its toolbar and its menu. */
    protected void setupScreen(int contentLayout, String title) {
        setContentView(R.layout.tela);
        // Content goes inside the conteudo container of the shared tela layout, so findViewById in
        // a subclass finds both the frame views and the content views.
        getLayoutInflater().inflate(contentLayout, (ViewGroup) findViewById(R.id.conteudo));
        ((TextView) findViewById(R.id.tv_titulo_tela)).setText(title);
        ToolbarHelper toolbar = new ToolbarHelper(this);
        // Tablets get SideMenu2 built into ll_menu, which is always visible; phones get SideMenu
        // toggled by bt_menu, which showMenuButton reveals.
        if (AppConfig.isTablet(this)) {
            new SideMenu2((LinearLayout) findViewById(R.id.ll_menu), this);
        } else {
            final SideMenu menu = new SideMenu(this);
            toolbar.showMenuButton();
            findViewById(R.id.bt_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.toggle();
                }
            });
        }
    }

    /**
     * POSTs the selected student's CodigoInterno and the validation token to the school's web
     * service; onRecords gets the body unless it is an error.
     */
    protected void loadRecords(int urlId) {
        // Shown before the request so it covers the whole call; onComplete closes it after success
        // and error alike.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        AppSession session = AppSession.getInstance();
        ApiRequest request = new ApiRequest(this);
        request.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // A successful HTTP response whose body contains an ExceptionDetail key is treated
                // as a fault, not as records: its message is shown and onRecords is skipped.
                if (response.contains("\"ExceptionDetail\":")) {
                    showMessage(ErrorMessageParser.parse(response, BaseActivity.this));
                } else {
                    onRecords(response);
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // 401 is read as an expired session; any other code, including -999 when there was
                // no response, gets the generic error text.
                showMessage(getString(statusCode == 401 ? R.string.sessao_expirada : R.string.RetornoLoginErroDesconhecido));
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
        // Values and names pair by position: the validation token goes as tokenValidacao and the
        // selected student's CodigoInterno as codigoInterno. This needs a signed-in login and a
        // selected index inside its student list.
        request.execute(session.getBaseUrl() + getString(urlId),
                new ArrayList<>(Arrays.asList(session.getLogin().getTokenValidacao(),
                        session.getLogin().getAlunos().get(session.getSelectedStudentIndex()).getCodigoInterno())),
                new ArrayList<>(Arrays.asList("tokenValidacao", "codigoInterno")), false);
    }

    /**
     * Empty by default: a subclass that does not override it only sees the dialog close.
     */
    protected void onRecords(String response) {
    }

    /** Shows the list, or the empty-state text when it has no rows. */
    protected ListView showList(ListAdapter adapter) {
        ListView list = (ListView) findViewById(R.id.lv_lista);
        list.setAdapter(adapter);
        // The adapter is set either way; only the empty-state text toggles, based on getCount at
        // this moment.
        findViewById(R.id.tv_no_info).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        return list;
    }

    /** An adapter of two-line rows, each given as {first line, second line}. */
    protected SimpleAdapter twoLineAdapter(List<String[]> rows) {
        List<Map<String, String>> data = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> map = new HashMap<>();
            // Keys "1" and "2" map to text1 and text2 below; a row array with fewer than two
            // entries throws.
            map.put("1", row[0]);
            map.put("2", row[1]);
            data.add(map);
        }
        return new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
                new String[]{"1", "2"}, new int[]{android.R.id.text1, android.R.id.text2});
    }

    protected void showMessage(String message) {
        // A negative button with no listener just closes the dialog.
        new AlertDialog.Builder(this).setMessage(message).setNegativeButton(getString(R.string.bt_ok), null).show();
    }
}
