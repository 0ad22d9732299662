/*
 * Stand-in for the broadcaster's feed and image servers, which can't be had here. It serves the
 * files of a folder on a loopback port: GET /HOST/PATH answers FOLDER/HOST/PATH (the query string,
 * when there is one, is part of PATH), 404 where there is no such file. start() also installs a
 * java.net.URL stream handler factory that turns https://HOST/PATH into
 * http://127.0.0.1:PORT/HOST/PATH, so the app's own HTTP code (JsonFetcher, Picasso) makes real
 * GETs to this server without a change to the app. hide() makes chosen feeds answer 404, as an
 * unreachable server would. It is test and start-up code, not app code.
 */
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class FeedServer {
    /** The folder served by default: stubs/feeds, one sub-folder a host. */
    public static final File FEEDS = new File("stubs/feeds").getAbsoluteFile();
    private static final String PORT_PROPERTY = "feedserver.port";
    private static final String HIDDEN_PROPERTY = "feedserver.hidden";

    private FeedServer() {
    }

    /**
     * Starts the server on FEEDS once a JVM (the URL factory can be set only once) and returns
     * its port; later calls, also from other class loaders, return the same port.
     */
    public static synchronized int start() throws IOException {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            return Integer.parseInt(running);
        }
        int port = serve(FEEDS);
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect(port) : null);
        System.setProperty(PORT_PROPERTY, Integer.toString(port));
        return port;
    }

    /**
     * From now on, answers 404 for every HOST/PATH that starts with one of the given prefixes ("" is
     * all of them); hide() with none serves everything again. Kept in a system property, so it
     * reaches the server whichever class loader started it.
     */
    public static void hide(String... prefixes) {
        if (prefixes.length == 0) {
            System.clearProperty(HIDDEN_PROPERTY);
        } else {
            System.setProperty(HIDDEN_PROPERTY, String.join("\n", prefixes));
        }
    }

    private static boolean hidden(String path) {
        String prefixes = System.getProperty(HIDDEN_PROPERTY);
        if (prefixes != null) {
            for (String prefix : prefixes.split("\n", -1)) {
                if (path.startsWith("/" + prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Serves root on a free loopback port and returns the port. */
    public static int serve(File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            File file = new File(root, path + (query == null ? "" : "?" + query));
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())
                    && !hidden(path);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static final class Redirect extends URLStreamHandler {
        private final int port;

        Redirect(int port) {
            this.port = port;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection(proxy);
        }
    }
}
