/*
 * Stand-in for the Wi-Fi dash camera, the device the app talks to on the camera's access point. It
 * is not part of the app: tests start it in-process, and it runs alone with
 *   mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInCamera -Dexec.arguments=<media folder>
 * It answers on 127.0.0.1 only, at the ports the app's code names: commands on TCP 7878 and the
 * probe on 7880 (a 32-byte header {"key":"j511","len":"NNNNNNNN"} plus a zero byte, then the JSON
 * body), firmware bytes on TCP 8787, the media files over HTTP on 9090, and the live stream's RTSP
 * description on 554 (no media is sent). Its state is real: the
 * file lists come from the media folder, one subfolder per list type ("record", "event", ...,
 * "bt_photo"; a video's thumbnail, "...AT.JPG" beside "...AA.MP4", is served and not listed; a
 * video is listed with the resolution setting and its length from its MP4 header);
 * settings come from an options table; every line typed on standard input is pushed to the app as
 * a msg 7 notice of that type.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class StandInCamera implements Closeable {
    /** What msg 11 tells about the camera. */
    public static final String MODEL = "J511";
    public static final String FIRMWARE = "1.0.7";
    public static final String SERIAL = "SC00000001";
    public static final String MAC = "02:00:5E:11:05:11";
    /** The channel of a camera made for this app, as the app's channel table names it. */
    public static final String APP_CHANNEL = "Huawei";
    /** The list types of msg 1282, each a subfolder of the media folder. */
    public static final List<String> VIDEO_TYPES = Arrays.asList("record", "event", "secvideo",
            "hsec_video", "peccancy_video", "guard_video", "bt_video", "rear_video", "hurg_video");
    public static final String PHOTO_TYPE = "bt_photo";
    /** rval for a file the camera does not hold, and for any other refused request. */
    public static final int NO_FILE = -30, REFUSED = -1;
    /** Setting key, its default, then its options. */
    private static final String[][] OPTIONS = {
            {"volume", "medium", "off", "low", "medium", "high"},
            {"record_audio", "on", "on", "off"},
            {"auto_off_screen_option", "60s", "off", "30s", "60s"},
            {"hand_gesture", "off", "on", "off"},
            {"electronic_dog", "on", "on", "off"},
            {"distortion_correction", "on", "on", "off"},
            {"event_record_sensitivity", "medium", "low", "medium", "high", "disable"},
            {"video_resolution", "1920x1080", "1920x1080", "2560x1440"},
            {"record_duration", "1min", "1min", "3min", "5min"},
            {"adas_fcw_sensitivity", "medium", "low", "medium", "high"},
            {"adas_ldw_sensitivity", "medium", "low", "medium", "high"},
            {"bt_snapshot", "photo", "photo", "video"},
            {"time_sync", "on", "on", "off"},
            {"parking_monitor", "off", "off", "low", "high"},
            {"passwd_option", "on", "on", "off"},
    };

    public final File media;
    /** The camera's channel; another value makes a camera not made for this app. */
    public volatile String channel = APP_CHANNEL;
    public volatile String wifiPassword = "12345678";
    /** A setting the camera refuses to change, as a busy camera does; null when none. */
    public volatile String refusing;
    public volatile String clock;
    /** How many command links phones have opened on 7878. */
    public volatile int links;
    /** The last firmware that arrived whole on 8787, and its md5. */
    public volatile byte[] firmware;
    public volatile String firmwareMd5;
    private volatile int session;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, Integer> uids = new HashMap<>();
    private int nextUid = 1;
    private volatile JsonObject upload;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final List<OutputStream> phones = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public StandInCamera(File media) {
        this.media = media;
        reset();
    }

    public static void main(String[] args) throws Exception {
        StandInCamera camera = new StandInCamera(new File(args.length > 0 ? args[0] : "media")).start();
        System.out.println("Stand-in camera on 127.0.0.1:7878/7880/8787/9090, media in " + camera.media.getAbsolutePath()
                + "; type a notice type (e.g. emr_video_start) to push it");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                camera.push(line.trim());
            }
        }
        Thread.currentThread().join();
    }

    public StandInCamera start() throws IOException {
        media.mkdirs();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (final int port : new int[]{7878, 7880, 8787, 554}) {
            final ServerSocket server = new ServerSocket(port, 50, loopback);
            open.add(server);
            daemon(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        open.add(s);
                        if (port == 7878) {
                            links++;
                        }
                        daemon(() -> {
                            if (port == 8787) {
                                receiveFirmware(s);
                            } else if (port == 554) {
                                describeLive(s);
                            } else {
                                serveCommands(s, port == 7878);
                            }
                            open.remove(s);
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        http = HttpServer.create(new InetSocketAddress(loopback, 9090), 0);
        http.createContext("/", ex -> {
            try {
                serveFile(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
        return this;
    }

    /**
     * The live stream's port: the camera answers an RTSP request with 200 and the stream's SDP; it
     * sends no media.
     */
    private void describeLive(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String cseq = "1";
            // Every RTSP request gets the same 200 answer with the SDP, whatever its method, and
            // the socket is then closed, so no session is ever set up or played. This differs from
            // an RTSP server as the RTSP standard describes it, which answers OPTIONS, DESCRIBE,
            // SETUP and PLAY each in its own way over a link that stays open.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.startsWith("CSeq:")) {
                    cseq = line.substring(5).trim();
                }
            }
            String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=live\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
            s.getOutputStream().write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Type: application/sdp\r\nContent-Length: "
                    + sdp.length() + "\r\n\r\n" + sdp).getBytes(StandardCharsets.UTF_8));
            s.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
        for (Closeable c : open) {
            try {
                if (c instanceof Socket) {
                    ((Socket) c).setSoLinger(true, 0); // the phone's link to a camera that is gone resets
                }
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
        phones.clear();
    }

    /** Resets the phones' command links, as a Wi-Fi hiccup does; the camera keeps listening. */
    public void dropLinks() throws IOException {
        for (Closeable c : open) {
            if (c instanceof Socket && ((Socket) c).getLocalPort() == 7878) {
                ((Socket) c).setSoLinger(true, 0);
                c.close();
            }
        }
    }

    /** Sends a msg 7 notice of this type to every phone on the command channel. */
    public void push(String type) {
        JsonObject notice = new JsonObject();
        notice.addProperty("msg_id", 7);
        notice.addProperty("type", type);
        for (OutputStream out : phones) {
            try {
                send(out, notice);
            } catch (IOException e) {
                phones.remove(out);
            }
        }
    }

    /** The session token of the phone logged in, 0 when none is. */
    public int session() {
        return session;
    }

    public synchronized String setting(String key) {
        return settings.get(key);
    }

    private synchronized void reset() {
        for (String[] o : OPTIONS) {
            settings.put(o[0], o[1]);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in camera");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void serveCommands(Socket s, boolean commandPort) {
        OutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            if (commandPort) {
                phones.add(out);
            }
            byte[] header = new byte[32];
            while (true) {
                in.readFully(header);
                String len = JsonParser.parseString(new String(header, 0, 31, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("len").getAsString();
                byte[] body = new byte[Integer.parseInt(len)];
                in.readFully(body);
                send(out, answer(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
            }
        } catch (Exception e) {
            // the phone closed the channel
        } finally {
            phones.remove(out);
        }
    }

    private static void send(OutputStream out, JsonObject message) throws IOException {
        byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[32 + body.length];
        byte[] header = String.format("{\"key\":\"j511\",\"len\":\"%08d\"}", body.length).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, 32, body.length);
        synchronized (out) {
            out.write(packet); // header and body in one write
            out.flush();
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    synchronized JsonObject answer(JsonObject request) throws Exception {
        int id = request.get("msg_id").getAsInt();
        String type = text(request, "type");
        String param = text(request, "param");
        JsonObject reply = new JsonObject();
        reply.addProperty("rval", 0);
        reply.addProperty("msg_id", id);
        if (request.has("msg_index")) {
            reply.add("msg_index", request.get("msg_index"));
        }
        int rval = 0;
        switch (id) {
            case 11: // device info
                reply.addProperty("product_ver", MODEL);
                reply.addProperty("fw_ver", FIRMWARE);
                reply.addProperty("SN", SERIAL);
                reply.addProperty("MAC", MAC);
                reply.addProperty("channel", channel);
                break;
            case 257: // start a session
                session = session % 100000 + 1;
                reply.addProperty("param", session);
                break;
            case 258: // end it
                session = 0;
                break;
            case 268435457: // status
                reply.addProperty("free_space", media.getUsableSpace() / 1024);
                break;
            case 2:
                rval = set(type, param);
                break;
            case 3:
                reply.addProperty("type", type);
                reply.add("param", "options".equals(type) ? options() : settings());
                break;
            case 4:
                if ("TF".equals(param)) {
                    delete(media);
                    media.mkdirs();
                    uids.clear();
                } else {
                    rval = REFUSED;
                }
                break;
            case 6: // file count
                int videos = 0;
                for (String t : VIDEO_TYPES) {
                    videos += files(t).size();
                }
                reply.addProperty("video_total", videos);
                reply.addProperty("photo_total", files(PHOTO_TYPE).size());
                break;
            case 1282:
                rval = list(reply, type, request.get("param").getAsInt(), request.get("start_uid").getAsInt());
                break;
            case 1281:
                rval = deleteFiles(param.split("\\|"));
                break;
            case 1538:
                wifiPassword = text(request, "AP_PASSWD");
                break;
            case 769:
                if ("photo".equals(type)) {
                    reply.addProperty("name", snapshot());
                    reply.addProperty("prefix", "/" + PHOTO_TYPE);
                } else {
                    rval = REFUSED;
                }
                break;
            case 261: // the phone's address for the data channel
            case 1:   // Bluetooth bonding status
            case 10007: // probe
                break;
            case 1286: // a file follows on 8787
                upload = request;
                break;
            case 8: // burn the uploaded firmware, once the announced one has arrived on 8787
                boolean arrived;
                for (long end = System.currentTimeMillis() + 10000; !(arrived = firmware != null && upload != null
                        && text(upload, "md5sum").equalsIgnoreCase(firmwareMd5)) && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
                rval = arrived ? 0 : REFUSED;
                break;
            default:
                rval = REFUSED;
        }
        reply.addProperty("rval", rval);
        return reply;
    }

    private int set(String key, String value) {
        if (key.equals(refusing)) {
            return REFUSED;
        } else if (key.equals("datetime")) {
            clock = value;
        } else if (key.equals("default_setting") && value.equals("on")) {
            reset();
        } else if (key.equals("bt_bonding")) {
            return 0;
        } else {
            for (String[] o : OPTIONS) {
                if (o[0].equals(key) && Arrays.asList(o).subList(2, o.length).contains(value)) {
                    settings.put(key, value);
                    return 0;
                }
            }
            return REFUSED;
        }
        return 0;
    }

    private JsonObject options() {
        JsonObject all = new JsonObject();
        for (String[] o : OPTIONS) {
            JsonObject option = new JsonObject();
            JsonArray values = new JsonArray();
            for (int i = 2; i < o.length; i++) {
                values.add(o[i]);
            }
            option.add("options", values);
            option.addProperty("default", o[1]);
            all.add(o[0], option);
        }
        return all;
    }

    private JsonObject settings() {
        JsonObject all = new JsonObject();
        settings.forEach(all::addProperty);
        return all;
    }

    /** The files of a list type, newest first; each gets a uid, in age order, when first seen. */
    private List<File> files(String type) {
        File[] found = new File(media, type).listFiles(f -> f.isFile() && !f.getName().endsWith("AT.JPG"));
        List<File> files = new ArrayList<>(Arrays.asList(found == null ? new File[0] : found));
        files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        for (File f : files) {
            uids.computeIfAbsent(key(f), k -> nextUid++);
        }
        files.sort(Comparator.comparingInt((File f) -> uids.get(key(f))).reversed());
        return files;
    }

    /** A file put anew under the same name is another file. */
    private static String key(File f) {
        return f.getPath() + "@" + f.lastModified();
    }

    private int list(JsonObject reply, String type, int count, int startUid) {
        if (!type.equals(PHOTO_TYPE) && !VIDEO_TYPES.contains(type)) {
            return REFUSED;
        }
        List<File> files = files(type);
        JsonArray list = new JsonArray();
        SimpleDateFormat ts = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        for (File f : files) {
            int uid = uids.get(key(f));
            if ((startUid > 0 && uid >= startUid) || list.size() >= count) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("name", f.getName());
            item.addProperty("size", f.length());
            item.addProperty("ts", ts.format(new Date(f.lastModified())));
            if (!type.equals(PHOTO_TYPE)) {
                item.addProperty("reso", settings.get("video_resolution"));
                item.addProperty("time", seconds(f));
            }
            list.add(item);
        }
        reply.addProperty("total_size", files.size());
        reply.addProperty("prefix", "/" + type);
        reply.add("list", list);
        return 0;
    }

    /** An MP4's length from its movie header (moov/mvhd); 0 for any other file. */
    private static long seconds(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            for (long at = 0, end = in.length(); at + 8 <= end; ) {
                in.seek(at);
                long size = in.readInt() & 0xffffffffL;
                String box = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, StandardCharsets.US_ASCII);
                if (size == 1) {
                    size = in.readLong();
                }
                if (box.equals("moov")) {
                    end = at + size;
                    at = in.getFilePointer();
                } else if (box.equals("mvhd")) {
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipBytes(wide ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale > 0 ? duration / scale : 0;
                } else if (size < 8) {
                    return 0;
                } else {
                    at += size;
                }
            }
        } catch (IOException e) {
            // unreadable: no length
        }
        return 0;
    }

    private int deleteFiles(String[] wanted) {
        List<File> all = files(PHOTO_TYPE);
        for (String type : VIDEO_TYPES) {
            all.addAll(files(type));
        }
        List<File> found = new ArrayList<>();
        for (String uid : wanted) {
            File file = null;
            for (File f : all) {
                if (String.valueOf(uids.get(key(f))).equals(uid)) {
                    file = f;
                }
            }
            if (file == null) {
                return NO_FILE;
            }
            found.add(file);
        }
        for (File f : found) {
            uids.remove(key(f));
            f.delete();
        }
        return 0;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private String snapshot() throws IOException {
        File dir = new File(media, PHOTO_TYPE);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG" + stamp + ".JPG");
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, "IMG" + stamp + "_" + n + ".JPG");
        }
        BufferedImage picture = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                picture.setRGB(x, y, (x * 4) << 16 | (y * 7) << 8 | (int) (System.nanoTime() & 0xff));
            }
        }
        ImageIO.write(picture, "jpg", file);
        return file.getName();
    }

    private void receiveFirmware(Socket s) {
        try (InputStream in = s.getInputStream()) {
            s.setSoTimeout(30000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            byte[] data = bytes.toByteArray();
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02x", b));
            }
            // Kept only when it matches the size and md5 that msg 1286 announced.
            JsonObject announced = upload;
            if (announced != null && announced.get("size").getAsLong() == data.length
                    && text(announced, "md5sum").equalsIgnoreCase(md5.toString())) {
                firmware = data;
                firmwareMd5 = md5.toString();
            }
        } catch (Exception e) {
            // the transfer broke off
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File root = media.getCanonicalFile();
        File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            from = ends[0].isEmpty() ? length - Long.parseLong(ends[1]) : Long.parseLong(ends[0]);
            to = ends[0].isEmpty() || ends[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(ends[1]), length - 1);
            if (from < 0 || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        ex.sendResponseHeaders(status, count > 0 ? count : -1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
                out.write(buf, 0, n);
            }
        }
    }
}
