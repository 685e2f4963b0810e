/*
 * Fetches the support channels available to the selected student and reports them through
 * ChannelsCallback. fetchChannels builds the URL from the base address, the serial number cached
 * at construction and a string resource. It sends the student's courses, periods, campus and
 * user-type list with the session token, and parses the reply with Gson. Errors reach the listener
 * as a code plus a readable message, so setListener must be called before fetchChannels.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChannels.Model;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ChatSupport.ChannelBeans;
import com.solranor.sophia.beans.ChatSupport.GetChannelBeans;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.prima.AngloMedio.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChannelsApi {
    private final Activity activity;
    /**
     * Read once when the API is created, so later changes to the session configuration are not
     * seen by this instance.
     */
    private final String serialNumber;

    private ChannelsCallback listener;

    public ChannelsApi(Activity activity) {
        this.activity = activity;
        serialNumber = AppSession.getInstance().getConfiguration().getInfo().getUrl().getSerialNumber();
    }

    public void setListener(ChannelsCallback listener) {
        this.listener = listener;
    }

    public void fetchChannels() {
        final String url = AppConfig.getBaseUrl() + serialNumber + "/" +
                activity.getString(R.string.url_chatSupport_getChannelAPI);

        final DadosAlunos student = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex());
        // The stored user type is parsed as a number and incremented, then ",4" and ",5" are
        // appended for the financial and pedagogical flags. For example, type "1" with both flags
        // "true" gives "2,4,5". A non-numeric type throws here, before any request is made.
        String mobileUserType = String.valueOf(Integer.parseInt(student.getTipoUsuario()) + 1);

        if (student.getResponsavelFinanceiro().equals("true"))
            mobileUserType += ",4";

        if (student.getResponsavelPedagogico().equals("true"))
            mobileUserType += ",5";

        // Keys and values are parallel lists paired by index, so each key must be added in the
        // same step as its value.
        ArrayList<String> valores = new ArrayList<>();
        ArrayList<String> chaves = new ArrayList<>();

        chaves.add("courses");
        valores.add(student.getCourses());

        chaves.add("periods");
        valores.add(student.getPeriods());

        chaves.add("campus");
        valores.add(student.getCampus());

        chaves.add("mobile_user_type");
        valores.add(mobileUserType);

        ApiRequest request = new ApiRequest(activity);
        request.setToken(AppSession.getInstance().getToken());
        request.addHeader("isMobile", "1");
        request.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String response) {
                // Any exception while parsing, or thrown by the listener's own onSuccess, is
                // reported as error -98.
                try {
                    Gson gson = new Gson();
                    GetChannelBeans retorno = gson.fromJson(response,
                            GetChannelBeans.class);
                    listener.onSuccess(retorno.getChannels());
                } catch (Exception e) {
                    listener.onError(-98, activity.getString(R.string.chatSupport_getChannels_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int failCause, VolleyError error) {
                String body = "";
                // -999 remains the code when the error carries no response data, as with a timeout
                // or no connection.
                int statusCode = -999;

                if (error.networkResponse != null && error.networkResponse.data != null)
                    try {
                        body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        statusCode = error.networkResponse.statusCode;
                    } catch (UnsupportedEncodingException ignored) {}

                if (listener != null) {
                    String errorMessage = activity.getString(R.string.chatSupport_getChannels_connectionError) + "N " + statusCode;
                    if (statusCode == 401) {
                        // An expired session clears the stored token and replaces the generic
                        // message; the controller closes itself on this code.
                        AppSession.getInstance().setToken("");
                        errorMessage = activity.getString(R.string.chatSupport_token_expired);
                    }

                    listener.onError(statusCode, errorMessage);
                }

                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + body + " - " + statusCode);
            }
        });

        request.execute(url, valores, chaves, false);
    }

    public interface ChannelsCallback {
        void onSuccess(ArrayList<ChannelBeans> channels);

        void onError(int code, String error);
    }
}
