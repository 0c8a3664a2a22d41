package com.solneren.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private MockWebServer server;
    private PDMainActivity activity;
    private PDNativeMethods n;

    @Before
    public void startGameAndServer() throws Exception {
        server = new MockWebServer();
        server.start();
        activity = Game.start();
        n = activity.getNativeMethods();
        Game.clearLog();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private static Buffer gzip(String text) throws Exception {
        Buffer zipped = new Buffer();
        try (okio.BufferedSink sink = Okio.buffer(new GzipSink(zipped))) {
            sink.writeUtf8(text);
        }
        return zipped;
    }

    @Test
    public void urlToFileWritesTheBodyIntoTheFilesFolder() throws Exception {
        server.enqueue(new MockResponse().setBody("level data"));
        assertEquals(10, n.JAVA_ServerGetURLToFile(url("/level1"), "level1.dat", 5, 5));
        assertEquals("level data", new String(Files.readAllBytes(new File(activity.getFilesDir(), "level1.dat").toPath())));
        // An error status is an error, and the file keeps what it had.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        assertEquals(-1, n.JAVA_ServerGetURLToFile(url("/level1"), "level1.dat", 5, 5));
        assertEquals("level data", new String(Files.readAllBytes(new File(activity.getFilesDir(), "level1.dat").toPath())));
        assertEquals(-1, n.JAVA_ServerGetURLToFile(url("/level2"), "no/such/folder/level2.dat", 5, 5));
    }

    @Test
    public void urlToBufferCopiesTextAndBinaryBodiesAndReportsProgress() throws Exception {
        byte[] buffer = new byte[8];
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/plain").setBody("abcdefghij"));
        assertEquals(8, n.JAVA_ServerGetURLToBuffer(url("/t"), buffer, 8, 0, 5, 5));
        assertEquals("abcdefgh", new String(buffer));
        int downloaded = 0;
        Matcher m = Pattern.compile("ANDSetDownloaded\\((\\d+)\\)").matcher(Game.log());
        while (m.find()) downloaded += Integer.parseInt(m.group(1));
        assertEquals(10, downloaded);

        buffer = new byte[64];
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/xml")
                .setHeader("Content-Encoding", "gzip").setBody(gzip("<a>zipped</a>")));
        assertEquals(13, n.JAVA_ServerGetURLToBuffer(url("/x"), buffer, 64, 0, 5, 5));
        assertEquals("<a>zipped</a>", new String(buffer, 0, 13));
        assertEquals("gzip", server.takeRequest().getHeader("Accept-Encoding"));

        server.enqueue(new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(new byte[]{1, 2, 3})));
        assertEquals(3, n.JAVA_ServerGetURLToBuffer(url("/b"), buffer, 64, 0, 5, 5));
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setHeader("Content-Encoding", "gzip").setBody(gzip("\u0004\u0005")));
        assertEquals(2, n.JAVA_ServerGetURLToBuffer(url("/bz"), buffer, 64, 0, 5, 5));
        assertArrayEquals(new byte[]{4, 5, 3}, java.util.Arrays.copyOf(buffer, 3));
    }

    @Test
    public void urlToBufferResultCodes() {
        byte[] buffer = new byte[64];
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody("png"));
        assertEquals(-1, n.JAVA_ServerGetURLToBuffer(url("/img"), buffer, 64, 0, 5, 1));
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(-7, n.JAVA_ServerGetURLToBuffer(url("/none"), buffer, 64, 0, 5, 1));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(-1, n.JAVA_ServerGetURLToBuffer(url("/err"), buffer, 64, 0, 5, 1));
        assertEquals(-6, n.JAVA_ServerGetURLToBuffer("not a url", buffer, 64, 0, 5, 1));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        assertEquals(-12, n.JAVA_ServerGetURLToBuffer(url("/slow"), buffer, 64, 0, 5, 1));
    }

    @Test
    public void postMessageSendsJsonOrOctetStreamAndReturnsTheBodyOn200() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", new String(n.JAVA_ServerPostMessage(url("/api"), "{\"a\":1}".getBytes(), 100, 0, 5, 5)));
        RecordedRequest json = server.takeRequest();
        assertEquals("application/json", json.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", json.getBody().readUtf8());

        server.enqueue(new MockResponse().setResponseCode(404));
        assertNull(n.JAVA_ServerPostMessage(url("/api"), new byte[]{9}, 100, 1, 5, 5));
        assertEquals("application/octet-stream", server.takeRequest().getHeader("Content-Type"));
        assertNull(n.JAVA_ServerPostMessage("not a url", new byte[]{9}, 100, 1, 5, 5));
    }

    @Test
    public void quickMessagePostsOnItsOwnThread() throws Exception {
        server.enqueue(new MockResponse().setBody("ok").setBodyDelay(1, TimeUnit.SECONDS));
        long start = System.nanoTime();
        n.JAVA_ServerPostQuickMessage(url("/quick"), new byte[]{7}, 100, 5, 5);
        assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(500));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("application/octet-stream", request.getHeader("Content-Type"));
    }

    @Test
    public void friendPicturesReachTheEngineAsRgba() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404));
        System.setProperty("pdfacebook.graph.url", url("/graph/"));

        n.JAVA_GetFriendPic("1234");
        assertEquals("/graph/1234/picture?type=large", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        for (int i = 0; i < 50 && Game.engine("JNIStoreImageData") == null; i++) Thread.sleep(100);
        assertEquals("48,4,3", Game.engine("JNIStoreImageData"));

        System.clearProperty("pdandroid.JNIStoreImageData");
        n.JAVA_GetFriendPic("5678");
        server.takeRequest(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertNull(Game.engine("JNIStoreImageData"));
    }
}
