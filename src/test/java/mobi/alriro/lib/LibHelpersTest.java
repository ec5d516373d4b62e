/*
 * Checks the sharing and system helpers through Robolectric's shadows. Share calls start an intent
 * aimed at the target app that carries the image or video; otherwise they fall back to a store
 * page or a warning toast. Further tests cover the wallpaper setter, a camera bitmap saved behind
 * a file URI, a background text download over HTTP, and a view that ignores touches while locked.
 */
package mobi.alriro.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import it.sephiroth.android.library.imagezoom.ShapeViewTouch;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.alriro.lib.bitmap.output.share.ShareToMail;
import mobi.alriro.lib.bitmap.output.share.ShareToSquarequick;
import mobi.alriro.lib.bitmap.output.wallpaper.WallpaperSetter;
import mobi.alriro.lib.io.CameraTakenUri;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.resource.view.AsyncTextHttpTaskListener;
import mobi.alriro.lib.resource.view.WBAsyncTextHttp;
import mobi.alriro.lib.share.ShareOtherApp;
import mobi.alriro.lib.sysutillib.R;

@RunWith(RobolectricTestRunner.class)
public class LibHelpersTest {
    private Activity act;

    @Before
    public void setUp() {
        // setup() drives the activity to the resumed state, which gives each test a live activity
        // to start intents and show toasts from.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Bitmap red() {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    /**
     * Decodes the file and accepts a 16 px width with a near-pure red centre; the tolerances allow
     * for JPEG compression.
     */
    private static void assertRedJpeg(String path) throws Exception {
        Bitmap b;
        try (FileInputStream in = new FileInputStream(path)) {
            b = BitmapFactory.decodeStream(in);
        }
        assertEquals(16, b.getWidth());
        assertTrue(Color.red(b.getPixel(8, 8)) > 240 && Color.green(b.getPixel(8, 8)) < 16);
    }

    @Test
    public void mailSendsTheSavedJpegOrWarns() throws Exception {
        ShareToMail.shareImage(act, red());
        Intent c = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent i = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("message/rfc822", i.getType());
        // The single stream URI has the app package as its authority and the on-disk path of the
        // saved JPEG as its path, and the JPEG is read straight from that path.
        ArrayList<Uri> uris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals(act.getPackageName(), uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("/VideoCut.jpg"));
        assertRedJpeg(uris.get(0).getPath());

        // A recycled bitmap counts as no image: nothing is started and the no-image warning is
        // shown.
        Bitmap gone = red();
        gone.recycle();
        ShareToMail.shareImage(act, gone);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(act.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void squarequickGetsTheImageWithTheDefaultTag() {
        Uri uri = Uri.parse("file:///sdcard/a.jpg");
        ShareToSquarequick.shareImageFromUri(act, uri);
        // Without squarequick installed, the user is sent to its store page.
        assertEquals("market://details?id=" + OtherAppPackages.squarequick,
                shadowOf(act).getNextStartedActivity().getDataString());

        install(OtherAppPackages.squarequick);
        ShareToSquarequick.shareImageFromUri(act, uri);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(OtherAppPackages.squarequick, i.getPackage());
        assertEquals(uri, i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so that later lookups for pkg
     * succeed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(act.getPackageManager()).installPackage(info);
    }

    @Test
    public void videoGoesToTheNamedAppOrWarns() {
        ShareOtherApp.shareVideoOtherApp(act, OtherAppPackages.whatsappPackage, "", "", "/sdcard/v.mp4");
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(act.getString(R.string.warning_no_app), ShadowToast.getTextOfLatestToast());
        install(OtherAppPackages.whatsappPackage);
        ShareOtherApp.shareVideoOtherApp(act, OtherAppPackages.whatsappPackage, "", "", "/sdcard/v.mp4");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(OtherAppPackages.whatsappPackage, i.getPackage());
        assertEquals("video/*", i.getType());
        assertEquals(Uri.parse("file:///sdcard/v.mp4"), i.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperSetsTheBitmapOrWarns() {
        new WallpaperSetter().setImage(act, red());
        Bitmap set = shadowOf(WallpaperManager.getInstance(act)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.RED, set.getPixel(8, 8));
        new WallpaperSetter().setImage(act, null);
        assertEquals(act.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraBitmapBecomesAFileUri() throws Exception {
        Bitmap shot = red();
        // The camera result's bitmap arrives in the "data" extra; it is saved as a JPEG behind a
        // file URI and then recycled.
        Uri uri = CameraTakenUri.uriFromCamera(new Intent().putExtra("data", shot));
        assertEquals("file", uri.getScheme());
        assertRedJpeg(uri.getPath());
        assertTrue(shot.isRecycled());
    }

    /**
     * Runs the task and returns a two-slot array: slot 0 holds the body on success and slot 1
     * holds "failed" on error, and both stay null if neither arrives within 10 s.
     */
    private String[] fetch(String url) throws Exception {
        String[] got = new String[2];
        WBAsyncTextHttp task = new WBAsyncTextHttp(url);
        task.setListener(new AsyncTextHttpTaskListener() {
            public void onRequestDidFinishLoad(String s) { got[0] = s; }
            public void onRequestDidFailedStatus(Exception e) { got[1] = "failed"; }
        });
        task.execute();
        long deadline = System.currentTimeMillis() + 10000;
        // Idling the main looper lets any callback posted there run; the loop sleeps 20 ms between
        // idles until a slot is filled or the deadline passes.
        while (got[0] == null && got[1] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void asyncTextReadsAServerAndReportsAClosedPort() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t", ex -> {
            byte[] body = "hello\nworld".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // Each line read gets a newline appended, so the two-line body comes back with a
            // trailing newline.
            assertEquals("hello\nworld\n", fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/t")[0]);
        } finally {
            server.stop(0);
        }
        // The first failure comes from a socket that accepts connections but never replies; once
        // that socket is closed, the same port refuses connections and gives the second failure.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        assertEquals("failed", fetch("http://127.0.0.1:" + port + "/t")[1]); // accepted, never answered
        s.close();
        assertEquals("failed", fetch("http://127.0.0.1:" + port + "/t")[1]);
    }

    @Test
    public void lockedShapeViewTouchIgnoresTouches() {
        ShapeViewTouch v = new ShapeViewTouch(act, null);
        // An ACTION_DOWN at (5,5) is consumed by the unlocked view, and after locking, the same
        // event is rejected.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(v.onTouchEvent(down));
        v.setLockTouch(true);
        assertFalse(v.onTouchEvent(down));
    }
}
