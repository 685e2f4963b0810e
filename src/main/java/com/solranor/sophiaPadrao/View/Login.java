/*
 * Signs the user in and routes to the first screen the chosen student may open. signIn posts the
 * login, password and FCM token through ApiRequest. signedIn stores the result in the AppSession
 * singleton and in a private preferences file, then either lists the students or selects the only
 * one. select records the choice in the session and starts a screen picked from the student's
 * recursos, finishing Login as it goes.
 */
package com.solranor.sophiaPadrao.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solranor.sophia.adapters.StudentListAdapter;
import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosConfiguracao;
import com.solranor.sophia.beans.DadosLogin;
import com.solranor.sophia.errors.ErrorMessageParser;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophia.menu.ThemeColors;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.Sobre;
import com.prima.AngloMedio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign-in against the school's web service, then the choice of student when there are several.
 * While the session still holds a signed-in login (choose child), only the student list shows.
 */
public class Login extends BaseActivity {

    // Screens in the menu's order, by the recurso that allows each.
    private static final List<String> RECURSOS = Arrays.asList("avisos", "boletim", "calendario",
            "notasrecentes", "ocorrencias", "proximoseventos", "fichafinanceira", "arquivos", "faleconosco");
    /**
     * Parallel to RECURSOS: SCREENS[i] opens when RECURSOS.get(i) is the first entry the student
     * has, so both lists must keep the same length and order. For example, recursos
     * {"notasrecentes", "boletim"} picks Boletim at index 1, because the loop walks RECURSOS, not
     * the student's own list.
     */
    private static final Class<?>[] SCREENS = {Avisos.class, Boletim.class, Calendario.class,
            Notas.class, Ocorrencias.class, Eventos.class, FichaFinanceira.class, Arquivos.class,
            GetChatsController.class};

    private EditText etLogin;
    private EditText etSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 0);
        setContentView(R.layout.activity_login);
        ThemeColors.loadImage(this, (ImageView) findViewById(R.id.iv_logo), "logo_menu.png");
        etLogin = (EditText) findViewById(R.id.et_login);
        etSenha = (EditText) findViewById(R.id.et_senha);
        findViewById(R.id.bt_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // Coming back with a login still in the session and no logoff under way skips the form,
        // and showStudents lists the session's students instead.
        AppSession session = AppSession.getInstance();
        if (session.getLogin() != null && !session.isLoggingOff()) {
            showStudents();
        }
    }

    private void signIn() {
        // Only the login is trimmed; the password is sent exactly as typed.
        String login = etLogin.getText().toString().trim();
        String senha = etSenha.getText().toString();
        if (login.isEmpty() || senha.isEmpty()) {
            showMessage(getString(R.string.login_campos_vazios));
            return;
        }
        // Disabled so a second request can't start while one is out, and onComplete enables it
        // again. An empty field returns before reaching this point, so the button stays enabled in
        // that case.
        findViewById(R.id.bt_entrar).setEnabled(false);
        ApiRequest request = new ApiRequest(this);
        request.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // A body containing "ExceptionDetail": counts as a service error even though the
                // HTTP call succeeded, and its text comes from ErrorMessageParser. Any other body
                // is parsed as DadosLogin.
                if (response.contains("\"ExceptionDetail\":")) {
                    showMessage(ErrorMessageParser.parse(response, Login.this));
                } else {
                    signedIn(new Gson().fromJson(response, DadosLogin.class));
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                showMessage(getString(R.string.RetornoLoginErroDesconhecido));
            }

            @Override
            public void onComplete() {
                findViewById(R.id.bt_entrar).setEnabled(true);
            }
        });
        // The values and names lists are positional pairs: login goes with "login", senha with
        // "senha", and the session's FCM token with "tokenFCM".
        request.execute(AppSession.getInstance().getBaseUrl() + getString(R.string.url_login),
                new ArrayList<>(Arrays.asList(login, senha, AppSession.getInstance().getFcmToken())),
                new ArrayList<>(Arrays.asList("login", "senha", "tokenFCM")), false);
    }

    private void signedIn(DadosLogin login) {
        AppSession session = AppSession.getInstance();
        session.setLogin(login);
        session.setLoggingOff(false);
        session.setSessionToken(login.getTokenValidacao());
        // Becomes true if any student lists "filhosemfila". The OR accumulates, so one match is
        // enough, and a login with no students leaves it false.
        boolean filhosEmFila = false;
        for (DadosAlunos aluno : login.getAlunos()) {
            filhosEmFila |= aluno.getRecursos().contains("filhosemfila");
        }
        session.setFilhosEmFila(filhosEmFila);
        // The token and school code persist under "tokenSophiaPrefs". apply queues the write
        // without blocking the UI thread.
        getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).edit()
                .putString("token", login.getTokenValidacao())
                .putString("codigoEscola", session.getConfiguration().getInfo().getUrl().getCodigoEscola())
                .apply();
        // Two or more students get the picker; a single student goes straight to select(0).
        if (login.getAlunos().size() > 1) {
            showStudents();
        } else {
            select(0);
        }
    }

    private void showStudents() {
        // Names are added in the order of getAlunos, so a clicked position is also the student
        // index passed to select.
        final ArrayList<String> names = new ArrayList<>();
        for (DadosAlunos aluno : AppSession.getInstance().getLogin().getAlunos()) {
            names.add(aluno.getNome());
        }
        findViewById(R.id.ll_form).setVisibility(View.GONE);
        findViewById(R.id.ll_alunos).setVisibility(View.VISIBLE);
        ListView list = (ListView) findViewById(R.id.lv_alunos);
        list.setAdapter(new StudentListAdapter(this, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
    }

    /** Opens the first screen the student's recursos allow, or the pending notification's chat. */
    private void select(int index) {
        // Needs a login already in the session, because it indexes getLogin().getAlunos() with the
        // chosen position.
        AppSession session = AppSession.getInstance();
        DadosConfiguracao.Url settings = session.getConfiguration().getInfo().getUrl();
        session.setSelectedStudentIndex(index);
        session.setChooseChild(false);
        session.setFsfEnabled(settings.isFsfHabilitado());
        session.setCodigoEscola(settings.getCodigoEscola());
        // The chat service signs in per student.
        session.setToken("");
        session.setChats(new ArrayList<ChatBeans>());

        // Sobre is the fallback when the student has none of the recursos in RECURSOS.
        Class<?> screen = Sobre.class;
        ArrayList<String> recursos = session.getLogin().getAlunos().get(index).getRecursos();
        // A pending notification for section 6 overrides the menu order, but only if the student
        // has "faleconosco"; otherwise the usual first-match search runs. The pending flag is not
        // cleared here.
        if (session.hasPendingNotification() && session.getPendingSection() == 6 && recursos.contains("faleconosco")) {
            screen = GetChatsController.class;
        } else {
            for (int i = 0; i < RECURSOS.size(); i++) {
                if (recursos.contains(RECURSOS.get(i))) {
                    screen = SCREENS[i];
                    break;
                }
            }
        }
        // finish removes Login from the back stack, so pressing Back on the opened screen doesn't
        // return to the form.
        startActivity(new Intent(this, screen));
        finish();
    }
}
