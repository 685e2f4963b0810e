/*
 * Builds a side menu inside a layout supplied by the caller for a given screen, and routes taps on
 * its rows to other screens or to session actions. Construction first inflates the menu layout,
 * then binds it. Binding greets the user by first name, shows only the rows whose feature strings
 * appear in the selected student's resource list, paints each row with theme colors and highlights
 * the row of the host screen. All per-user state is read from and written to the AppSession
 * singleton through its selected student index. Most taps start a screen and finish the host,
 * while logoff also clears tokens and cache, notifies the server and finishes the tracked screens
 * after a delay.
 */
package com.solranor.sophia.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.storage.FileCache;
import com.solranor.sophia.errors.ErrorMessageParser;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.XDetalheBoletim;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.Sobre;
import com.prima.AngloMedio.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance listens to every menu row, so onClick tells the rows apart by view id rather than
 * by separate listeners.
 */
public class SideMenu2 implements View.OnClickListener {

    /**
     * Host screen, used to inflate, to look up views, to start intents and to finish itself. Some
     * views are looked up through it rather than through menuLayout.
     */
    private final Activity activity;
    /**
     * Container that receives the inflated menu; the row views are searched inside it.
     */
    private final LinearLayout menuLayout;
    /**
     * Snapshot of the open screens taken at logoff. It is a field so the delayed runnable can read
     * it after finishOpenActivities returns.
     */
    private ArrayList<Activity> activities;

    /**
     * Inflation must come before binding, because bindMenu looks up views that exist only once
     * layout_menu has been added to menuLayout.
     */
    public SideMenu2(LinearLayout menuLayout, Activity activity) {
        this.menuLayout = menuLayout;
        this.activity = activity;
        inflateMenu();
        bindMenu();
    }

    private void inflateMenu() {
        // inflate menu content into existing layout
        LayoutInflater inflater = LayoutInflater.from(activity);
        // With a non-null root and no attach flag, inflate adds the new views as children of
        // menuLayout, so the returned view is not needed.
        inflater.inflate(R.layout.layout_menu, menuLayout);
    }

    private void bindMenu() {
        // Found through the whole activity window, not just menuLayout, so menuLayout must already
        // be part of the activity's content when the menu is built.
        TextView alunoName = (TextView) activity.findViewById(R.id.tv_aluno);
        // Only the first space-separated word of the login name is used, e.g. "Ana Maria Souza"
        // gives "<hello> Ana.". A name that starts with a space gives an empty first word, so the
        // greeting ends in " .".
        String hello = activity.getString(R.string.menu_Hello) + " "
                + AppSession.getInstance().getLogin().getNome().split(" ")[0] + ".";

        // The selected student index must lie inside the students list, or get throws before any
        // row is bound.
        String studentName = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex()).getNome();
        // A name of only blanks, e.g. "   ", shows the greeting alone; any other name adds a
        // second line "Aluno: <name>".
        if (studentName.trim().equals("")) {
            alunoName.setText(hello);
        } else {
            alunoName.setText(hello + "\n" + "Aluno: "
                    + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex()).getNome());
        }

        // Every row id must exist in layout_menu, because a missing row returns null and the
        // setOnClickListener calls below would then throw.
        LinearLayout menuAvisos = (LinearLayout) menuLayout.findViewById(R.id.menu_avisos);
        LinearLayout menuBoletim = (LinearLayout) menuLayout.findViewById(R.id.menu_boletim);
        LinearLayout menuCalendario = (LinearLayout) menuLayout.findViewById(R.id.menu_calendario);
        LinearLayout menuNotas = (LinearLayout) menuLayout.findViewById(R.id.menu_notas);
        LinearLayout menuOcorrencias = (LinearLayout) menuLayout.findViewById(R.id.menu_ocorrencias);
        LinearLayout menuEventos = (LinearLayout) menuLayout.findViewById(R.id.menu_eventos);
        LinearLayout menuFicha = (LinearLayout) menuLayout.findViewById(R.id.menu_fichafinanceira);
        LinearLayout menuArquivos = (LinearLayout) menuLayout.findViewById(R.id.menu_arquivos);
        LinearLayout menuSobre = (LinearLayout) menuLayout.findViewById(R.id.menu_sobre);
        LinearLayout menuLogoff = (LinearLayout) menuLayout.findViewById(R.id.menu_logoff);
        LinearLayout menuFSF = (LinearLayout) menuLayout.findViewById(R.id.menu_fsf);
        LinearLayout menuEscolherFilho = (LinearLayout) menuLayout.findViewById(R.id.menu_escolher_filho);
        LinearLayout menuChatSupport = (LinearLayout) menuLayout.findViewById(R.id.menu_chat_support);

        // All rows share this listener, so tapping any row ends up in the same switch in onClick.
        menuAvisos.setOnClickListener(this);
        menuBoletim.setOnClickListener(this);
        menuCalendario.setOnClickListener(this);
        menuNotas.setOnClickListener(this);
        menuOcorrencias.setOnClickListener(this);
        menuFicha.setOnClickListener(this);
        menuEventos.setOnClickListener(this);
        menuArquivos.setOnClickListener(this);
        menuSobre.setOnClickListener(this);
        menuLogoff.setOnClickListener(this);
        menuFSF.setOnClickListener(this);
        menuEscolherFilho.setOnClickListener(this);
        menuChatSupport.setOnClickListener(this);

        // Starts from a blank state so nothing carries over from a previously selected student:
        // the boleto flag is cleared and every feature row is hidden. Sobre and logoff are never
        // hidden here, and the choose-child and FSF rows are decided after the loop.
        AppSession.getInstance().setBoletoEnabled(false);
        menuAvisos.setVisibility(View.GONE);
        menuBoletim.setVisibility(View.GONE);
        menuCalendario.setVisibility(View.GONE);
        menuNotas.setVisibility(View.GONE);
        menuOcorrencias.setVisibility(View.GONE);
        menuEventos.setVisibility(View.GONE);
        menuFicha.setVisibility(View.GONE);
        menuArquivos.setVisibility(View.GONE);
        menuChatSupport.setVisibility(View.GONE);

        // Becomes true only when the resource list holds "filhosemfila" and the session's
        // isFilhosEmFila also holds; the FSF row itself is decided at the end.
        boolean fsf = false;

        // Each resource string is matched exactly and case-sensitively, and a match reveals one
        // row. Unknown strings are ignored and repeats change nothing. For example, ["boletim",
        // "boleto"] shows only the Boletim row and sets the boleto flag.
        for (String s : AppSession
                .getInstance()
                .getLogin()
                .getAlunos()
                .get(AppSession.getInstance().getSelectedStudentIndex())
                .getRecursos()) {
            if (s.equals("avisos")) {
                menuAvisos.setVisibility(View.VISIBLE);
            }
            if (s.equals("boletim")) {
                menuBoletim.setVisibility(View.VISIBLE);
            }
            if (s.equals("calendario")) {
                menuCalendario.setVisibility(View.VISIBLE);
            }
            if (s.equals("notasrecentes")) {
                menuNotas.setVisibility(View.VISIBLE);
            }
            if (s.equals("ocorrencias")) {
                menuOcorrencias.setVisibility(View.VISIBLE);
            }
            if (s.equals("proximoseventos")) {
                menuEventos.setVisibility(View.VISIBLE);
            }
            if (s.equals("fichafinanceira")) {
                menuFicha.setVisibility(View.VISIBLE);
            }
            // "boleto" has no row of its own; it only sets the session flag.
            if (s.equals("boleto")) {
                AppSession.getInstance().setBoletoEnabled(true);
            }
            if (s.equals("arquivos")) {
                menuArquivos.setVisibility(View.VISIBLE);
            }
            if (s.equals("faleconosco")) {
                menuChatSupport.setVisibility(View.VISIBLE);
            }
            // This does not show the FSF row yet; the result is combined with isFsfEnabled after
            // the highlighting.
            if(s.equals("filhosemfila")){
                if(AppSession.getInstance().isFilhosEmFila()){
                    fsf = true;
                }

            }
        }

        // The choose-child row appears only with two or more students, e.g. a count of 1 keeps it
        // hidden.
        if (AppSession.getInstance().getStudentCount() > 1) {
            menuEscolherFilho.setVisibility(View.VISIBLE);
        } else {
            menuEscolherFilho.setVisibility(View.GONE);
        }

        // Theme colors

        LinearLayout bkMenu = (LinearLayout) activity
                .findViewById(R.id.bkg_menu);
        // Each ThemeColors.getColor call looks up a color by its key name and applies it to one
        // row.
        bkMenu.setBackgroundColor(ThemeColors.getColor(activity, "CorFundoMenu"));

        alunoName.setTextColor(ThemeColors.getColor(activity, "CorTextoMenuNomeAluno"));

        // The scroll view gets the same menu background color so the area below the rows matches
        // it.
        ScrollView bkScroll = (ScrollView) activity
                .findViewById(R.id.scrollView1);
        bkScroll.setBackgroundColor(ThemeColors.getColor(activity, "CorFundoMenu"));

        // Background containers are looked up through the activity, while the titles are found
        // inside their rows.
        LinearLayout bkAvisos = (LinearLayout) activity
                .findViewById(R.id.bkg_menu_avisos);
        bkAvisos.setBackgroundColor(ThemeColors.getColor(activity, "CorAvisos"));
        TextView tituloAvisos = (TextView) menuAvisos.findViewById(R.id.titulo_avisos);
        tituloAvisos.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));


        LinearLayout bkBoletim = (LinearLayout) activity
                .findViewById(R.id.bkg_boletim);
        bkBoletim.setBackgroundColor(ThemeColors.getColor(activity, "CorBoletim"));
        TextView tituloBoletim = (TextView) menuBoletim.findViewById(R.id.titulo_boletim);
        tituloBoletim.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkCalendario = (LinearLayout) activity
                .findViewById(R.id.bkg_calendario);
        bkCalendario.setBackgroundColor(ThemeColors.getColor(activity, "CorCalendario"));
        TextView tituloCalendario = (TextView) menuCalendario.findViewById(R.id.titulo_calendario);
        tituloCalendario.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkNotas = (LinearLayout) activity
                .findViewById(R.id.bkg_notas);
        bkNotas.setBackgroundColor(ThemeColors.getColor(activity, "CorNotas"));
        TextView tituloNotas = (TextView) menuNotas.findViewById(R.id.titulo_notas);
        tituloNotas.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkOcorrencias = (LinearLayout) activity
                .findViewById(R.id.bkg_ocorrencias);
        bkOcorrencias.setBackgroundColor(ThemeColors.getColor(activity, "CorOcorrencias"));
        TextView tituloOcorrencias = (TextView) menuOcorrencias.findViewById(R.id.titulo_ocorrencias);
        tituloOcorrencias.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkEventos = (LinearLayout) activity
                .findViewById(R.id.bkg_eventos);
        bkEventos.setBackgroundColor(ThemeColors.getColor(activity, "CorEventos"));
        TextView tituloEventos = (TextView) menuEventos.findViewById(R.id.titulo_eventos);
        tituloEventos.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkFicha = (LinearLayout) activity
                .findViewById(R.id.bkg_ficha_financeira);
        bkFicha.setBackgroundColor(ThemeColors.getColor(activity,
                "CorFichaFinanceira"));
        TextView tituloFicha = (TextView) menuFicha.findViewById(R.id.titulo_fichafinanceira);
        tituloFicha.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkArquivos = (LinearLayout) activity
                .findViewById(R.id.bkg_arquivos);
        bkArquivos.setBackgroundColor(ThemeColors.getColor(activity, "CorArquivos"));
        TextView tituloArquivos = (TextView) menuArquivos.findViewById(R.id.titulo_arquivos);
        tituloArquivos.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));


        // Chat support uses its own key, "chatsupportColor". Its title is looked up through the
        // activity, not inside the row.
        LinearLayout bkChatSupport = (LinearLayout) activity
                .findViewById(R.id.bkg_menu_chat_support);
        bkChatSupport.setBackgroundColor(ThemeColors.getColor(activity, "chatsupportColor"));

        TextView tituloChatSupport = (TextView) activity.findViewById(R.id.title_chat_support);
        tituloChatSupport.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        // Sobre and logoff are always visible, so these colors always show.
        LinearLayout bkSobre = (LinearLayout) activity
                .findViewById(R.id.bkg_sobre);
        bkSobre.setBackgroundColor(ThemeColors.getColor(activity, "CorSobre"));
        TextView tituloSobre = (TextView) menuSobre.findViewById(R.id.titulo_sobre);
        tituloSobre.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkEscolherFilho = (LinearLayout) activity
                .findViewById(R.id.bkg_escolher_aluno);
        bkEscolherFilho.setBackgroundColor(ThemeColors.getColor(activity, "CorEscolherAluno"));
        TextView tituloEscolherFilho = (TextView) menuEscolherFilho.findViewById(R.id.tituloescolherfilho);
        tituloEscolherFilho.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkLogoff = (LinearLayout) activity
                .findViewById(R.id.bkg_logoff);
        bkLogoff.setBackgroundColor(ThemeColors.getColor(activity, "CorLogoff"));
        TextView tituloLogoff = (TextView) menuLogoff.findViewById(R.id.titulo_logoff);
        tituloLogoff.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        LinearLayout bkFSF = (LinearLayout) activity
                .findViewById(R.id.bkg_fsf);
        bkFSF.setBackgroundColor(ThemeColors.getColor(activity, "CorFSF"));
        TextView tituloFSF = (TextView) menuFSF.findViewById(R.id.titulo_fsf);
        tituloFSF.setTextColor(ThemeColors.getColor(activity, "CorTextoMenu"));

        // Highlights the row for the activity hosting the menu. Detail screens highlight their
        // parent entry: XDetalheBoletim uses Boletim. Choose-child, logoff and FSF never get a
        // highlight.
        if (activity instanceof Avisos) {
            // A highlighted row gets a fully opaque title and its "_transp_on" background. The
            // other rows keep what layout_menu gives them.
            menuAvisos.findViewById(R.id.titulo_avisos).setAlpha(1.0f);
            menuAvisos.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_avisos_transp_on));
        } else if (activity instanceof Boletim) {
            menuBoletim.findViewById(R.id.titulo_boletim).setAlpha(1.0f);
            menuBoletim.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_boletim_transp_on));
        } else if (activity instanceof XDetalheBoletim) {
            menuBoletim.findViewById(R.id.titulo_boletim).setAlpha(1.0f);
            menuBoletim.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_boletim_transp_on));
        }else if (activity instanceof XDetalheBoletim) {
            menuBoletim.findViewById(R.id.titulo_boletim).setAlpha(1.0f);
            menuBoletim.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_boletim_transp_on));
        } else if (activity instanceof Calendario) {
            menuCalendario.findViewById(R.id.titulo_calendario).setAlpha(1.0f);
            menuCalendario.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_calendario_transp_on));
        } else if (activity instanceof Sobre) {
            menuSobre.findViewById(R.id.titulo_sobre).setAlpha(1.0f);
            menuSobre.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_sobre_transp_on));
        } else if (activity instanceof Notas) {
            menuNotas.findViewById(R.id.titulo_notas).setAlpha(1.0f);
            menuNotas.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_notas_transp_on));
        } else if (activity instanceof Eventos) {
            menuEventos.findViewById(R.id.titulo_eventos).setAlpha(1.0f);
            menuEventos.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_eventos_transp_on));
        } else if (activity instanceof FichaFinanceira) {
            menuFicha.findViewById(R.id.titulo_fichafinanceira).setAlpha(1.0f);
            menuFicha.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_fichafinanceira_transp_on));
        } else if (activity instanceof Arquivos) {
            menuArquivos.findViewById(R.id.titulo_arquivos).setAlpha(1.0f);
            menuArquivos.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_arquivo_transp_on));
        } else if (activity instanceof Arquivos) {
            menuArquivos.findViewById(R.id.titulo_arquivos).setAlpha(1.0f);
            menuArquivos.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_arquivo_transp_on));
        } else if (activity instanceof GetChatsController) {
            menuChatSupport.findViewById(R.id.title_chat_support).setAlpha(1.0f);
            menuChatSupport.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_chat_support_transp_on));
        } else if (activity instanceof Ocorrencias) {
            menuOcorrencias.findViewById(R.id.titulo_ocorrencias).setAlpha(1.0f);
            menuOcorrencias.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.menu_ocorrencias_transp_on));
        }
        // FSF is shown only when both checks hold. For example, "filhosemfila" present with
        // isFsfEnabled false keeps the row hidden.
        if (AppSession.getInstance().isFsfEnabled() && fsf) {
            menuFSF.setVisibility(View.VISIBLE);
        } else {
            menuFSF.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The intent stays null for an unknown id, so the shared tail below then does nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.menu_avisos:
                intent = new Intent(activity, Avisos.class);
                break;
            case R.id.menu_boletim:
                intent = new Intent(activity, Boletim.class);
                break;
            case R.id.menu_calendario:
                intent = new Intent(activity, Calendario.class);
                break;
            case R.id.menu_notas:
                // Only the Notas entry writes a log line before it navigates.
                Log.v(AppConfig.getLogTag(), "Notas - Menu");
                intent = new Intent(activity, Notas.class);
                break;
            case R.id.menu_ocorrencias:
                intent = new Intent(activity, Ocorrencias.class);
                break;
            case R.id.menu_eventos:
                intent = new Intent(activity, Eventos.class);
                break;
            case R.id.menu_fichafinanceira:
                intent = new Intent(activity, FichaFinanceira.class);
                break;
            case R.id.menu_arquivos:
                intent = new Intent(activity, Arquivos.class);
                break;
            case R.id.menu_chat_support:
                intent = new Intent(activity, GetChatsController.class);
                break;
            case R.id.menu_sobre:
                intent = new Intent(activity, Sobre.class);
                break;
            case R.id.menu_escolher_filho:
                // Choosing a child goes back to Login with chooseChild set and the school code
                // blanked. The token is not touched here, unlike logoff.
                AppSession.getInstance().setFsfEnabled(false);
                AppSession.getInstance().setChooseChild(true);
                AppSession.getInstance().setCodigoEscola("");
                intent = new Intent(activity, Login.class);
                break;
            case R.id.menu_logoff:
                // Session state is cleared first, then the cache, then the stored token, then the
                // server is told. After that, Login is started and the open screens are finished.
                AppSession.getInstance().setLoggingOff(true);
                AppSession.getInstance().setToken("");
                AppSession.getInstance().setFsfEnabled(false);
                AppSession.getInstance().setCodigoEscola("");


                FileCache fileCache =  new FileCache();
                // Clears the file cache at the path from AppConfig.getCachePath(), passing the
                // host as context.
                fileCache.clear("", AppConfig.getCachePath(), activity);

                // Logout
                SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so later reads in this process see the blank token.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("token", "");
                editor.apply();

                // Runs after the stored token is blanked but still reads tokenValidacao from the
                // login object, which this branch does not clear.
                requestLogoff();

                intent = new Intent(activity, Login.class);
                // The finishes are scheduled 2 seconds later, while the shared tail starts Login
                // and finishes the host at once.
                finishOpenActivities();
                break;
            case R.id.menu_fsf:
                // The school code comes from preferences and defaults to an empty string when it
                // is not stored.
                SharedPreferences preferences = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                String codEscola = preferences.getString("codigoEscola", "");
                try{
                    String tokenAluno = AppSession.getInstance().getLogin().getTokenValidacao();
                    // With school code "123" and token "abc", this gives "<scheme>://1/123/abc".
                    // If no app handles the scheme, startActivity throws and the catch opens the
                    // download page with "?codEscola=123" instead. Any other exception here, such
                    // as a null login, also ends in the catch.
                    String url = activity.getString(R.string.urlScheme) + "://1/" + codEscola + "/" + tokenAluno;
                    Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }catch (Exception e){
                    Uri uri = Uri.parse(activity.getString(R.string.url_FSFMiddlewareDownload) + "?codEscola=" + codEscola);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
                // Returning skips the shared tail, so the host stays open and no transition is
                // overridden.
                return;
            default:
                break;
        }
        // Shared tail for every branch that set an intent: start the target, finish the host and
        // pass 0, 0 so no transition animation plays.
        if (intent != null) {
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Copies the session's open screens into a new list, so changes to the session list after this
     * call do not affect which screens get finished.
     */
    private void finishOpenActivities(){
        activities = new ArrayList<>();
        activities.addAll(AppSession.getInstance().getOpenActivities());

        // A Handler built without arguments uses the current thread's looper, which is the UI
        // thread since this runs from onClick. The delay 2*1000 is 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                Iterator<Activity> it = activities.iterator();
                while (it.hasNext()) {
                    it.next().finish();
                }
            }
        }, 2*1000);
    }

    /**
     * The session token is cleared before the request is built. The single parameter is sent as
     * two parallel lists, with the name and value both at index 0.
     */
    private void requestLogoff() {
        AppSession.getInstance().setSessionToken("");
        ArrayList<String> parameters = new ArrayList<>();
        ArrayList<String> value = new ArrayList<>();
        parameters.add("tokenValidacao");
        value.add(AppSession.getInstance().getLogin().getTokenValidacao());

        // Endpoint is the session's base URL followed by the url_logoff string resource.
        String url = AppSession.getInstance().getBaseUrl() + activity.getString(R.string.url_logoff);

        ApiRequest request = new ApiRequest(activity);
        request.setCallback(new ApiRequest.ApiCallback() {
            // The callback can run after the host has been finished by the logoff tail, which is
            // why the check below tests isFinishing before building a dialog.
            @Override public void onSuccess(String response) {
                Log.v(AppConfig.getLogTag(), "Do LogOff = " + response);
                // The server can report a failure inside a normal response body. Any body
                // containing "ExceptionDetail" is parsed and shown to the user, unless the screen
                // has been finished and its window is gone.
                if (response.contains("\"ExceptionDetail\":") && !activity.isFinishing()) {
                    // ErrorMessageParser turns the response body into the text shown in the
                    // dialog.
                    String errorMessage = ErrorMessageParser.parse(response, activity);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    builder1.setMessage(errorMessage);
                    builder1.setNegativeButton(
                            activity.getString(R.string.bt_ok),
                            new DialogInterface.OnClickListener() {
                                // Empty handler; the button only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder1.show();
                }
            }
            @Override
            public void onError(int status, VolleyError e) {
                Log.v(AppConfig.getLogTag(), e.getMessage() + " ");
                Log.v(AppConfig.getLogTag(), "Do LogOff = Connection Error ");
            }
            @Override
            public void onStart() { }
        });
        // Starts the request. Its outcome does not affect the local logoff, which has already run
        // by this point.
        request.execute(url, value, parameters, true);
    }
}
