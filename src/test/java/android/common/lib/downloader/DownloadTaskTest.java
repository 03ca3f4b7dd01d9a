/*
 * Runs DownloadTask synchronously on the test thread against an in-process HTTP server on the
 * loopback address, and records every listener callback in order in events. The server counts
 * requests in hits and serves a 10000-byte body of sevens: with a length, without one (chunked),
 * or a 404 for paths under /missing. Each test then checks the file on disk, the callback sequence
 * and whether the server was asked at all.
 */
package android.common.lib.downloader;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DownloadTask against a loopback file server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * The server handler runs on the server's own thread, so the count is atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final byte[] payload = new byte[10000];
    private final List<String> events = new ArrayList<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onStart(DownloadInfo downloadInfo) {
            events.add("start");
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo, int progress) {
            events.add(String.valueOf(progress));
        }

        @Override
        public void onStop(DownloadInfo downloadInfo) {
            events.add("stop");
        }

        @Override
        public void onError(DownloadInfo downloadInfo) {
            events.add("error");
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
            events.add("success");
        }
    };

    @Before
    public void startServer() throws Exception {
        // A body of sevens cannot match a zero-filled or truncated file by chance.
        Arrays.fill(payload, (byte) 7);
        // Port 0 lets the system choose a free port, which run reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            int status = path.startsWith("/missing") ? 404 : 200;
            // "/chunked" leaves out Content-Length.
            long length = status == 404 ? -1 : path.startsWith("/chunked") ? 0 : payload.length;
            // For sendResponseHeaders, -1 means no body, 0 means chunked with no Content-Length,
            // and a positive value is the exact length.
            exchange.sendResponseHeaders(status, length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) {
                    out.write(payload);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadInfo run(String name, String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        DownloadInfo info = DownloadManager.getInstance().generatorDownloadInfo(url, path);
        // Calling run directly executes the whole download on this thread, so every callback has
        // happened before the assertions.
        new DownloadTask(info, listener).run();
        return info;
    }

    @Test
    public void aCompleteBodyLandsAtThePathIntoNewFolders() throws Exception {
        File target = new File(folder.getRoot(), "a/b/voice.amr");
        run("voice.amr", target.getPath());

        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
        // No file with a .bak suffix may be left beside the finished one.
        assertFalse(new File(target.getPath() + ".bak").exists());
        // The last two events must be progress 100 followed by success.
        assertEquals("100", events.get(events.size() - 2));
        assertEquals("success", events.get(events.size() - 1));
    }

    @Test
    public void aBodyOfUnknownLengthLandsWhenReadToItsEnd() throws Exception {
        File target = new File(folder.getRoot(), "voice.amr");
        run("chunked/voice.amr", target.getPath());

        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
        assertEquals("success", events.get(events.size() - 1));
    }

    @Test
    public void anExistingFileIsDoneWithoutAsking() throws Exception {
        File target = folder.newFile("voice.amr");
        run("voice.amr", target.getPath());

        assertEquals(Arrays.asList("success"), events);
        // A target that already exists is reported as success without any request reaching the
        // server.
        assertEquals(0, hits.get());
    }

    @Test
    public void aTaskStoppedWhileQueuedFetchesNothing() {
        File target = new File(folder.getRoot(), "voice.amr");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice.amr";
        DownloadTask task = new DownloadTask(DownloadManager.getInstance().generatorDownloadInfo(url, target.getPath()), listener);
        task.stopDownLoad(); // stopped before the single download thread picks it up
        task.run();

        assertEquals(Arrays.asList("stop"), events);
        assertFalse(target.exists());
        assertEquals(0, hits.get());
    }

    @Test
    public void aMissingFileIsAnError() {
        File target = new File(folder.getRoot(), "voice.amr");
        run("missing/voice.amr", target.getPath());

        assertEquals(Arrays.asList("error"), events);
        assertFalse(target.exists());
        // At least one request must arrive, while the count allows for more than one attempt.
        assertTrue(hits.get() > 0);
    }
}
