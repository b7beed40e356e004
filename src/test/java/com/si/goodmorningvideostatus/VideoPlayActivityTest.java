/*
 * Tests VideoPlayActivity against a local HTTP server started for each test, which returns the
 * fixed VIDEO body for any path except those containing "missing", which get 404. setUp swaps
 * VideoListActivity.arrayVideo for three entries on that server (Sunrise 0, Missing 1, Coffee 2)
 * and roots public storage where movie() looks for saved files. Helpers open the activity with or
 * without storage permission, wait out the download dialog, answer permission requests and unwrap
 * share choosers.
 */
package com.si.goodmorningvideostatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * Only its length matters: 20000 bytes take at least three reads of the download stub's
     * 8192-byte buffer.
     */
    static final byte[] VIDEO = new byte[20000];
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    HttpServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the urls.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The answer depends only on the path, so the Missing entry always gets a 404.
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? VIDEO.length : -1);
            if (found) {
                exchange.getResponseBody().write(VIDEO);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Replaced before each test so the tests need none of the app's resources and start with
        // fresh current flags.
        VideoListActivity.arrayVideo = new ArrayList<>(Arrays.asList(new VideoModel("Sunrise", base + "sunrise.mp4"),
                new VideoModel("Missing", base + "missing.mp4"), new VideoModel("Coffee", base + "coffee.mp4")));
        // Makes public directories such as Movies resolve under the emulated external storage
        // root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the first test's storage root in a static cache; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Permission is granted on the application before the activity is built, so the activity's
     * checks see it from its first lifecycle call.
     */
    VideoPlayActivity open(int position, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    ShadowVideoView player(VideoPlayActivity activity) {
        return shadowOf((BetterVideoPlayer) activity.findViewById(R.id.betterPlayer));
    }

    /**
     * Exactly one entry may carry the flag: for position 2 the three entries must read false,
     * false, true.
     */
    void assertCurrent(int position) {
        for (int i = 0; i < VideoListActivity.arrayVideo.size(); i++) {
            assertEquals(i == position, VideoListActivity.arrayVideo.get(i).isIscurrentclick());
        }
    }

    File movie(String title) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), title + ".mp4");
    }

    void saveSunrise() throws IOException {
        movie("Sunrise").getParentFile().mkdirs();
        Files.write(movie("Sunrise").toPath(), VIDEO);
    }

    void awaitDialogClosed() throws InterruptedException {
        // The download reports through posted main-thread callbacks, so each round sleeps then
        // idles the main looper; 500 rounds of 10 ms allow about five seconds.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    void answerPermission(VideoPlayActivity activity, int result) {
        // Builds the result the framework returns for a permission request, names and results
        // paired by index, and dispatches it under the activity's last request code.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, data);
    }

    Intent sharedIntent(VideoPlayActivity activity) {
        // Each share is wrapped in a chooser titled "Share Video" with the send intent in
        // EXTRA_INTENT; reading the next started activity also consumes it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensAtThePositionAndPlaysIt() {
        VideoPlayActivity activity = open(2, false);
        assertEquals(VideoListActivity.arrayVideo.get(2).getUrl(), player(activity).getVideoURIString());
        assertEquals(ShadowVideoView.START, player(activity).getCurrentVideoState());
        assertCurrent(2);
    }

    @Test
    public void tappingTheStripSwitchesVideo() {
        VideoPlayActivity activity = open(0, false);
        RecyclerView strip = activity.findViewById(R.id.rvcatList);
        // Row 2 of the strip is Coffee, so title, player url and highlight must all follow it.
        strip.getChildAt(2).performClick();
        assertEquals("Coffee", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString().trim());
        assertEquals(VideoListActivity.arrayVideo.get(2).getUrl(), player(activity).getVideoURIString());
        assertCurrent(2);
    }

    @Test
    public void backButtonAndKeyFinishAndPausingPausesThePlayer() {
        VideoPlayActivity activity = open(0, false);
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());

        // A second activity, built without any position extra, is paused to check that pausing
        // reaches the player.
        activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().pause().get();
        assertEquals(ShadowVideoView.PAUSE, player(activity).getCurrentVideoState());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSavesTheVideoOnce() throws Exception {
        VideoPlayActivity activity = open(0, true);
        activity.findViewById(R.id.ivDownload).performClick();
        awaitDialogClosed();
        assertEquals("Download completed!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(VIDEO, Files.readAllBytes(movie("Sunrise").toPath()));

        // The file from the first download is now on disk, so this tap only toasts.
        activity.findViewById(R.id.ivDownload).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageAgainUntilGrantedOrRefusedForGood() throws Exception {
        VideoPlayActivity activity = open(0, false);
        activity.findViewById(R.id.ivDownload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);

        // A denial with no rationale to show does not ask again, so the last request stays the
        // same object.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // Once the rationale flag is set, a denial leads to a fresh request.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Granted on the application first, so the download that follows the granted answer finds
        // the permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        awaitDialogClosed();
        assertEquals("Download completed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadSaysSoAndKeepsNoFile() throws Exception {
        // Position 1 is the Missing entry, so the server answers 404 and no Missing.mp4 may
        // remain.
        VideoPlayActivity activity = open(1, true);
        activity.findViewById(R.id.ivDownload).performClick();
        awaitDialogClosed();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(movie("Missing").exists());
    }

    @Test
    public void shareSendsTheSavedVideoThroughTheProvider() throws Exception {
        VideoPlayActivity activity = open(0, true);
        saveSunrise();
        activity.findViewById(R.id.ivShare).performClick();

        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The video goes out as a content uri under the app's FileProvider authority rather than a
        // file path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.si.goodmorningvideostatus.provider", stream.getAuthority());
        assertEquals("https://play.google.com/store/apps/details?id=com.si.goodmorningvideostatus", send.getStringExtra(Intent.EXTRA_TEXT));
        // No package means any app may take the share; the per-app buttons below set one.
        assertNull(send.getPackage());
    }

    @Test
    public void eachAppButtonLimitsTheShareToItsApp() throws Exception {
        VideoPlayActivity activity = open(0, true);
        saveSunrise();
        int[] buttons = {R.id.ivWhatsapp, R.id.ivInsta, R.id.ivFb};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(packages[i], sharedIntent(activity).getPackage());
        }
    }

    @Test
    public void shareDownloadsAMissingVideoFirst() throws Exception {
        // Coffee is not on disk at the start, so sharing downloads it first and sends once the
        // dialog closes.
        VideoPlayActivity activity = open(2, true);
        activity.findViewById(R.id.ivShare).performClick();
        awaitDialogClosed();
        assertArrayEquals(VIDEO, Files.readAllBytes(movie("Coffee").toPath()));
        assertEquals(Intent.ACTION_SEND, sharedIntent(activity).getAction());
    }
}
