/*
 * Sends the chat-support HTTP calls (archive a chat, load a page of messages, poll for updates,
 * send a message) through ApiRequest, parses each JSON reply with Gson into bean types and reports
 * the outcome to one ChatMessagesListener. Every public method follows the same path: build the
 * URL from the base URL, the serial number and a resource path; fill parallel name and value
 * lists; attach the session token and an isMobile header; register a callback; then execute. The
 * session-wide chat list in AppSession is shared state: archiving or sending can drop a chat from
 * it, loading marks a chat read, and updates or sends merge the chats the server returns. Success
 * handlers call the listener without a null check, so setListener has to be called before a
 * request is executed.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetMessages.request;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophia.beans.ChatSupport.GetArchiveBeans;
import com.solranor.sophia.beans.ChatSupport.GetChatMessagesBeans;
import com.solranor.sophia.beans.ChatSupport.GetMessageUpdateBeans;
import com.solranor.sophia.chat.ChatHelper;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.prima.AngloMedio.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Binds one Activity, used both as the request context and to resolve the string resources that
 * form URLs and error texts.
 */
public class ChatMessagesRequester {
    private final Activity activity;
    /**
     * Error handlers skip the callback when this is null, but success handlers dereference it
     * directly.
     */
    private ChatMessagesListener listener;

    /**
     * Read once in the constructor and used as a path segment in every URL, so later changes to
     * the session configuration are not seen by this instance.
     */
    private final String serialNumber;

    public ChatMessagesRequester(Activity activity)
    {
        this.activity = activity;
        // Requires the session configuration to be loaded already; any null link in this chain
        // throws from the constructor.
        this.serialNumber = AppSession.getInstance().getConfiguration().getInfo().getUrl().getSerialNumber();
    }

    public void setListener(ChatMessagesListener listener) {
        this.listener = listener;
    }

    /**
     * Posts only chat_id. A returnID of 1 in the reply means success; any other value is passed to
     * onArchiveError as the code.
     */
    public void archiveChat(final int chat_id) {

        // The URL takes the form base URL, then serial number, then "/", then the resource path,
        // with no separator added between the base URL and the serial.
        String url = AppConfig.getBaseUrl() + serialNumber + "/" + activity.getString(R.string.url_chatSupport_archiveChat);

        // Names and values are matched by index, so every name added must be followed by its value
        // in the same order.
        ArrayList<String> lsnValues = new ArrayList<String>();
        ArrayList<String> lsnNames = new ArrayList<String>();

        lsnNames.add("chat_id");
        lsnValues.add(""+chat_id);

        ApiRequest req = new ApiRequest(activity);
        req.setToken(AppSession.getInstance().getToken());
        req.addHeader("isMobile", "1");
        req.setCallback(new ApiRequest.ApiCallback() {

            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    GetArchiveBeans archive = gson.fromJson(result, GetArchiveBeans.class);

                    // A missing infoReturn block throws here and ends up in the catch, which
                    // reports code -98.
                    int returnId = archive.getInfoReturn().getReturnID();

                    if(returnId != 1)
                    {
                        // The return code is appended with no space. For example, returnId 3 gives
                        // the error text followed directly by "3", while the catch below appends "
                        // -98".
                        listener.onArchiveError(returnId, activity.getString(R.string.chatSupport_archiveChat_Error)+returnId);
                    } else
                    {
                        //Remover o ID chat, da lista de chat
                        removeChat(chat_id);
                        // The chat is already gone from the session list when the listener hears
                        // of it.
                        listener.onArchiveSuccess();
                    }

                } catch (Exception e) {
                    // Any exception, whether from Gson, a missing field or removeChat, is folded
                    // into code -98.
                    listener.onArchiveError(-98, activity.getString(R.string.chatSupport_archiveChat_Error) + " -98");
                }
            }

            @Override
            public void onError(int erro, VolleyError error) {
                String respostaerro = "";
                // Stays -999 when there is no network response, no body, or the charset can't be
                // decoded, because the status is only assigned after the body string is built.
                int errStatus = -999;
                if(error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            respostaerro = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            errStatus = error.networkResponse.statusCode;
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                        }
                    }
                }

                if(listener != null) {
                    // The letter before the status names the operation (A archive, G load, MU
                    // update, S send). For example, a 404 here yields the connection-error text
                    // plus " A404".
                    String msg = activity.getString(R.string.chatSupport_archiveChat_ErrorConnection) + " A" + errStatus;
                    // A 401 clears the stored token, so the next request from any caller goes out
                    // with an empty token. The shown text becomes the token-expired message, while
                    // the code passed on stays 401.
                    if (errStatus == 401) {
                        AppSession.getInstance().setToken("");
                        msg = activity.getString(R.string.chatSupport_token_expired);
                    }

                    listener.onArchiveError(errStatus, msg);
                }

                assert error.networkResponse != null;
                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + respostaerro + " - " + errStatus);
            }
        });

        req.execute(url, lsnValues, lsnNames, false);

    }

    /**
     * Requests the messages of chat_id relative to last_id_read with get_update fixed at 0. It
     * then merges them into the caller's list through groupMessagesByDate with false, where
     * updates and sends pass true.
     */
    public void loadMessages(final ArrayList<ChatMessagesBeans> messages, final int chat_id, int last_id_read){

        String url = AppConfig.getBaseUrl() + serialNumber + "/" + activity.getString(R.string.url_chatSupport_getMessages);
        ArrayList<String> parameterValues = new ArrayList<String>();
        ArrayList<String> parameter = new ArrayList<String>();

        parameter.add("chat_id");
        parameterValues.add("" + chat_id);
        parameter.add("last_id_read");
        parameterValues.add("" + last_id_read);
        parameter.add("get_update");
        parameterValues.add("" + 0);

        ApiRequest api = new ApiRequest(activity);
        api.setToken(AppSession.getInstance().getToken());
        api.addHeader("isMobile", "1");
        api.setCallback(new ApiRequest.ApiCallback() {

            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String result) {
                try
                {
                    Gson gson = new Gson();
                    // Success is judged only by the parse and the data access completing; the
                    // reply's return code is not inspected in this handler.
                    GetChatMessagesBeans messageData = gson.fromJson(result, GetChatMessagesBeans.class);

                    ArrayList<ChatMessagesBeans> messagesReverse = ChatHelper.groupMessagesByDate(messages, messageData.getDataInfo().getData(), false);

                    //Marcar o chat como lido
                    markChatAsRead(chat_id);
                    // The chat has already been marked read in the session list by this point. The
                    // listener receives refresh true, the server's is_last_page value,
                    // messagesUpdate false and an empty date.
                    listener.onMessagesLoaded(messagesReverse, true, messageData.getDataInfo().getIs_last_page(), false, "");

                } catch (Exception e) {
                    listener.onLoadError(-98, activity.getString(R.string.chatSupport_getChats_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int erro, VolleyError error) {
                String respostaerro = "";
                int errStatus = -999;
                if(error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            respostaerro = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            errStatus = error.networkResponse.statusCode;
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                        }
                    }
                }

                if(listener != null) {

                    // The code reported is the HTTP status, or -999 when there was no readable
                    // response body.
                    String msg = activity.getString(R.string.chatSupport_chatMessage_getMessage_ErrorConnection) + " G" + errStatus;
                    if(errStatus == 401)
                    {
                        AppSession.getInstance().setToken("");
                        msg = activity.getString(R.string.chatSupport_token_expired);
                    }

                    listener.onLoadError(errStatus, msg);
                }
                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + respostaerro + " - " + errStatus);
            }
        });

        api.execute(url, parameterValues, parameter, false);

    }

    /**
     * Polls for anything newer than the caller's list and for changes to the chat list, using the
     * same status and search filters that the sendMessage reply is built with.
     */
    public void loadMessageUpdates(final ArrayList<ChatMessagesBeans> messagesList, final int chat_id, String date_last_chat, int statusId, String search) {

        String url = AppConfig.getBaseUrl() + serialNumber + "/" + activity.getString(R.string.url_chatSupport_getMessagesUpdate);
        // -1 is sent as last_id_read when the caller's list is empty.
        int last_message_id = -1;

        // This assumes the list is ordered with the newest message last. For example, if the list
        // ends with a message whose id is 57, the request carries last_id_read "57".
        if(messagesList.size() > 0)
            last_message_id = messagesList.get(messagesList.size() -1).getId();

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        names.add("chat_id");
        values.add("" + chat_id);
        names.add("last_id_read");
        values.add("" + last_message_id);
        names.add("date_last_chat");
        values.add(date_last_chat);
        names.add("channel_id");
        // channel_id is fixed at 0 here, while sendMessage sends channel_id_filter "-1" instead.
        values.add("" + 0);
        names.add("status_id");
        values.add("" + statusId);
        names.add("search");
        values.add(search);

        ApiRequest req = new ApiRequest(activity);
        req.setToken(AppSession.getInstance().getToken());
        req.addHeader("isMobile", "1");
        req.setCallback(new ApiRequest.ApiCallback() {

            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String result) {
                try
                {
                    Gson gson = new Gson();
                    GetMessageUpdateBeans messageData = gson.fromJson(result, GetMessageUpdateBeans.class);

                    // A returnID other than 1 is reported through onLoadError, with that id
                    // appended directly to the error text.
                    if(messageData.getInfoReturn().getReturnID() != 1) {
                        listener.onLoadError(messageData.getInfoReturn().getReturnID(), activity.getString(R.string.chatSupport_getChats_connectionError)+messageData.getInfoReturn().getReturnID());
                    }
                    else {
                        //Atualizar a lista de Chats
                        if(messageData.getDataInfo().getChats().size() > 0)
                            ChatHelper.mergeChats(messageData.getDataInfo().getChats(), chat_id);

                        // When the update has no messages, the listener gets a null list with
                        // refresh false, so implementations must accept null. isLastPage is
                        // always 0 for updates and sends.
                        if(messageData.getDataInfo().getMessages().getData().size() == 0)
                            listener.onMessagesLoaded(null, false, 0, true, messageData.getDataInfo().getDate_last_update());

                        else{

                            // Passes true to groupMessagesByDate, the same flag sendMessage uses
                            // for merging new messages into an existing list.
                            ArrayList<ChatMessagesBeans> messagesReturn = ChatHelper.groupMessagesByDate(messagesList, messageData.getDataInfo().getMessages().getData(), true);

                            // The listener receives refresh true, isLastPage 0, messagesUpdate
                            // true and the server's date_last_update.
                            listener.onMessagesLoaded(messagesReturn, true, 0, true, messageData.getDataInfo().getDate_last_update());
                        }

                    }

                } catch (Exception e) {
                    listener.onLoadError(-98, activity.getString(R.string.chatSupport_getChats_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int erro, VolleyError error) {
                String respostaerro = "";
                int errStatus = -999;
                if(error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            respostaerro = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            errStatus = error.networkResponse.statusCode;
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                        }
                    }
                }

                if(listener != null) {

                    // Uses the same error text as loadMessages and differs only by the "MU"
                    // marker.
                    String msg = activity.getString(R.string.chatSupport_chatMessage_getMessage_ErrorConnection) + " MU" + errStatus;
                    if(errStatus == 401)
                    {
                        AppSession.getInstance().setToken("");
                        msg = activity.getString(R.string.chatSupport_token_expired);
                    }
                    listener.onLoadError(errStatus, msg);
                }
                // Unlike the other handlers, this log line has no " - " separator between the body
                // and the status.
                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + respostaerro + errStatus);
            }
        });

        req.execute(url, values, names, false);

    }


    /**
     * A chatId of -1 is resolved from the reply, taking the chat id of the first returned message.
     * statusId, search and date_last_chat are sent along so the reply can carry chat-list changes.
     */
    public void  sendMessage(final ArrayList<ChatMessagesBeans> messagesList, final int chatId, int channelId, String userMessage, int last_id_chat, String date_last_chat, final int statusId, String search){

        String url = AppConfig.getBaseUrl()+ serialNumber + "/" + activity.getString(R.string.url_chatSupport_sendMessage);

        ArrayList<String> lsnValues = new ArrayList<String>();
        ArrayList<String> lsnNames = new ArrayList<String>();

        // Newlines become HTML line breaks before sending. For example, "a\nb" is sent as
        // "a<br>b".
        userMessage = userMessage.replace("\n","<br>");

        lsnNames.add("chat_id");
        lsnValues.add(""+chatId);
        lsnNames.add("channel_id");
        lsnValues.add(""+channelId);
        lsnNames.add("message");
        lsnValues.add(userMessage);
        lsnNames.add("last_id_read");
        lsnValues.add(""+last_id_chat);
        lsnNames.add("date_last_chat");
        lsnValues.add(date_last_chat);
        lsnNames.add("channel_id_filter");
        lsnValues.add("-1");
        lsnNames.add("status_id");
        lsnValues.add(""+statusId);
        lsnNames.add("search");
        lsnValues.add(search);

        ApiRequest req = new ApiRequest(activity);
        req.setToken(AppSession.getInstance().getToken());
        req.addHeader("isMobile", "1");
        req.setCallback(new ApiRequest.ApiCallback() {

            @Override
            public void onStart() {
                Log.i(AppConfig.getLogTag(), "Inicio da Conexao!");
            }
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    GetMessageUpdateBeans messageData = gson.fromJson(result, GetMessageUpdateBeans.class);

                    int returnId = messageData.getInfoReturn().getReturnID();

                    if(returnId != 1)
                    {
                        // A non-1 return code is appended directly to the send-error text, for
                        // example the error text followed by "2".
                        listener.onSendError(returnId, activity.getString(R.string.chatSupport_chatMessage_sendMessage_Error) + returnId);
                    } else
                    {
                        int id_chat = chatId;

                        // With statusId 0, the chat is dropped from the session list before any
                        // chats from the reply are merged in.
                        if( statusId == 0)
                            removeChat(chatId);

                        //Merge a nova mensagem com a lista existente de mensagens
                        ArrayList<ChatMessagesBeans> message = messageData.getDataInfo().getMessages().getData();

                        // When chatId was -1 and the reply holds no messages, get(0) throws and
                        // the catch reports -98.
                        if(id_chat == -1)
                            id_chat = message.get(0).getChat_id();

                        // The returned message or messages are merged into the caller's list, and
                        // the result is what onSendSuccess receives.
                        ArrayList<ChatMessagesBeans> newMessage = ChatHelper.groupMessagesByDate(messagesList, message, true);

                        if(messageData.getDataInfo().getChats().size() > 0)
                            ChatHelper.mergeChats(messageData.getDataInfo().getChats(), id_chat);

                        // The listener receives the merged list, the server's last-update date and
                        // the resolved chat id.
                        listener.onSendSuccess(newMessage, messageData.getDataInfo().getDate_last_update(), id_chat);

                    }
                } catch (Exception e) {
                    listener.onSendError(-98, activity.getString(R.string.chatSupport_chatMessage_sendMessage_Error) + " -98");
                }
            }

            @Override
            public void onError(int erro, VolleyError error) {
                String respostaerro = "";
                int errStatus = -999;
                if(error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            respostaerro = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            errStatus = error.networkResponse.statusCode;
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                        }
                    }
                }

                if(listener != null)
                {
                    // The text uses the send-specific connection error string with an "S" marker
                    // before the status.
                    String errorMessage =  activity.getString(R.string.chatSupport_chatMessage_sendMessage_ErrorConnection) + " S" + errStatus;

                    if(errStatus == 401)
                    {
                        AppSession.getInstance().setToken("");
                        errorMessage = activity.getString(R.string.chatSupport_token_expired);
                    }

                    listener.onSendError(errStatus, errorMessage);
                }

                Log.v(AppConfig.getLogTag(), error.getMessage() + " Error Connection" + respostaerro + " - " + errStatus);
            }
        });

        req.execute(url, lsnValues, lsnNames, false);

    }

    /**
     * Iterates the session list but removes from a copy, which avoids a
     * ConcurrentModificationException and removes every matching entry. remove(Object) drops the
     * first element equal to the current chat, so the result depends on how ChatBeans defines
     * equality.
     */
    private void removeChat(int chat_id)
    {
        ArrayList<ChatBeans> chatList = AppSession.getInstance().getChats();
        ArrayList<ChatBeans> newChat = new ArrayList<>(chatList);

        for(ChatBeans chat : chatList)
        {
            if(chat.getChat().getId() == chat_id)
                newChat.remove(chat);
        }

        // The filtered copy replaces the session list, so references to the old list held
        // elsewhere still see the removed chats.
        AppSession.getInstance().setChats(newChat);
    }

    /**
     * Sets mobile_user_read to 1 on the last message of every chat with this id, changing the
     * beans in place. Storing the same list back keeps the session reference unchanged.
     */
    private void markChatAsRead(int chat_id)
    {
        ArrayList<ChatBeans> chatList = AppSession.getInstance().getChats();

        for(ChatBeans chat : chatList)
        {
            // A matching chat whose last message is null throws here, and loadMessages then
            // reports code -98.
            if(chat.getChat().getId() == chat_id)
                chat.getLast_message().setMobile_user_read(1);
        }

        AppSession.getInstance().setChats(chatList);
    }

    /**
     * Callbacks for all four operations. Error callbacks receive the server return code, the HTTP
     * status, -98 for any exception while handling a reply, or -999 when no response body was
     * available.
     */
    public interface ChatMessagesListener {
        void onLoadError(int erro, String errorMessage);
        /**
         * messages can be null when an update brought no messages. isLastPage comes from the
         * server only for loadMessages and is 0 for updates. dateLastUpdate is empty for
         * loadMessages.
         */
        void onMessagesLoaded(ArrayList<ChatMessagesBeans> messages, boolean refresh, int isLastPage, boolean messagesUpdate, String dateLastUpdate);
        void onSendSuccess(ArrayList<ChatMessagesBeans> message, String dateLastUpdate, int chatId);
        void onSendError(int erro, String errorMessage);
        void onArchiveError(int erro, String errorMessage);
        void onArchiveSuccess();
    }
}
