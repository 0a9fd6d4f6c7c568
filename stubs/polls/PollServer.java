/* Stand-in for the poll server at https://polls.example/api/poll/, which can't be had here. It holds the
 * polls of polls.tsv beside it (id, end date, question; tab-separated) and the answers given, in memory.
 * Run: java stubs/polls/PollServer.java PORT (from the project's folder). */
package polls;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class PollServer {

    private final Map<String, String[]> polls = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> answers = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        PollServer server = new PollServer();
        for (String line : Files.readAllLines(Path.of("stubs/polls/polls.tsv"))) {
            String[] fields = line.split("\t");
            server.polls.put(fields[0], new String[]{fields[1], fields[2]});
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/poll/", server::handle);
        http.start();
        return http;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), body = "Not found";
        int status = 404;
        if (path.endsWith("/view_polls.php")) {
            StringJoiner json = new StringJoiner(",", "[", "]");
            polls.forEach((id, poll) -> json.add("{\"p_id\":" + quote(id) + ",\"p_question\":" + quote(poll[1])
                    + ",\"e_date\":" + quote(poll[0]) + "}"));
            status = 200;
            body = json.toString();
        } else if (path.endsWith("/submit_poll.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (polls.containsKey(form.get("p_id"))) {
                answers.computeIfAbsent(form.get("p_id"), id -> new HashMap<>()).put(form.get("user_id"), form.get("p_answer"));
                status = 200;
                body = "Opinion submitted";
            }
        } else if (path.endsWith("/view_poll_count.php")) {
            String id = form(exchange.getRequestURI().getRawQuery()).get("id");
            Collection<String> given = answers.getOrDefault(id, Map.of()).values();
            status = 200;
            body = !polls.containsKey(id) ? "[]" : "[{\"poll_question\":" + quote(polls.get(id)[1])
                    + ",\"y_count\":\"" + Collections.frequency(given, "Y") + "\",\"n_count\":\""
                    + Collections.frequency(given, "N") + "\",\"o_count\":\"" + Collections.frequency(given, "O") + "\"}]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : String.valueOf(encoded).split("&")) {
            String[] kv = URLDecoder.decode(pair, StandardCharsets.UTF_8).split("=", 2);
            fields.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
