/*
 * Drives the lesson-detail layout for a controller. setupLayout must run first to inflate
 * schedule_detail and its toolbar, because every other method looks views up in it. showProgress
 * opens and closes a loading dialog, and showMessage and showDetails fill text views, hiding any
 * whose value is null or empty.
 */
package com.solranor.sophiaPadrao.ScheduleDetail.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solranor.sophia.beans.ScheduleDetailBeans;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.toolbar.ToolbarHelper;
import com.prima.AngloMedio.R;

/** The lesson-detail screen's views: the lesson, its detail, or a message. */
public class ScheduleDetailView {

    private final Activity activity;
    private final Context context;
    /**
     * Set only by showProgress(true). Calling showProgress(false) before any show finds it null,
     * and the resulting exception is caught and logged rather than raised.
     */
    private ProgressDialog progressDialog;

    public ScheduleDetailView(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void setupLayout() {
        activity.setContentView(R.layout.schedule_detail);
        new ToolbarHelper(activity);
    }

    public void showProgress(boolean show) {
        try {
            if (show) {
                progressDialog = ProgressDialog.show(activity, "", context.getString(R.string.dialog_carregando));
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.v(AppConfig.getLogTag(), "Error = " + e.toString());
        }
    }

    public void showMessage(String message) {
        text(R.id.tv_mensagem, message);
    }

    /** A lesson whose detail could not be read (null) shows the event alone. */
    public void showDetails(ScheduleDetailBeans beans, String description, String date) {
        text(R.id.tv_aula_descricao, description);
        text(R.id.tv_aula_data, date);
        if (beans == null) {
            return;
        }
        text(R.id.tv_aula_disciplina, beans.getDisciplina());
        text(R.id.tv_aula_professor, beans.getProfessor());
        text(R.id.tv_aula_conteudo, beans.getConteudo());
        text(R.id.tv_aula_tarefa, beans.getTarefa());
    }

    /**
     * Each shown field goes through here, so visibility always follows the value: absent fields
     * collapse out of the layout, and a view filled earlier is hidden again if a later value is
     * null or empty.
     */
    private void text(int id, String value) {
        TextView view = (TextView) activity.findViewById(id);
        view.setText(value);
        view.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
