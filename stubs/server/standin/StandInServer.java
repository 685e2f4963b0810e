/*
 * STAND-IN SERVER for the two services the app talks to, which cannot be had here: the school's
 * web service (under /escola/) and the support-chat service (under /chat/<serial number>/, see
 * ChatService). It keeps its data in memory, loaded from stubs/standin-data.json, and is written
 * from the app's own calls. Start it alone with: mvn -q test-compile exec:java
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    /** The port the app's shipped settings (src/main/assets/config.json) point at. */
    public static final int PORT = 18089;

    static final Gson GSON = new Gson();

    private final Path dataFile;
    private HttpServer server;
    JsonObject data;
    /** Validation token issued at sign-in -> the guardian it belongs to. */
    final Map<String, JsonObject> sessions = new HashMap<>();
    ChatService chat;

    public StandInServer(Path dataFile) {
        this.dataFile = dataFile;
        reset();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Paths.get(args.length > 0 ? args[0] : "stubs/standin-data.json"));
        server.start(PORT);
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/escola/", this::school);
        server.createContext("/chat/", exchange -> chat.handle(exchange));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the data file and forgets every session, chat token and change. */
    public synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(dataFile.toString(), e);
        }
        sessions.clear();
        chat = new ChatService(this);
    }

    // ---------------------------------------------------------------- the school's web service

    private synchronized void school(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/escola/".length());
        Map<String, String> form = form(exchange);
        if (path.startsWith("arquivos/")) {
            file(exchange, path.substring("arquivos/".length()));
            return;
        }
        switch (path) {
            case "Login":
                login(exchange, form);
                return;
            case "Logoff":
                if (sessions.remove(form.get("tokenValidacao")) == null) {
                    send(exchange, 200, fault("Sessão não encontrada."));
                } else {
                    send(exchange, 200, "true");
                }
                return;
            case "GetDetalheAula":
                JsonElement aula = data.getAsJsonObject("aulas").get(form.get("idListaChamada"));
                send(exchange, 200, aula == null ? fault("Aula não encontrada.") : aula.toString());
                return;
            default:
                records(exchange, path, form);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (JsonElement element : data.getAsJsonArray("responsaveis")) {
            JsonObject guardian = element.getAsJsonObject();
            if (guardian.get("login").getAsString().equals(form.get("login"))) {
                if (!guardian.get("senha").getAsString().equals(form.get("senha"))) {
                    break;
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, guardian);
                JsonObject login = guardian.deepCopy();
                login.remove("login");
                login.remove("senha");
                login.addProperty("TokenValidacao", token);
                send(exchange, 200, login.toString());
                return;
            }
        }
        send(exchange, 200, fault("Usuário ou senha inválidos."));
    }

    /** A student's records of one kind, for the guardian signed in with the validation token. */
    private void records(HttpExchange exchange, String kind, Map<String, String> form) throws IOException {
        JsonObject guardian = sessions.get(form.get("tokenValidacao"));
        if (guardian == null) {
            // With a body, as a web server sends it: Volley reads a body-less error as no response.
            send(exchange, 401, "Unauthorized");
            return;
        }
        String student = form.get("codigoInterno");
        if (findStudent(guardian, student) == null) {
            send(exchange, 200, fault("Aluno não encontrado."));
            return;
        }
        JsonObject records = data.getAsJsonObject("registros").getAsJsonObject(student);
        JsonArray list = records == null || !records.has(kind) ? new JsonArray() : records.getAsJsonArray(kind).deepCopy();
        if (kind.equals("Arquivos")) {
            // Saved files are served by this server: their address is made from the request's host.
            for (JsonElement file : list) {
                JsonObject entry = file.getAsJsonObject();
                if (entry.get("Tipo").getAsInt() == 1) {
                    entry.addProperty("Endereco", "http://" + exchange.getRequestHeaders().getFirst("Host")
                            + "/escola/arquivos/" + entry.get("Endereco").getAsString());
                }
            }
        }
        send(exchange, 200, list.toString());
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        JsonElement content = data.getAsJsonObject("conteudoArquivos").get(name);
        if (content == null) {
            send(exchange, 404, "");
        } else {
            send(exchange, 200, content.getAsString());
        }
    }

    static JsonObject findStudent(JsonObject guardian, String codigoInterno) {
        for (JsonElement student : guardian.getAsJsonArray("Alunos")) {
            if (student.getAsJsonObject().get("CodigoInterno").getAsString().equals(codigoInterno)) {
                return student.getAsJsonObject();
            }
        }
        return null;
    }

    /** A WCF fault body, as the school's web service sends it. */
    static String fault(String message) {
        JsonObject detail = new JsonObject();
        detail.add("HelpLink", null);
        detail.add("InnerException", null);
        detail.addProperty("Message", message);
        detail.addProperty("StackTrace", "");
        detail.addProperty("Type", "System.ServiceModel.FaultException");
        JsonObject body = new JsonObject();
        body.add("ExceptionDetail", detail);
        body.addProperty("ExceptionType", "System.ServiceModel.FaultException");
        body.addProperty("Message", message);
        body.addProperty("StackTrace", "");
        return body.toString();
    }

    // ---------------------------------------------------------------- HTTP

    /** The form fields of a POST body, or the query of a GET. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) {
                query = body;
            }
        }
        Map<String, String> fields = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
