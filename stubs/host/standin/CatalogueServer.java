// Stand-in for the store's frame-pack catalogue server (the real one can't be had here).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the store's catalogue server (request_url points here: 127.0.0.1:8765). Each folder
 * in the packs folder is one frame pack, laid out like assets/frame/name (thumb.png, mask.png,
 * source.png, effect.json). It serves
 * GET /pip/catalogue.json: {"pip":[{"name", "source", "thumb", "width", "height"}]}, one per pack;
 * GET /pip/name/thumb.png: the pack's thumb; GET /pip/name.zip: the pack folder zipped, entries
 * under name/, with its Content-Length. While withoutLength is set, answers go chunked, with none.
 * Start it with: java stubs/host/standin/CatalogueServer.java [packs folder]
 */
public final class CatalogueServer {
    public static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT + "/pip/";

    private static HttpServer server;
    public static boolean withoutLength;

    private CatalogueServer() {
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/host/standin/packs"));
        System.out.println("Catalogue at " + BASE + "catalogue.json");
    }

    /** Serves the packs in stubs/host/standin/packs (relative to the project folder). */
    public static void start() throws IOException {
        start(new File("stubs/host/standin/packs"));
    }

    public static synchronized void start(final File packs) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/pip/", exchange -> {
            try {
                serve(exchange, packs);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        withoutLength = false;
    }

    private static void serve(HttpExchange exchange, File packs) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/pip/".length());
        File[] folders = packs.listFiles(File::isDirectory);
        Arrays.sort(folders);
        if (path.equals("catalogue.json")) {
            StringBuilder json = new StringBuilder("{\"pip\":[");
            String separator = "";
            for (File folder : folders) {
                byte[] thumb = Files.readAllBytes(new File(folder, "thumb.png").toPath());
                String name = folder.getName();
                json.append(separator).append("{\"name\":\"").append(name)
                        .append("\",\"source\":\"").append(BASE).append(name).append(".zip")
                        .append("\",\"thumb\":\"").append(BASE).append(name).append("/thumb.png")
                        .append("\",\"width\":").append(pngInt(thumb, 16))
                        .append(",\"height\":").append(pngInt(thumb, 20)).append('}');
                separator = ",";
            }
            send(exchange, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (File folder : folders) {
            if (path.equals(folder.getName() + "/thumb.png")) {
                send(exchange, "image/png", Files.readAllBytes(new File(folder, "thumb.png").toPath()));
                return;
            }
            if (path.equals(folder.getName() + ".zip")) {
                send(exchange, "application/zip", zip(folder));
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
    }

    /** Width (offset 16) or height (offset 20) from a PNG's IHDR chunk. */
    private static int pngInt(byte[] png, int offset) {
        return ((png[offset] & 0xff) << 24) | ((png[offset + 1] & 0xff) << 16)
                | ((png[offset + 2] & 0xff) << 8) | (png[offset + 3] & 0xff);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, withoutLength ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
