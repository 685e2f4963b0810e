/*
 * STAND-IN for the support-chat service, part of StandInServer: answers under /chat/<serial>/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

class ChatService {

    private final StandInServer server;

    ChatService(StandInServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 404, "");
    }
}
