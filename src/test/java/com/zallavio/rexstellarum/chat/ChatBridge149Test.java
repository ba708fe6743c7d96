/*
 * Robolectric tests of ChatBridge149's translate, cancel, render, compose and cancelComposer. Each
 * listener call is recorded in calls as "status text", and each test compares that list with the
 * calls it expects. Every test gets a fresh empty model folder through mlkit.models, so the
 * Spanish model starts missing and only English counts as present. Most calls are followed by
 * idle() so that queued main-looper work runs and reports before the assertions.
 */
package com.zallavio.rexstellarum.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatBridge149Test {
    /**
     * Two letter runs split by an emoji, so the message should reach the translator as two
     * separate parts.
     */
    private static final String SPANISH = "hola amigo, ¿cómo estás? 👋 muchas gracias";
    private static final String ENGLISH = "hello my friend, how are you today?";

    /**
     * TemporaryFolder gives each test new, empty paths and deletes them after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> calls = new ArrayList<>();
    /**
     * An empty text still leaves the separating space, which is why the expected entries look like
     * "wifi " or "error ".
     */
    private final ChatBridge149.Listener listener = (status, text) -> calls.add(status + " " + text);
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        // Without this, the stub falls back to a shared folder under java.io.tmpdir, where models
        // downloaded in earlier runs would make the "wifi" and download cases pass or fail by
        // chance.
        System.setProperty("mlkit.models", folder.newFolder().getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("mlkit.models");
    }

    private static void idle() {
        // Runs every task queued on the main looper, including tasks that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void translate(String message, boolean allowMobile) {
        ChatBridge149.translate(activity, "job", message, "en", allowMobile, listener);
        idle();
    }

    /**
     * Marks the active network as Wi-Fi, so a missing model may download even when allowMobile is
     * false.
     */
    private void onWifi() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private AlertDialog compose(String initial) {
        ChatBridge149.compose(activity, initial, "Chat", "Send", "Cancel", listener);
        idle();
        // The cast holds because compose is expected to show an AlertDialog; the tests then press
        // its buttons directly.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void translateKeepsEmojiAndSpacesBetweenTranslatedRuns() {
        onWifi();
        translate(SPANISH, false);
        // The stub Translator puts "[es>en] " before each text it translates, so two prefixes
        // prove the runs were sent separately while the emoji and its spaces were copied
        // unchanged.
        assertEquals(List.of("ok [es>en] hola amigo, ¿cómo estás? 👋 [es>en] muchas gracias"), calls);
    }

    @Test
    public void translateGivesSameForTargetLanguageAndForNoLetters() {
        // English text matches the "en" target, and "12345 !!!" has no letters; both report "same"
        // with the message unchanged.
        translate(ENGLISH, false);
        translate("12345 !!!", false);
        assertEquals(List.of("same " + ENGLISH, "same 12345 !!!"), calls);
    }

    @Test
    public void missingModelsWaitForWifiUnlessMobileIsAllowed() {
        // No Wi-Fi here, so the missing Spanish model gives "wifi" with empty text; the second
        // call allows mobile data, downloads the model and reports "ok".
        translate(SPANISH, false);
        translate(SPANISH, true);
        assertEquals(2, calls.size());
        assertEquals("wifi ", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("ok "));
    }

    @Test
    public void translateReportsErrorWhenModelStoreCannotBeWritten() throws IOException {
        // A plain file now stands where the store folder should be, so creating the model file
        // under it throws and the download task fails.
        System.setProperty("mlkit.models", folder.newFile().getPath());
        translate(SPANISH, true);
        assertEquals(List.of("error "), calls);
    }

    @Test
    public void cancelReportsCancelledOnce() {
        // No idle before cancel, so the job is cancelled before its queued work runs, and exactly
        // one "cancelled" call is expected.
        ChatBridge149.translate(activity, "job", SPANISH, "en", true, listener);
        ChatBridge149.cancel("job");
        idle();
        assertEquals(List.of("cancelled "), calls);
    }

    @Test
    public void cancelIgnoresUnknownIdsAndFindsNewerJobWithReusedId() {
        ChatBridge149.translate(activity, "x", ENGLISH, "en", true, listener);
        ChatBridge149.translate(activity, "x", "bonjour mon ami, comment vas-tu aujourd'hui ?", "en", true,
                (status, text) -> calls.add("newer " + status));
        // An unknown id adds no call to the list.
        ChatBridge149.cancel("unknown");
        // The reused id cancelled the first job before it could report "same".
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The id "x" now belongs to the newer job, so this cancel gives "newer cancelled".
        ChatBridge149.cancel("x");
        idle();
        // Cancelling a job that has already finished adds nothing, so the list still holds two
        // entries.
        ChatBridge149.cancel("x");
        assertEquals(List.of("cancelled ", "newer cancelled"), calls);
    }

    @Test
    public void renderDrawsTextIntoPng() {
        byte[] png = ChatBridge149.render("Hello", 300, 32, 0xff000000, 1);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, bitmap.getWidth());
        boolean drawn = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // A blank transparent bitmap decodes to all-zero pixels, so any nonzero pixel shows
            // that the text was drawn.
            for (int y = 0; y < bitmap.getHeight(); y++) drawn |= bitmap.getPixel(x, y) != 0;
        }
        assertTrue(drawn);
    }

    @Test
    public void renderClampsWidth() {
        byte[] narrow = ChatBridge149.render("Hi", 0, 12, 0xff000000, 0);
        byte[] wide = ChatBridge149.render("Hi", 5000, 12, 0xff000000, 2);
        // A requested width of 0 comes back as 16 and 5000 as 2048, so the width is clamped to the
        // range 16 to 2048.
        assertEquals(16, BitmapFactory.decodeByteArray(narrow, 0, narrow.length).getWidth());
        assertEquals(2048, BitmapFactory.decodeByteArray(wide, 0, wide.length).getWidth());
    }

    @Test
    public void composeSendGivesDraftOnOneLine() {
        compose("line one\nline two").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The newline in the draft comes back as a single space.
        assertEquals(List.of("draft line one line two"), calls);
    }

    @Test
    public void composeCancelButtonGivesCancelled() {
        compose("hi").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("cancelled "), calls);
    }

    @Test
    public void cancelComposerDismissesWithoutCall() {
        AlertDialog dialog = compose("hi");
        // Unlike the Cancel button, cancelComposer closes the dialog without calling the listener.
        ChatBridge149.cancelComposer(activity);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), calls);
    }
}
