package com.solranor.sophia.chat;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophia.menu.AppSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatHelper {

    /**
     * Returns chatsNew itself, not a copy. Saved chats whose id chatsNew lacks are appended after
     * its own entries, in saved order. The merged list then replaces the saved chats.
     */
    public static ArrayList<ChatBeans> mergeChats (ArrayList<ChatBeans> chatsNew, int lidoChat) {

        // Recupera chats
        ArrayList<ChatBeans> chats = AppSession.getInstance().getChats();

        // Removals go to this copy because removing from chats while iterating over it would throw
        // ConcurrentModificationException.
        ArrayList<ChatBeans> aux = new ArrayList<>(chats);

        // Remove dos chats salvos os que já estão na lista recebida
        for (ChatBeans chat : chats) {
            for (ChatBeans chatNew : chatsNew) {
                if (chatNew.getChat().getId() == chat.getChat().getId()) {
                    aux.remove(chat);
                }
            }
        }

        // Zero or a negative value means there is no chat to mark read. Only entries of chatsNew
        // are marked; saved-only chats appended later are not.
        if (lidoChat > 0) {
            for (ChatBeans chat : chatsNew) {
                if (chat.getChat().getId() == lidoChat) {
                    chat.getLast_message().setMobile_user_read(1);
                }
            }
        }

        chatsNew.addAll(aux);

        // Salva
        AppSession.getInstance().setChats(chatsNew);

        return chatsNew;
    }

    /**
     * Inserts a separator bean before each run of same-day messages, with id -1 and the dd/MM day
     * as its message. With inverted, new messages go after the old ones; otherwise they go before
     * them.
     */
    public static ArrayList<ChatMessagesBeans> groupMessagesByDate (ArrayList<ChatMessagesBeans> oldMessages, ArrayList<ChatMessagesBeans> messages, boolean inverted) {

        ArrayList<ChatMessagesBeans> auxMessages = new ArrayList<>();

        String lastDay = "";

        if (oldMessages.size() > 0) {

            if (inverted) {

                // The last old message's day carries over, so a first new message on that same day
                // gets no second separator.
                lastDay = formatDate(oldMessages.get(oldMessages.size() - 1).getCreated_at());

            } else {
                // Índice 0 é o separador de data; índice 1 é a primeira mensagem
                lastDay = formatDate(oldMessages.get(1).getCreated_at());

                // Example: old [sep A, m(A)] and new [m(B), m(A)] give [sep B, m(B), sep A, m(A),
                // m(A)]. The old separator is dropped and lastDay is cleared, so the new run opens
                // with its own separator.
                if (messages.size() > 0 && formatDate(messages.get(messages.size() - 1).getCreated_at()).equals(lastDay)) {

                    oldMessages.remove(0);
                    lastDay = "";
                }
            }
        }

        for (ChatMessagesBeans message : messages) {

            String day = formatDate(message.getCreated_at());

            if (!day.equals(lastDay)) {


                ChatMessagesBeans auxMessage = new ChatMessagesBeans();
                auxMessage.setId(-1);
                auxMessage.setMessage(day);
                auxMessages.add(auxMessage);

                lastDay = day;
            }
            auxMessages.add(message);
        }

        if (inverted) {

            ArrayList<ChatMessagesBeans> preInvert = new ArrayList<>();
            preInvert.addAll(oldMessages);
            preInvert.addAll(auxMessages);

            return preInvert;
        }
        else {
            auxMessages.addAll(oldMessages);
            return auxMessages;
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "dd/MM", so the same day in different years shares a
     * separator. Unparseable input gives "", which gets no separator while lastDay is still "".
     */
    private static String formatDate (String toConvert) {
        String date = "";

        try {
            SimpleDateFormat oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createdAt = oldDate.parse(toConvert);
            date = new SimpleDateFormat("dd/MM").format(createdAt);
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }
}
