/*
 * Sends three chat-support requests through ApiRequest (authenticate the selected student, load
 * the chat list, load updates since a date) and reports each outcome to a single ChatCallback. One
 * busy flag is shared by all three, so only one request can be in flight at a time; a call made
 * while busy is dropped, and every success and error handler clears the flag first. requestAuth
 * stores the server token in AppSession, and the two fetches send that token, so authentication
 * has to succeed before fetching works; a 401 on either fetch clears the stored token. setCallback
 * must be called before any response arrives, because the success paths call it directly.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChats.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.ChatSupport.ChatSupportUserBeans;
import com.solranor.sophia.beans.ChatSupport.GetChatBeans;
import com.solranor.sophia.beans.ChatSupport.GetMessageUpdateBeans;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.chat.ChatHelper;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.prima.AngloMedio.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChatRequests {
    private final Activity activity;
    private final String serialNumber;
    private final SharedPreferences preferences;
    /**
     * Set through setCallback; the success handlers call it unconditionally, while the error
     * handlers skip it when it is null.
     */
    private ChatCallback callback;
    // Guards against starting a second request while one is still running
    private boolean busy;

    public interface ChatCallback {
        void onAuthSuccess();
        void onAuthError(String message);
        void onChatsLoaded(ArrayList<ChatBeans> chats, String dateLastUpdate);
        void onChatsError(int errorCode, String message);
        void onUpdateLoaded(ArrayList<ChatBeans> chats, String dateLastUpdate);
        void onUpdateError(int errorCode, String message);
    }

    public ChatRequests(Activity activity) {
        this.activity = activity;
        // Read once here and placed as a path segment in every URL, giving base + serial + "/" +
        // endpoint.
        this.serialNumber = AppSession.getInstance().getConfiguration().getInfo().getUrl().getSerialNumber();
        // The "token" entry of this preferences file is what requestAuth sends; it is an empty
        // string when the entry is absent.
        this.preferences = activity.getApplicationContext().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        this.busy = false;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns silently while another request is running, so no callback fires for a dropped call.
     */
    public void requestAuth() {
        if (this.busy) {
            return;
        }
        this.busy = true;

        String url = AppConfig.getBaseUrl() + this.serialNumber + "/" + activity.getString(R.string.url_chatSupport_authUser);
        // params and keys are parallel lists in which the i-th key names the i-th value, so both
        // must be appended in the same order.
        ArrayList<String> params = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();

        // Uses the student at AppSession's selected index; an out-of-range index throws here,
        // before any request is sent.
        DadosAlunos aluno = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex());
        String token = this.preferences.getString("token", "");
        keys.add("token");
        params.add(token);

        keys.add("name");
        String sophiaId = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex()).getCodigoInterno();
        params.add(AppSession.getInstance().getLogin().getNome());

        keys.add("sophiaID");
        params.add(sophiaId);

        keys.add("user_type");
        // Sends the student's tipoUsuario plus one, so "0" becomes "1"; a non-numeric value throws
        // NumberFormatException at this point.
        params.add(String.valueOf(Integer.parseInt(aluno.getTipoUsuario()) + 1));

        ApiRequest apiRequest = new ApiRequest(this.activity);
        apiRequest.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String result) {
                busy = false;
                try {
                    ChatSupportUserBeans beans = new Gson().fromJson(result, ChatSupportUserBeans.class);
                    // A returnID of 1 means success; any other ID is appended to the error text
                    // shown to the user.
                    if (beans.getInfoReturn().getReturnID() == 1) {
                        // This session token is the one that fetchChats and fetchUpdates pass to
                        // setToken.
                        AppSession.getInstance().setToken(beans.getDataInfo().getToken());
                        DadosAlunos alunoData = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedStudentIndex());
                        // Course, period and campus IDs from the response are written onto the
                        // same selected student that was sent in the request.
                        alunoData.setCourses(beans.getDataInfo().getUserInfo().getCourse().getID());
                        alunoData.setPeriods(beans.getDataInfo().getUserInfo().getPeriod().getID());
                        alunoData.setCampus(beans.getDataInfo().getUserInfo().getCampus().getID());
                        callback.onAuthSuccess();
                    } else {
                        callback.onAuthError(activity.getString(R.string.chatSupport_authUser_connectionError) + " " + beans.getInfoReturn().getReturnID());
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing nested object that throws
                    // NullPointerException, is reported with the suffix " -98".
                    callback.onAuthError(activity.getString(R.string.chatSupport_authUser_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int responseCode, VolleyError error) {
                busy = false;
                String body = "";
                // The code stays -999 when Volley provides no network response or no body. Because
                // the status code is read after decoding, a charset decoding failure also leaves
                // it at -999.
                int code = -999;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        code = error.networkResponse.statusCode;
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                if (callback != null) {
                    String errMsg = activity.getString(R.string.chatSupport_getChats_updateChats_connectionError) + " A" + code;
                    // A 401 replaces the message with the token-expired text; unlike the two
                    // fetches, this path leaves the stored session token as it is.
                    if (code == 401) {
                        errMsg = activity.getString(R.string.chatSupport_token_expired);
                    }
                    callback.onAuthError(errMsg);
                }
                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + body + " - " + code);
            }
        });
        apiRequest.execute(url, params, keys, false);
    }

    /**
     * Returns false without sending anything when busy, and true once the request is dispatched;
     * the data itself arrives later through the callback.
     */
    public boolean fetchChats(int selectedStatusId, String searchText) {
        if (this.busy) {
            return false;
        }
        this.busy = true;

        String url = AppConfig.getBaseUrl() + this.serialNumber + "/" + activity.getString(R.string.url_chatSupport_getChats);
        ArrayList<String> params = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();

        keys.add("channelID");
        // The channel is fixed at -1, and only status and search text vary between calls.
        params.add("-1");

        keys.add("statusID");
        params.add(String.valueOf(selectedStatusId));

        keys.add("search");
        params.add(searchText);

        ApiRequest apiRequest = new ApiRequest(this.activity);
        apiRequest.setToken(AppSession.getInstance().getToken());
        apiRequest.addHeader("isMobile", "1");
        apiRequest.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String result) {
                busy = false;
                try {
                    GetChatBeans beans = new Gson().fromJson(result, GetChatBeans.class);
                    if (beans.getInfoReturn().getReturnID() == 1) {
                        ArrayList<ChatBeans> chats = beans.getDataInfo().getChats();
                        // When the server returns 500 or more chats, one empty ChatBeans is
                        // appended. For example, 500 chats become a 501-entry list, and that list
                        // is both stored and handed to the callback.
                        if (chats.size() >= 500) {
                            chats.add(new ChatBeans());
                        }
                        // The session keeps this list together with date_last_update, and the same
                        // date is passed to onChatsLoaded.
                        AppSession.getInstance().setChats(chats);
                        AppSession.getInstance().setDateLastRead(beans.getDataInfo().getDate_last_update());
                        callback.onChatsLoaded(chats, beans.getDataInfo().getDate_last_update());
                    } else {
                        // A returnID other than 1 is reported with error code -98 and the server
                        // ID in the message text.
                        callback.onChatsError(-98, activity.getString(R.string.chatSupport_getChats_connectionError) + " " + beans.getInfoReturn().getReturnID());
                    }
                } catch (Exception e) {
                    callback.onChatsError(-98, activity.getString(R.string.chatSupport_getChats_updateChats_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int responseCode, VolleyError error) {
                busy = false;
                String body = "";
                int code = -999;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        code = error.networkResponse.statusCode;
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                Log.v(AppConfig.getLogTag(), String.valueOf(error.getMessage()));
                // This exact exception message overrides any status code read above and maps to
                // -997.
                if ("java.io.IOException: No authentication challenges found".equals(error.getMessage())) {
                    code = -997;
                }
                if (callback != null) {
                    // The message ends with " NC " and the code, so a 500 response yields "… NC
                    // 500".
                    String errMsg = activity.getString(R.string.chatSupport_getChats_updateChats_connectionError) + " NC " + code;
                    if (code == 401) {
                        // Clearing the token makes later fetches send an empty token until
                        // requestAuth succeeds again.
                        AppSession.getInstance().setToken("");
                        errMsg = activity.getString(R.string.chatSupport_token_expired);
                    }
                    callback.onChatsError(code, errMsg);
                }
                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + body + " - " + code);
            }
        });
        apiRequest.execute(url, params, keys, false);
        return true;
    }

    /**
     * Behaves like fetchChats but has no return value, so the caller cannot tell whether a
     * busy-state drop occurred.
     */
    public void fetchUpdates(String dateLastChat, int selectedStatusId, String searchText) {
        if (this.busy) {
            return;
        }
        this.busy = true;

        String url = AppConfig.getBaseUrl() + this.serialNumber + "/" + activity.getString(R.string.url_chatSupport_getMessagesUpdate);
        ArrayList<String> params = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();

        // chat_id, last_id_read and channel_id are sent as fixed values; only date_last_chat,
        // status_id and search come from the caller.
        keys.add("chat_id");
        params.add("-1");

        keys.add("last_id_read");
        params.add("-1");

        keys.add("date_last_chat");
        params.add(dateLastChat);

        keys.add("channel_id");
        params.add("0");

        keys.add("status_id");
        params.add(String.valueOf(selectedStatusId));

        keys.add("search");
        params.add(searchText);

        ApiRequest apiRequest = new ApiRequest(this.activity);
        apiRequest.setToken(AppSession.getInstance().getToken());
        apiRequest.addHeader("isMobile", "1");
        apiRequest.setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String result) {
                busy = false;
                try {
                    GetMessageUpdateBeans beans = new Gson().fromJson(result, GetMessageUpdateBeans.class);
                    if (beans.getInfoReturn().getReturnID() == 1) {
                        ArrayList<ChatBeans> resultChats = new ArrayList<>();
                        // A non-empty chat list is passed through ChatHelper.mergeChats with -1,
                        // while an empty one yields a fresh empty list, so onUpdateLoaded never
                        // receives null from this branch.
                        if (beans.getDataInfo().getChats().size() > 0) {
                            resultChats = ChatHelper.mergeChats(beans.getDataInfo().getChats(), -1);
                        }
                        // Unlike fetchChats, this path stores nothing in AppSession and only hands
                        // the result and the new date to the callback.
                        callback.onUpdateLoaded(resultChats, beans.getDataInfo().getDate_last_update());
                    } else {
                        // Here the error code is the server's returnID itself, and it is appended
                        // to the message with no separating space.
                        callback.onUpdateError(beans.getInfoReturn().getReturnID(), activity.getString(R.string.chatSupport_getChats_updateChats_connectionError) + beans.getInfoReturn().getReturnID());
                    }
                } catch (Exception e) {
                    callback.onUpdateError(-98, activity.getString(R.string.chatSupport_getChats_updateChats_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int responseCode, VolleyError error) {
                busy = false;
                String body = "";
                int code = -999;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        code = error.networkResponse.statusCode;
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                if (callback != null) {
                    // The suffix is "NU " with no leading space, so a 503 yields "…NU 503".
                    String errMsg = activity.getString(R.string.chatSupport_getChats_updateChats_connectionError) + "NU " + code;
                    if (code == 401) {
                        AppSession.getInstance().setToken("");
                        errMsg = activity.getString(R.string.chatSupport_token_expired);
                    }
                    callback.onUpdateError(code, errMsg);
                }
                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + body + "-" + code);
            }
        });
        apiRequest.execute(url, params, keys, false);
    }
}
