package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the stand-ins on loopback, once per JVM: the vendor's download server (serves stubs/vendor on
 * download.vendor.example:80, which stubs/hosts names), every router of stubs/routers, and the UPnP multicast
 * group: a socket on 127.0.0.250:1900 that hands each M-SEARCH to the routers, which answer from their own address.
 * The app sends its M-SEARCH there when the system property upnp.discovery.address says so.
 */
public final class StandIns {
    public static final String UPNP_GROUP = "127.0.0.250";
    private static final File VENDOR_FOLDER = new File("stubs/vendor");
    private static final Map<String, RouterStandIn> routers = new LinkedHashMap<>();
    private static HttpServer vendor;

    private StandIns() {
    }

    /** Starts what is not running yet and gives every router its settings from its file again. */
    public static synchronized void start() throws IOException {
        System.setProperty("upnp.discovery.address", UPNP_GROUP);
        if (vendor == null) {
            vendor = HttpServer.create(new InetSocketAddress("127.0.0.10", 80), 0);
            vendor.createContext("/", exchange -> {
                File file = new File(VENDOR_FOLDER, exchange.getRequestURI().getPath());
                boolean found = file.isFile() && file.getCanonicalPath().startsWith(VENDOR_FOLDER.getCanonicalPath());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found\n".getBytes();
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            vendor.start();
        }
        if (routers.isEmpty()) {
            File[] files = new File("stubs/routers").listFiles((dir, name) -> name.endsWith(".properties"));
            Arrays.sort(files);
            for (File file : files) {
                RouterStandIn router = new RouterStandIn(file);
                router.start();
                routers.put(router.address(), router);
            }
            DatagramSocket group = new DatagramSocket(new InetSocketAddress(UPNP_GROUP, 1900));
            Thread multicast = new Thread(() -> {
                byte[] buffer = new byte[2048];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        group.receive(packet);
                        if (new String(buffer, 0, packet.getLength()).startsWith("M-SEARCH")) {
                            for (RouterStandIn router : routers.values())
                                router.answerSearch((InetSocketAddress) packet.getSocketAddress());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            multicast.setDaemon(true);
            multicast.start();
        }
        for (RouterStandIn router : routers.values())
            router.reset();
    }

    public static RouterStandIn router(String address) {
        return routers.get(address);
    }

    /** Stops the vendor's server, as when it cannot be reached; start() brings it back. */
    public static synchronized void stopVendor() {
        if (vendor != null) {
            vendor.stop(0);
            vendor = null;
        }
    }
}
