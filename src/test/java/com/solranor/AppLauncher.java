/*
 * Drives the app end to end from a JUnit run. openLogin goes through Splash, and the optional
 * system properties then fill the form, wait for the outcome, pick a student if asked, and launch
 * whatever activity Login started. After each step the recursive print helpers dump the visible
 * view tree to standard output.
 */
package com.solranor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.prima.AngloMedio.R;
import com.solranor.sophiaPadrao.View.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: the stand-in server, then the launcher activity in
 * Robolectric, printing what each screen shows. With -Dlogin=... -Dsenha=... it signs in, and with
 * -Daluno=N it picks the N-th student of several.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        Login login = openLogin();
        print(login);
        // Without -Dlogin, only the empty form is printed.
        if (System.getProperty("login") == null) {
            return;
        }
        submit(login, System.getProperty("login"), System.getProperty("senha", ""));
        // Waits for any of three outcomes: a started activity when there is one student, the
        // student list when there are several, or an error dialog. idleUntil fails after its 500
        // rounds if none appears.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                || login.findViewById(R.id.ll_alunos).getVisibility() == View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        print(login);
        // A student is clicked only when no activity has started yet. -Daluno is a zero-based list
        // position, so 1 picks the second student, and a non-numeric value makes parseInt throw.
        if (shadowOf(login).peekNextStartedActivity() == null && System.getProperty("aluno") != null) {
            AdapterView<?> students = login.findViewById(R.id.lv_alunos);
            students.performItemClick(null, Integer.parseInt(System.getProperty("aluno")), 0);
        }
        // Unlike peekNextStartedActivity above, getNextStartedActivity consumes the intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next != null) {
            // The activity class is loaded by the name in the intent, and idleFor gives the new
            // screen a second of looper time before it is printed.
            Activity screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            idleFor(1000);
            print(screen);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getMessage());
        }
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked before TextView because it is a subclass. Fields print as [hint:
        // text], other non-empty text prints on one line with newlines shown as " / ", and
        // clickable views with a content description print as (description).
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println(indent + "(" + view.getContentDescription() + ")");
        }
        // Lists print every adapter row, each built fresh through getView and prefixed "  - ",
        // rather than only the child views currently laid out.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  - ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
