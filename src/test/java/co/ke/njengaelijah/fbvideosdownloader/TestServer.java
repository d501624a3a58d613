package co.ke.njengaelijah.fbvideosdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.App.DBStorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Serves on 127.0.0.1 a page whose og:video:url names the video, a page without it, and the video
 * itself, honouring Range. While gate is closed the video stops after its first half.
 */
public class TestServer implements AutoCloseable {
    public final byte[] video = new byte[1_500_000];
    public volatile CountDownLatch gate = new CountDownLatch(0);
    public volatile String range;
    private final HttpServer server;

    public TestServer() throws IOException {
        new Random(7).nextBytes(video);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        page("/page", "<meta property=\"og:video:url\" content=\"" + url("/https/video.mp4")
                + "\" /><meta property=\"og:title\" content=\"Clip\" />");
        page("/plain", "<title>Clip</title>");
        server.createContext("/https/video.mp4", this::sendVideo);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves a page with the given line in its head. */
    public void page(String path, String head) {
        byte[] body = ("<html><head>\n" + head + "\n</head></html>").getBytes();
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private void sendVideo(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Range");
        int from = header == null ? 0 : Integer.parseInt(header.replaceAll("\\D", ""));
        if (header != null) {
            range = header;
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, video.length - from);
        OutputStream out = exchange.getResponseBody();
        try {
            int half = video.length / 2;
            if (from < half) {
                out.write(video, from, half - from);
                out.flush();
                gate.await();
                from = half;
            }
            out.write(video, from, video.length - from);
        } catch (IOException | InterruptedException e) {
            // the client stopped reading
        }
        exchange.close();
    }

    @Override
    public void close() {
        gate.countDown();
        server.stop(0);
    }

    /** Runs the main looper, as the phone would, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Drops what the app keeps in static fields, which outlive a test's application. */
    public static void resetStatics() throws ReflectiveOperationException {
        clear(DBStorage.class.getDeclaredField("appVideos"));
        clear(App.class.getDeclaredField("appSP"));
        // FileProvider keeps the roots of the first test's external storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Field field) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, null);
    }
}
