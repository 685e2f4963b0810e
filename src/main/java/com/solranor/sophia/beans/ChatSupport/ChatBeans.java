package com.solranor.sophia.beans.ChatSupport;

/**
 * Chat entry as returned by the server: the chat itself plus its last message. Field names follow
 * the JSON keys noted on the getters, so renaming a field changes which key fills it.
 */
public class ChatBeans {

    private Chat chat;
    private LastMessage last_message;

    /***
     * Objeto com dados do chat
     * Json:chat
     */
    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    /***
     * Objeto com dados da última mensagem
     * Json last_message
     */
    public LastMessage getLast_message() {
        return last_message;
    }


    /**
     * Non-static inner class, so every Chat holds a reference to its enclosing ChatBeans.
     */
    public class Chat {
        private int id;//ID do chat
        private int channel_id;//ID do canal
        private int mobile_user_id;//ID do usuário móbile (chat)
        private int status;//Status do Chat
        private int user_id;
        /**
         * Kept as the raw string received; nothing here parses it as a date.
         */
        private String last_interation;//Data da última iteração no chat(Atualização)
        private ChannelBeans channel;
        private MobileUser mobile_user;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getMobile_user_id() {
            return mobile_user_id;
        }

        public int getStatus() {
            return status;
        }

        public String getLast_interation() {
            return last_interation;
        }

        public ChannelBeans getChannel() {
            return channel;
        }

        public MobileUser getMobile_user() {
            return mobile_user;
        }


    }

    public class LastMessage {
        private int id;//ID da mensagem
        private int chat_id;// ID do Chat
        private String message;// Mensagem (Texto)
        /**
         * Read flag stored as an int, not a boolean; its values are whatever the server sends.
         */
        private int mobile_user_read;//Se a mensagem foi lida pelo aluno
        private int user_read;// Se a mensagem foi lida pelo usuário
        private String created_at;//Data de criação

        public int getId() {
            return id;
        }

        public int getChat_id() {
            return chat_id;
        }

        public String getMessage() {
            return message;
        }

        public int getMobile_user_read() {
            return mobile_user_read;
        }

        /**
         * The only setter on LastMessage; it lets the mobile user's read flag be changed locally.
         */
        public void setMobile_user_read(int mobile_user_read) {
            this.mobile_user_read = mobile_user_read;
        }

        public int getUser_read() {
            return user_read;
        }

        public String getCreated_at() {
            return created_at;
        }
    }

    public class MobileUser {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

}
