/*
 * Serves HTTP, and also HTTPS when https_port is set, on the address from its properties file,
 * building every answer from the loaded settings while holding the object's lock. A login with
 * matching id and pw returns a random hex session id. upgrade.cgi and iux_pkg.cgi accept a POST
 * only when that id comes back in the efm_session_id cookie, or Basic credentials match (or id is
 * empty), and the body's first line is "alias version". For auth 3 or 4, login also needs the file
 * name and code from the latest captcha request, and both are cleared after any attempt with the
 * right account. An accepted upgrade sets version, then stops the plain server for restart_ms
 * before start() binds it again. reset() reloads the settings and drops all sessions and the
 * captcha.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a router on this machine's loopback (one per address, settings in stubs/routers/*.properties).
 * It answers UPnP discovery and the pages the app reads, checks its account, captcha and session ids,
 * takes a firmware file (then restarts: it stops answering for restart_ms) and the management package.
 * With https_port it answers the same over TLS there too, with a self-signed certificate as routers have.
 * Every answer is made from its settings, which the tests may change.
 */
public class RouterStandIn {
    public final Properties settings = new Properties();
    final File file;
    private HttpServer server;
    private HttpsServer https;
    private DatagramSocket udp;
    private final Random random = new Random();
    private final Set<String> sessions = new HashSet<>();
    private String captchaFile, captchaCode;

    RouterStandIn(File file) throws IOException {
        this.file = file;
        reset();
    }

    /** Reloads the settings from its file. */
    void reset() throws IOException {
        settings.clear();
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        sessions.clear();
        captchaFile = captchaCode = null;
    }

    public String get(String key) {
        return settings.getProperty(key, "");
    }

    public void set(String key, String value) {
        settings.setProperty(key, value);
    }

    /** The code drawn in the last captcha image, as a user reads it. */
    public String captchaCode() {
        return captchaCode;
    }

    String address() {
        return get("address");
    }

    synchronized void start() throws IOException {
        if (udp == null)
            udp = new DatagramSocket(new InetSocketAddress(address(), 1900));
        if (https == null && !get("https_port").isEmpty()) {
            https = HttpsServer.create(new InetSocketAddress(address(), Integer.parseInt(get("https_port"))), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            https.createContext("/", this::handle);
            https.start();
        }
        server = HttpServer.create(new InetSocketAddress(address(), Integer.parseInt(get("port"))), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A TLS context whose key and self-signed certificate keytool makes once, into target/. */
    private static SSLContext selfSigned() throws IOException {
        File store = new File("target/router-stand-in.p12");
        char[] password = "stand-in".toCharArray();
        try {
            if (!store.exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                        "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "router", "-keyalg", "RSA",
                        "-dname", "CN=router", "-validity", "3650").inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    synchronized boolean running() {
        return server != null;
    }

    /** Answers an M-SEARCH that reached the network's multicast group stand-in. */
    void answerSearch(InetSocketAddress from) throws IOException {
        if (!"on".equals(get("upnp")) || !running())
            return;
        String answer = "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=120\r\n"
                + "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n"
                + "USN: uuid:" + get("mac") + "::urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n"
                + "LOCATION: " + url() + "upnp/desc.xml\r\n\r\n";
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(data, data.length, from));
    }

    private String url() {
        return "http://" + address() + ":" + get("port") + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "text/plain";
        byte[] answer;
        synchronized (this) {
            switch (path) {
                case "/upnp/desc.xml":
                    type = "text/xml";
                    answer = text("<?xml version=\"1.0\"?>\n<root><device>"
                            + "<deviceType>urn:schemas-upnp-org:device:InternetGatewayDevice:1</deviceType>"
                            + "<friendlyName>" + get("name") + "</friendlyName>"
                            + "<modelDescription>" + get("description") + "</modelDescription>"
                            + "<modelName>" + get("model") + "</modelName>"
                            + "<presentationURL>" + url() + "</presentationURL>"
                            + "</device></root>\n");
                    break;
                case "/login/hostinfo.cgi":
                    answer = hostinfo(query.getOrDefault("act", ""));
                    break;
                case "/login/hostinfo2.cgi":
                    answer = text("product_name=" + get("model") + "\niux_package_installed=" + get("package_installed") + "\n");
                    break;
                case "/checkup":
                    answer = text(get("alias") + "\n");
                    break;
                case "/version":
                    answer = text(get("version") + "\n");
                    break;
                case "/login/login.cgi":
                    answer = login(query);
                    if (answer == null) {
                        status = 401;
                        answer = text("login failed\n");
                    }
                    break;
                case "/login/upgrade.cgi":
                case "/login/iux_pkg.cgi":
                    status = takeFile(path.equals("/login/upgrade.cgi"), exchange, body);
                    answer = text(status == 200 ? "ok\n" : "refused\n");
                    break;
                default:
                    if (captchaFile != null && path.equals("/captcha/" + captchaFile + ".gif")) {
                        type = "image/gif";
                        answer = captchaImage();
                    } else {
                        status = 404;
                        answer = text("not found\n");
                    }
                    break;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        if (path.equals("/login/upgrade.cgi") && status == 200)
            restart();
    }

    private byte[] hostinfo(String act) throws IOException {
        switch (act) {
            case "auth":
                return text(get("auth") + "\n");
            case "captcha":
                captchaFile = "c" + Math.abs(random.nextLong());
                captchaCode = String.valueOf(10000 + random.nextInt(90000));
                return text(captchaFile + "\n");
            case "apcpsearch":
                StringBuilder lines = new StringBuilder();
                for (String address : get("search").split(",")) {
                    RouterStandIn router = StandIns.router(address.trim());
                    if (router != null) {
                        lines.append(router.get("model")).append(',').append(router.get("name")).append(',')
                                .append(router.address()).append(':').append(router.get("port")).append(',')
                                .append(router.get("mac")).append(',')
                                .append("IUX".equals(router.get("description")) ? "iux" : "").append('\n');
                    }
                }
                return text(lines.toString());
            default:
                return text("\n");
        }
    }

    /** Session sign-in: the account, and for the captcha kinds the code of the image it made. */
    private byte[] login(Map<String, String> query) {
        int auth = Integer.parseInt(get("auth"));
        if (!get("id").equals(query.get("username")) || !get("pw").equals(query.get("passwd")))
            return null;
        if (auth == 3 || auth == 4) {
            boolean right = captchaFile != null && captchaFile.equals(query.get("captcha_file"))
                    && captchaCode.equals(query.get("captcha_code"));
            captchaFile = captchaCode = null;
            if (!right)
                return null;
        }
        String session = Long.toHexString(random.nextLong());
        sessions.add(session);
        return text(session + "\n");
    }

    private boolean authorized(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("efm_session_id="))
            return sessions.contains(cookie.substring("efm_session_id=".length()));
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        if (get("id").isEmpty())
            return true;
        String account = basic == null ? "" : new String(Base64.getDecoder().decode(basic.replace("Basic ", "")), StandardCharsets.UTF_8);
        return account.equals(get("id") + ":" + get("pw"));
    }

    /** A firmware file or a package: its first line names the alias and the version it is for. */
    private int takeFile(boolean firmware, HttpExchange exchange, byte[] body) {
        if (!"POST".equals(exchange.getRequestMethod()))
            return 405;
        if (!authorized(exchange))
            return 401;
        String[] head = new String(body, StandardCharsets.UTF_8).split("\n", 2)[0].trim().split(" ");
        if (head.length != 2 || !head[0].equals(get("alias")))
            return 400;
        if (firmware) {
            set("version", head[1]);
        } else {
            if (!head[1].equals(get("version")))
                return 400;
            set("package_installed", "1");
        }
        return 200;
    }

    /** Stops answering for restart_ms, as a router that writes its firmware and boots again. */
    private void restart() {
        new Thread(() -> {
            try {
                synchronized (this) {
                    server.stop(0);
                    server = null;
                }
                Thread.sleep(Long.parseLong(get("restart_ms")));
                start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    // seven-segment digits (bits a..g), drawn without fonts
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private static final int[][] BARS = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};

    private byte[] captchaImage() throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        for (int i = 0; i < captchaCode.length(); i++) {
            int bits = SEGMENTS[captchaCode.charAt(i) - '0'];
            for (int bar = 0; bar < 7; bar++) {
                if ((bits >> bar & 1) != 0)
                    g.fillRect(10 + i * 20 + BARS[bar][0], 9 + BARS[bar][1], BARS[bar][2], BARS[bar][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
