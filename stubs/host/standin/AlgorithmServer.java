// Stand-in for the Algorithmia service behind the paint lab's DeepFilter (not rebuilt here).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Algorithmia API behind the paint lab's remote filter (the service and its deep
 * style transfer are not rebuilt); the system property ALGORITHMIA_API=http://127.0.0.1:8766
 * points the client here. It keeps its data in memory and answers the client's three calls:
 * PUT /v1/data/path: stores the body under the path (the path comes url-encoded as one segment);
 * POST /v1/algo/deeplearning/DeepFilter/0.6.0 with {"images": [data://...], "savePaths":
 * [data://...], "filterName": ...}: stores at savePaths[0] a copy of images[0] with its colours
 * inverted, and answers {"result": {"savePaths": [...]}, "metadata": {"content_type": "json",
 * "duration": seconds}};
 * GET /v1/data/path: what is stored there, else 404.
 * While failing names a method (PUT, POST or GET), its requests get a 500 error instead.
 * Start it with: java stubs/host/standin/AlgorithmServer.java
 */
public final class AlgorithmServer {
    public static final int PORT = 8766;
    private static final String DATA = "/v1/data/";
    private static final String DEEP_FILTER = "/v1/algo/deeplearning/DeepFilter/0.6.0";

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static HttpServer server;
    public static String failing;

    private AlgorithmServer() {
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Algorithm API at http://127.0.0.1:" + PORT);
    }

    public static synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/v1/", exchange -> {
            try {
                serve(exchange);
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
        files.clear();
        failing = null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String name = path.startsWith(DATA) ? URLDecoder.decode(path.substring(DATA.length()), "UTF-8") : null;
        if (method.equals(failing)) {
            send(exchange, 500, "{\"error\":{\"message\":\"failing\"}}");
        } else if (name != null && method.equals("PUT")) {
            files.put(name, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, "{\"result\":\"data://" + name + "\"}");
        } else if (name != null && method.equals("GET")) {
            byte[] body = files.get(name);
            if (body == null) {
                send(exchange, 404, "{\"error\":{\"message\":\"file does not exist\"}}");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else if (path.equals(DEEP_FILTER) && method.equals("POST")) {
            long start = System.nanoTime();
            String input = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String image = first(input, "images");
            String save = first(input, "savePaths");
            byte[] source = image == null ? null : files.get(image.replaceFirst("^data://", ""));
            BufferedImage picture = source == null ? null : ImageIO.read(new ByteArrayInputStream(source));
            if (picture == null || save == null) {
                send(exchange, 400, "{\"error\":{\"message\":\"no readable image at " + image + "\"}}");
                return;
            }
            BufferedImage inverted = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    inverted.setRGB(x, y, picture.getRGB(x, y) ^ 0xFFFFFF);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(inverted, save.endsWith(".png") ? "png" : "jpg", bytes);
            files.put(save.replaceFirst("^data://", ""), bytes.toByteArray());
            send(exchange, 200, "{\"result\":{\"savePaths\":[\"" + save + "\"]},\"metadata\":{\"content_type\":\"json\",\"duration\":"
                    + (System.nanoTime() - start) / 1e9 + "}}");
        } else {
            send(exchange, 404, "{\"error\":{\"message\":\"not found\"}}");
        }
    }

    /** The first string of the JSON array under key, e.g. images[0]. */
    private static String first(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
