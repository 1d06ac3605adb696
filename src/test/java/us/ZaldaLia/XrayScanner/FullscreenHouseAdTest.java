/*
 * Checks the fullscreen house ad at launch, whose data is downloaded over HTTP from a local Python
 * http.server serving stubs/ads. When the advertised app is missing, a dialog shows the downloaded
 * picture and a button that opens its store page, and no ad follows. When the app is installed, or
 * no server answers, an interstitial ad is shown instead. Each test starts its own server and
 * stops it in finally, so a failed assertion does not leave it running.
 */
package us.ZaldaLia.XrayScanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

/** The fullscreen house ad at launch, against the stubs/ads stand-in of ads.example. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenHouseAdTest {

    /** Serves stubs/ads as the README does, once it answers. */
    private static Process serve() throws Exception {
        // Listens on loopback port 80 only. Output and errors go to DISCARD, so a full pipe can
        // never block the child.
        Process server = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
                "--directory", "stubs/ads").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries up to 100 times, 50 ms apart (about five seconds). A refused connection throws
        // IOException and the loop waits again. If the server never answers, it is killed and the
        // test fails.
        for (int k = 0; k < 100; k++) {
            try (Socket answered = new Socket("127.0.0.1", 80)) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        server.destroy();
        throw new IllegalStateException("stubs/ads is not served on port 80");
    }

    /**
     * Launches the app and lets its house ad run: the download, then up to ten seconds for the
     * picture, with garbage collections meanwhile, as a phone has them.
     */
    private static MainActivity launchWithHouseAd() throws Exception {
        MainActivity main = Steps.launch();
        // Runs the queued background work before polling for the outcome.
        Steps.background.runAll();
        // Each round sleeps 100 ms and then advances the looper 100 ms. The loop stops as soon as
        // a dialog or an ad appears, or after 100 rounds.
        for (int k = 0; k < 100 && ShadowDialog.getLatestDialog() == null && Steps.ads().isEmpty(); k++) {
            Thread.sleep(100);
            System.gc();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final idle runs whatever the last round posted, such as showing the dialog.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void houseAppNotInstalledGetsTheDialogWithThePicture() throws Exception {
        Process server = serve();
        try {
            MainActivity main = launchWithHouseAd();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Bitmap picture = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.icon)).getDrawable()).getBitmap();
            // The width is that of the downloaded picture, 240 pixels.
            assertEquals(240, picture.getWidth());
            dialog.findViewById(R.id.getit).performClick();
            // The button opens the store page and dismisses the dialog, and no ad follows it.
            assertEquals("market://details?id=us.RealFun4Free.xray", Steps.opened(main));
            assertFalse(dialog.isShowing());
            assertTrue(Steps.ads().isEmpty());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void installedHouseAppGetsAnAdInstead() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "us.RealFun4Free.xray";
        // Registering the package with the shadow package manager makes the app count as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Process server = serve();
        try {
            launchWithHouseAd();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(Arrays.asList("StartApp interstitial"), Steps.ads());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void withoutTheServerTheLaunchSoonFallsBackToAnAd() throws Exception {
        long start = System.nanoTime();
        launchWithHouseAd();
        // With no server the download fails quickly, so the fallback ad must come within five
        // seconds, well inside the ten-second polling window.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("StartApp interstitial"), Steps.ads());
    }
}
