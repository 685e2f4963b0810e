package com.solranor.sophia.beans.ChatSupport;

/**
 * One message within a chat. Field names mirror the JSON keys, underscores included, as in
 * ChatBeans.
 */
public class ChatMessagesBeans {

    private int id;// ID da mensagem
    private int chat_id;//ID do chat
    private String message;//Message
    private int mobile_user_read;//Se a mensagem foi lida pelo aluno
    private int user_read;//Se a mensagem foi lida pelo usuário
    private int user_id;// ID do usuário
    private String created_at;//Data de criação
    private User user;// O usuário que enviou a mensagem
    /**
     * Int flag, not a boolean; callers compare its value themselves.
     */
    private int isMobile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_id() {
        return chat_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMobile_user_read() {
        return mobile_user_read;
    }

    public int getUser_read() {
        return user_read;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }

    public int getIsMobile() {
        return isMobile;
    }

    /**
     * Sender of the message; non-static, so each User keeps a reference to its ChatMessagesBeans.
     */
    public class User {
        private int id;
        private int sophia_id;
        private String name;

        public int getId() {
            return id;
        }

        public int getSophia_id() {
            return sophia_id;
        }

        public String getName() {
            return name;
        }
    }
}
