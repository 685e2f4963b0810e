/*
 * Fetches a class-detail record with a GET request and reports the outcome through Callback. The
 * URL is built from the session base URL, a resource path and the idListaChamada parameter. A
 * reply without "ExceptionDetail" is parsed by Gson into ScheduleDetailBeans. A reply containing
 * it becomes an error code with a message. setCallback must be called before loadDetails, since
 * both response paths call callback without a null check.
 */
package com.solranor.sophiaPadrao.ScheduleDetail.request;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ScheduleDetailBeans;
import com.solranor.sophia.errors.ErrorMessageParser;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.prima.AngloMedio.R;

import java.io.UnsupportedEncodingException;

public class ScheduleDetailLoader {

    private Activity activity;
    private Callback callback;

    public ScheduleDetailLoader(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loadDetails(int idLista){
        String url = AppSession.getInstance().getBaseUrl() + activity.getString(R.string.url_GetDetalheAula);
        // For idLista 42 the URL ends in "?idListaChamada=42".
        url = url + "?idListaChamada=" + idLista;

        ApiRequest request = new ApiRequest(activity);
        request.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                Log.i(AppConfig.getLogTag(), "RESPOSTA: " + response);
                // Verifica se houve erro
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    String erro = ErrorMessageParser.parse(response, activity);
                    callback.onError(-1,erro);
                } else {
                    ScheduleDetailBeans beans;
                    Gson gson = new Gson();
                    try {
                        beans = gson.fromJson(response, ScheduleDetailBeans.class);
                    } catch (Exception ex) {
                        beans = null;
                        Log.v(AppConfig.getLogTag(), ex.toString());
                    }
                    callback.onDetailsLoaded(beans);
                }
            }

            @Override
            public void onError(int codErro, VolleyError error) {
                String erro = "";
                // The body is decoded with the charset named in the response headers; an
                // UnsupportedEncodingException leaves erro empty.
                if (error.networkResponse != null) {
                    if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                        try {
                            erro = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
                // Only bodies with "ExceptionDetail" yield -1; every other failure, including one
                // with no response, yields -99 and an empty message.
                if (erro.indexOf("\"ExceptionDetail\":") > -1) {
                    erro = ErrorMessageParser.parse(erro, activity);
                    callback.onError(-1,erro);

                } else {
                    callback.onError(-99,"");
                }
                Log.v(AppConfig.getLogTag(), error.getMessage() + " ");
            }

            @Override
            public void onComplete() {
            }
        });
        request.doGet(url);
    }

    /**
     * onError gets -1 with a readable message or -99 with an empty one; onDetailsLoaded may get
     * null.
     */
    public interface Callback{
        void onError(int error,String message);
        void onDetailsLoaded(ScheduleDetailBeans beans);
    }
}
