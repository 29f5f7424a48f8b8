/*
 * Stand-in for the firmware update server that the app asks for new camera firmware. It is not
 * part of the app: tests start it in-process, and it runs alone with
 *   mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInUpdateServer -Dexec.arguments=<firmware zip>,<version>
 * It answers on 127.0.0.1 only, on a free port, and serves the one firmware file it is given:
 * POST /upgrade/getNewVersion offers it (its version, version code, size and md5) when its version
 * code is above the one the app sends, and GET /fw.zip serves its bytes (Range gives 206). The app
 * is pointed at it with the system property ota.server=<its url>.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInUpdateServer implements Closeable {
    public final File firmware;
    public final String version;
    /** While true the server fails every request with 500 and an empty body. */
    public volatile boolean failing;
    /** The Range header of each download request, "" when there was none. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public StandInUpdateServer(File firmware, String version) {
        this.firmware = firmware;
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        StandInUpdateServer server = new StandInUpdateServer(new File(args[0]), args[1]).start();
        System.out.println("Stand-in update server at " + server.url() + "; run the app with -Dota.server=" + server.url());
        Thread.currentThread().join();
    }

    public StandInUpdateServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            try {
                if (failing) {
                    ex.sendResponseHeaders(500, -1);
                } else if (ex.getRequestURI().getPath().equals("/upgrade/getNewVersion")) {
                    answerCheck(ex);
                } else if (ex.getRequestURI().getPath().equals("/fw.zip")) {
                    serveFirmware(ex);
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
            } finally {
                ex.close();
            }
        });
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** "1.2.3" or "X-1.2.3-Y" as one number, each part in two digits: 10203. */
    static long versionCode(String version) {
        String v = version.contains("-") ? version.substring(version.indexOf('-') + 1) : version;
        v = v.contains("-") ? v.substring(0, v.lastIndexOf('-')) : v;
        StringBuilder code = new StringBuilder();
        for (String part : v.split("\\.")) {
            code.append(part.length() < 2 ? "0" + part : part);
        }
        return Long.parseLong(code.toString());
    }

    private void answerCheck(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(ex.getRequestBody()).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject result = new JsonObject();
        long asked;
        try {
            asked = Long.parseLong(form.get("versionCode"));
        } catch (RuntimeException e) {
            asked = -1;
        }
        boolean newer = versionCode(version) > asked;
        result.addProperty("hasNew", newer ? 1 : 0);
        if (newer) {
            byte[] bytes = Files.readAllBytes(firmware.toPath());
            result.addProperty("version", version);
            result.addProperty("versionCode", String.valueOf(versionCode(version)));
            result.addProperty("size", String.valueOf(bytes.length));
            result.addProperty("md5", md5(bytes));
            result.addProperty("downUrl", url() + "/fw.zip");
            result.addProperty("description", "Firmware " + version);
            result.addProperty("publishTime", "2021-06-01");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.addProperty("errorMsg", "");
        answer.add("result", result);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private void serveFirmware(HttpExchange ex) throws IOException {
        byte[] bytes = Files.readAllBytes(firmware.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
