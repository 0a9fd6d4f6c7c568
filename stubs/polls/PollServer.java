/* Stand-in for the poll server at https://polls.example/api/poll/, which can't be had here. It holds the
 * polls of polls.tsv beside it (id, end date, question; tab-separated) and the answers given, in memory.
 * Run: java stubs/polls/PollServer.java PORT (from the project's folder). */
package polls;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PollServer {

    private final Map<String, String[]> polls = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> answers = new HashMap<>();

    /** Serves on 127.0.0.1:port (0 for a free one) until stopped. */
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
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (path.endsWith("/view_polls.php")) {
            StringBuilder json = new StringBuilder();
            polls.forEach((id, poll) -> json.append(json.length() == 0 ? "" : ",").append("{\"p_id\":").append(quote(id))
                    .append(",\"p_question\":").append(quote(poll[1])).append(",\"e_date\":").append(quote(poll[0])).append('}'));
            body = "[" + json + "]";
        } else if (path.endsWith("/submit_poll.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (polls.containsKey(form.get("p_id"))) {
                answers.computeIfAbsent(form.get("p_id"), id -> new HashMap<>()).put(form.get("user_id"), form.get("p_answer"));
                body = "Opinion submitted";
            } else {
                status = 404;
                body = "Unknown poll";
            }
        } else if (path.endsWith("/view_poll_count.php")) {
            String id = form(exchange.getRequestURI().getRawQuery()).get("id");
            Map<String, String> given = answers.getOrDefault(id, Collections.emptyMap());
            body = !polls.containsKey(id) ? "[]" : "[{\"poll_question\":" + quote(polls.get(id)[1])
                    + ",\"y_count\":\"" + Collections.frequency(given.values(), "Y")
                    + "\",\"n_count\":\"" + Collections.frequency(given.values(), "N")
                    + "\",\"o_count\":\"" + Collections.frequency(given.values(), "O") + "\"}]";
        } else {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Poll server stand-in on http://127.0.0.1:" + args[0] + "/api/poll/");
    }
}
