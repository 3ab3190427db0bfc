/*
 * Stand-in for the booth server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that serves the four calls the app makes (EL, VBL, GEMVL, VDBE),
 * computed from the data file stubs/booth-data.txt and from the votes it has recorded.
 * Run alone from the project's folder: java stubs/boothserver/BoothServer.java [port]
 * (port 8286 by default, on 127.0.0.1).
 */
package boothserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BoothServer {
    private static final String PREFIX = "/home/index/";
    private final List<String[]> villages = new ArrayList<>();
    private final List<String[]> employees = new ArrayList<>();
    private final List<String[]> voters = new ArrayList<>();
    private final Set<String> voted = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public BoothServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("village")) villages.add(fields);
            if (fields[0].equals("employee")) employees.add(fields);
            if (fields[0].equals("voter")) voters.add(fields);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println("booth server stand-in: GET " + exchange.getRequestURI());
        // the call and its arguments, split by ~; missing arguments are empty
        String[] args = (exchange.getRequestURI().getPath().substring(PREFIX.length()) + "~~").split("~", -1);
        String body = null;
        switch (args[0]) {
            case "EL":
                body = array(employees.stream().map(e -> object("EmpCode", e[1], "EmpType", e[2], "EmpName", e[3])));
                break;
            case "VBL":
                body = array(villages.stream().map(v -> object("VillageCode", v[1], "VillageName", v[2], "BoothNo", v[3])));
                break;
            case "GEMVL":
                body = array(voters.stream()
                        .filter(v -> v[2].equals(args[1]) && v[3].equals(args[2]) && !voted.contains(v[1]))
                        .map(v -> object("VoterCode", v[1], "FirstName", v[4])));
                break;
            case "VDBE":
                boolean known = voters.stream().anyMatch(v -> v[1].equals(args[1]));
                if (known) voted.add(args[1]);
                body = known ? "0" : "1";
                break;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String array(Stream<String> objects) {
        return objects.collect(Collectors.joining(",", "[", "]"));
    }

    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8286;
        new BoothServer(port, Path.of("stubs/booth-data.txt"));
        System.out.println("booth server stand-in on http://127.0.0.1:" + port + PREFIX);
    }
}
