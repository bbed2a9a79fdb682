/*
 * Stand-in for the firmware server, which can't be had here. Runs with the JDK alone:
 *   java stubs/server/FirmwareServer.java PORT DIR
 * POST /check with the form fields key and time: finds the files KEY_VERSION.bin in DIR and
 * answers the newest (by the last dotted number) as {"code":0,"msg":..,"data":{"path":FILE,
 * "firmwarever":VERSION,"remark":the text of KEY_VERSION.txt beside it, if any}}; with none, a
 * non-zero code and a msg that says so.
 * GET /uploads/NAME sends that file of DIR with its length; a missing one is a 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirmwareServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check", exchange -> check(exchange, dir));
        server.createContext("/uploads/", exchange -> upload(exchange, dir));
        server.start();
        System.out.println("Firmware server on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }

    private static void check(HttpExchange exchange, File dir) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = "";
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && pair[0].equals("key")) {
                key = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }
        }
        String newest = null;
        long newestNumber = -1;
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (!key.isEmpty() && name.startsWith(key + "_") && name.endsWith(".bin")) {
                String version = name.substring(key.length() + 1, name.length() - 4);
                long number = lastNumber(version);
                if (number > newestNumber) {
                    newestNumber = number;
                    newest = version;
                }
            }
        }
        String json;
        if (newest == null) {
            json = "{\"code\":1,\"msg\":" + quote("没有找到" + key + "的固件") + ",\"data\":null}";
        } else {
            File remark = new File(dir, key + "_" + newest + ".txt");
            String text = remark.isFile() ? new String(Files.readAllBytes(remark.toPath()), StandardCharsets.UTF_8).trim() : "";
            json = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"path\":" + quote(key + "_" + newest + ".bin")
                    + ",\"firmwarever\":" + quote(newest) + ",\"remark\":" + quote(text) + "}}";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void upload(HttpExchange exchange, File dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, new File(path.substring("/uploads/".length())).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, ("no file " + file.getName()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The number after the last dot of a version such as V1.0.24, or -1 when there is none. */
    private static long lastNumber(String version) {
        String last = version.substring(version.lastIndexOf('.') + 1);
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
