/*
 * STAND-IN for the support-chat service, part of StandInServer: answers under /chat/<serial>/ the
 * seven calls the app makes (authUser, getChannels, getChats, getMessages, getMessagesUpdate,
 * sendMessage, archiveChat). Its students, channels and chats, with the school side's messages,
 * come from the "chat" object of the data file; everything changes in memory only.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChatService {

    /** Messages a page of getMessages holds. */
    private static final int PAGE = 10;
    /** The most chats one list holds; the app offers a search past it. */
    private static final int MAX_CHATS = 500;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StandInServer server;
    private final JsonObject students;
    private final JsonArray channels;
    private final JsonArray chats;
    /** Chat token -> {sophiaID, name} of the user who signed in with it. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private int nextChatId = 1;
    private int nextMessageId = 1;

    ChatService(StandInServer server) {
        this.server = server;
        JsonObject data = server.data.getAsJsonObject("chat");
        students = data.getAsJsonObject("students");
        channels = data.getAsJsonArray("channels");
        chats = data.getAsJsonArray("chats");
        for (JsonElement element : chats) {
            JsonObject chat = element.getAsJsonObject();
            nextChatId = Math.max(nextChatId, chat.get("id").getAsInt() + 1);
            for (JsonElement m : chat.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                message.addProperty("id", nextMessageId++);
                message.add("chat_id", chat.get("id"));
                if (!message.has("isMobile")) {
                    message.addProperty("isMobile", 0);
                }
                if (!message.has("mobile_user_read")) {
                    message.addProperty("mobile_user_read", 1);
                }
                message.addProperty("user_read", 1);
                if (!message.has("user")) {
                    message.add("user", chat.get("user"));
                }
            }
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = StandInServer.form(exchange);
        String name = path.length == 4 ? path[3] : "";
        if (name.equals("authUser")) {
            authUser(exchange, form);
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) {
            StandInServer.send(exchange, 401, "{\"message\":\"Unauthenticated.\"}");
            return;
        }
        JsonObject dataInfo = new JsonObject();
        switch (name) {
            case "getChannels":
                JsonArray open = new JsonArray();
                for (JsonElement element : channels) {
                    JsonObject channel = element.getAsJsonObject();
                    if (isOpen(channel, "courses", form.get("courses")) && isOpen(channel, "periods", form.get("periods"))
                            && isOpen(channel, "campus", form.get("campus"))
                            && isOpen(channel, "user_types", form.get("mobile_user_type"))) {
                        open.add(channelJson(channel.get("id").getAsInt()));
                    }
                }
                dataInfo.add("channels", open);
                StandInServer.send(exchange, 200, dataInfo.toString());
                return;
            case "getChats":
                dataInfo.addProperty("date_last_update", now());
                dataInfo.add("chats", chatList(user, form.get("statusID"), form.get("search"), "", form.get("channelID")));
                reply(exchange, dataInfo);
                return;
            case "getMessages":
                JsonObject chat = findChat(user, form.get("chat_id"));
                if (chat == null) {
                    notFound(exchange);
                    return;
                }
                int before = Integer.parseInt(form.get("last_id_read"));
                List<JsonObject> older = new ArrayList<>();
                for (JsonElement m : chat.getAsJsonArray("messages")) {
                    if (before <= 0 || m.getAsJsonObject().get("id").getAsInt() < before) {
                        older.add(m.getAsJsonObject());
                    }
                }
                int first = Math.max(0, older.size() - PAGE);
                dataInfo.addProperty("is_last_page", first == 0 ? 1 : 0);
                dataInfo.add("data", read(older.subList(first, older.size())));
                reply(exchange, dataInfo);
                return;
            case "getMessagesUpdate":
                update(exchange, user, findChat(user, form.get("chat_id")), form, form.get("channel_id"));
                return;
            case "sendMessage":
                chat = form.get("chat_id").equals("-1") ? newChat(user, form.get("channel_id")) : findChat(user, form.get("chat_id"));
                if (chat == null) {
                    notFound(exchange);
                    return;
                }
                // Writing in an archived chat brings it back to the open ones.
                chat.addProperty("status", 1);
                JsonObject message = new JsonObject();
                message.addProperty("id", nextMessageId++);
                message.add("chat_id", chat.get("id"));
                message.addProperty("message", form.get("message"));
                message.addProperty("mobile_user_read", 1);
                message.addProperty("user_read", 0);
                message.addProperty("created_at", now());
                message.add("user", mobileUser(user));
                message.addProperty("isMobile", 1);
                chat.getAsJsonArray("messages").add(message);
                update(exchange, user, chat, form, form.get("channel_id_filter"));
                return;
            case "archiveChat":
                chat = findChat(user, form.get("chat_id"));
                if (chat == null) {
                    notFound(exchange);
                    return;
                }
                chat.addProperty("status", 0);
                reply(exchange, null);
                return;
            default:
                StandInServer.send(exchange, 404, "");
        }
    }

    /** The school's validation token names the guardian; sophiaID one of the guardian's students. */
    private void authUser(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject guardian = server.sessions.get(form.get("token"));
        if (guardian == null) {
            StandInServer.send(exchange, 401, "{\"message\":\"Unauthenticated.\"}");
            return;
        }
        String sophiaId = form.get("sophiaID");
        if (StandInServer.findStudent(guardian, sophiaId) == null || !students.has(sophiaId)) {
            notFound(exchange);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{sophiaId, form.get("name")});
        JsonObject dataInfo = new JsonObject();
        dataInfo.addProperty("token", token);
        dataInfo.add("userInfo", students.get(sophiaId));
        reply(exchange, dataInfo);
    }

    /** Messages newer than last_id_read in the chat, and the chats changed since date_last_chat. */
    private void update(HttpExchange exchange, String[] user, JsonObject chat, Map<String, String> form, String channelId)
            throws IOException {
        List<JsonObject> newer = new ArrayList<>();
        if (chat != null) {
            int after = Integer.parseInt(form.get("last_id_read"));
            for (JsonElement m : chat.getAsJsonArray("messages")) {
                if (m.getAsJsonObject().get("id").getAsInt() > after) {
                    newer.add(m.getAsJsonObject());
                }
            }
        }
        JsonObject messages = new JsonObject();
        messages.add("data", read(newer));
        JsonObject dataInfo = new JsonObject();
        dataInfo.addProperty("date_last_update", now());
        dataInfo.add("messages", messages);
        dataInfo.add("chats", chatList(user, form.get("status_id"), form.get("search"), form.get("date_last_chat"), channelId));
        reply(exchange, dataInfo);
    }

    /** The user's chats in the status, newest first; a search matches the channel's name or a message. */
    private JsonArray chatList(String[] user, String status, String search, String since, String channelId) {
        List<JsonObject> found = new ArrayList<>();
        String text = search == null ? "" : search.toLowerCase();
        for (JsonElement element : chats) {
            JsonObject chat = element.getAsJsonObject();
            boolean matches = channelJson(chat.get("channel_id").getAsInt()).get("name").getAsString().toLowerCase().contains(text);
            for (JsonElement m : chat.getAsJsonArray("messages")) {
                matches |= m.getAsJsonObject().get("message").getAsString().toLowerCase().contains(text);
            }
            if (matches && chat.get("student").getAsString().equals(user[0]) && chat.get("status").getAsString().equals(status)
                    && (Integer.parseInt(channelId) <= 0 || chat.get("channel_id").getAsString().equals(channelId))
                    && lastMessage(chat).get("created_at").getAsString().compareTo(since) >= 0) {
                found.add(chat);
            }
        }
        found.sort((a, b) -> lastMessage(b).get("created_at").getAsString().compareTo(lastMessage(a).get("created_at").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject chat : found.subList(0, Math.min(found.size(), MAX_CHATS))) {
            JsonObject info = new JsonObject();
            info.add("id", chat.get("id"));
            info.add("channel_id", chat.get("channel_id"));
            info.add("mobile_user_id", mobileUser(user).get("id"));
            info.add("status", chat.get("status"));
            info.addProperty("user_id", chat.has("user") ? chat.getAsJsonObject("user").get("id").getAsInt() : 0);
            info.add("last_interation", lastMessage(chat).get("created_at"));
            info.add("channel", channelJson(chat.get("channel_id").getAsInt()));
            info.add("mobile_user", mobileUser(user));
            JsonObject entry = new JsonObject();
            entry.add("chat", info);
            entry.add("last_message", lastMessage(chat));
            list.add(entry);
        }
        return list;
    }

    private JsonObject findChat(String[] user, String id) {
        for (JsonElement element : chats) {
            JsonObject chat = element.getAsJsonObject();
            if (chat.get("id").getAsString().equals(id) && chat.get("student").getAsString().equals(user[0])) {
                return chat;
            }
        }
        return null;
    }

    private JsonObject newChat(String[] user, String channelId) {
        JsonObject chat = new JsonObject();
        chat.addProperty("id", nextChatId++);
        chat.addProperty("student", user[0]);
        chat.addProperty("channel_id", Integer.parseInt(channelId));
        chat.add("messages", new JsonArray());
        chats.add(chat);
        return chat;
    }

    /** The messages the student now has seen, as a list. */
    private static JsonArray read(List<JsonObject> messages) {
        JsonArray list = new JsonArray();
        for (JsonObject message : messages) {
            message.addProperty("mobile_user_read", 1);
            list.add(message);
        }
        return list;
    }

    private static JsonObject lastMessage(JsonObject chat) {
        JsonArray messages = chat.getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private JsonObject channelJson(int id) {
        JsonObject json = new JsonObject();
        for (JsonElement channel : channels) {
            if (channel.getAsJsonObject().get("id").getAsInt() == id) {
                json.addProperty("id", id);
                json.add("name", channel.getAsJsonObject().get("name"));
            }
        }
        return json;
    }

    private JsonObject mobileUser(String[] user) {
        JsonObject json = new JsonObject();
        json.add("id", students.getAsJsonObject(user[0]).get("Codigo"));
        json.addProperty("name", user[1]);
        return json;
    }

    /** The channel is open to one of the comma-separated values. */
    private static boolean isOpen(JsonObject channel, String key, String values) {
        for (String value : values.split(",")) {
            if (channel.getAsJsonArray(key).contains(new JsonPrimitive(value))) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static void reply(HttpExchange exchange, JsonObject dataInfo) throws IOException {
        JsonObject infoReturn = new JsonObject();
        infoReturn.addProperty("returnID", 1);
        infoReturn.addProperty("returnDescr", "OK");
        JsonObject body = new JsonObject();
        body.add("infoReturn", infoReturn);
        body.add("dataInfo", dataInfo);
        StandInServer.send(exchange, 200, body.toString());
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        JsonObject infoReturn = new JsonObject();
        infoReturn.addProperty("returnID", 2);
        infoReturn.addProperty("returnDescr", "Registro não encontrado.");
        JsonObject body = new JsonObject();
        body.add("infoReturn", infoReturn);
        StandInServer.send(exchange, 200, body.toString());
    }
}
