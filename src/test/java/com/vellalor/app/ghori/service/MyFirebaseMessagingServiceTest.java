/*
 * Tests MyFirebaseMessagingService by starting it with a MESSAGING_EVENT intent whose extras
 * become the message data, then reading the posted notification from Robolectric's
 * NotificationManager shadow. A local HTTP server on a free port serves PNGs whose size is set in
 * the request path. Because each image's size is known, the tests can tell which downloaded image
 * became the large icon or the big picture. Native graphics mode lets those bitmaps be really
 * encoded and decoded.
 */
package com.vellalor.app.ghori.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.vellalor.app.ghori.MainActivity;
import com.vellalor.app.ghori.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {
    private final NotificationManager manager =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    private HttpServer server;
    private String images;

    /** Serves /WxH as a PNG image of that size. */
    @Before
    public void serveImages() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base address is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path "/5x3" becomes "5x3" and then ["5", "3"], so the reply is a 5-by-3 image; a
            // path without an "x" fails in parseInt or on the missing index.
            String[] size = exchange.getRequestURI().getPath().substring(1).split("x");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank bitmap is compressed to PNG in memory first, so its length is known when the
            // response headers are sent.
            Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        images = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Delivers one data message through the push host and waits for its notification. */
    private Notification post(String... data) throws InterruptedException {
        // Old notifications are cleared, so get(0) below is the one this message posts.
        manager.cancelAll();
        // The "from" extra names the sender and is kept out of the data. The varargs pairs are key
        // then value, so an odd count throws on the missing value.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // The message is handled on a separate thread, so startCommand returns before any
        // notification exists.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Waits at most about ten seconds (1000 polls of 10 ms). If nothing is posted, get(0)
        // throws.
        for (int i = 0; i < 1000 && shadowOf(manager).getAllNotifications().isEmpty(); i++) Thread.sleep(10);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void postsTitleTextImageButtonAndLink() throws InterruptedException {
        Notification n = post("title", "Sale", "text", "Half price", "image", images + "5x3",
                "buttontext", "Get it", "link", "https://example.com/sale");

        // Exactly one notification is posted, and it carries the title, the text, the shop small
        // icon, the 5-by-3 image as large icon, the button and the big-text style.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_shop, n.getSmallIcon().getResId());
        assertEquals(5, n.getLargeIcon().getBitmap().getWidth());
        assertEquals(3, n.getLargeIcon().getBitmap().getHeight());
        assertEquals("Get it", n.actions[0].title);
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        // With a link, tapping the notification opens that address with ACTION_VIEW.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/sale", tap.getDataString());
    }

    @Test
    public void bigImageGivesTheBigPictureStyle() throws InterruptedException {
        // A bigimage entry switches the style to big picture, showing the 7-by-4 image.
        Notification n = post("title", "Sale", "text", "Half price", "bigimage", images + "7x4");

        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        assertEquals(7, picture.getWidth());
        assertEquals(4, picture.getHeight());
    }

    @Test
    public void noLinkOrAnEmptyOneOpensTheApp() throws InterruptedException {
        // Both a missing link and an empty one must make the tap open MainActivity.
        for (String[] data : new String[][] {{"title", "Hi"}, {"title", "Hi", "link", ""}}) {
            Intent tap = shadowOf(post(data).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        }
    }

    @Test
    public void postsWithoutTheImageWhenItsAddressFails() throws InterruptedException, IOException {
        int closedPort;
        // The socket takes a free loopback port and is closed at once, so the image request to
        // that port fails.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Notification n = post("title", "Sale", "image", "http://127.0.0.1:" + closedPort + "/5x3");

        // The notification is still posted with its title, but has no large icon.
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.getLargeIcon());
    }
}
