/*
 * Tests the results screen that receives a saved picture's path. It previews the picture, saves it
 * with a media-scanner broadcast, a toast and an ad, and shares it through a chooser. It also goes
 * home, and on back deletes the picture unless it was saved first. Pictures come from Steps.photo,
 * and each screen gets the path extra as the sticker screen sends it.
 */
package us.ZaldaLia.XrayScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinalResultsActivityTest {

    /** The results screen as the sticker screen opens it, with the picture's path. */
    private static FinalResultsActivity open(File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalResultsActivity.class);
        // Concatenating with "" turns the File into its path string, the type the path extra
        // holds.
        return Robolectric.buildActivity(FinalResultsActivity.class, intent.putExtra("path", "" + picture)).setup().get();
    }

    @Test
    public void showsThePictureThenSavesSharesAndGoesHome() throws Exception {
        File picture = Steps.photo("result.jpg", 120, 80);
        FinalResultsActivity results = open(picture);
        ImageView preview = results.findViewById(R.id.rrr);
        assertEquals(120, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // Clearing the log first so the ads check covers only this click.
        ShadowLog.clear();
        results.findViewById(R.id.oo).performClick();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one checked, since earlier ones may come from setup.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(picture), scan.getData());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("StartApp interstitial"), Steps.ads());

        results.findViewById(R.id.se).performClick();
        // Share starts a chooser. The send intent is the chooser's wrapped EXTRA_INTENT, carrying
        // the file URI and the store link as text.
        Intent send = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("http://play.google.com/store/apps/details?id=us.ZaldaLia.XrayScanner",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Home starts MainActivity and finishes the results screen.
        results.findViewById(R.id.bac).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        assertTrue(results.isFinishing());
    }

    @Test
    public void backDeletesThePictureUnlessItWasSaved() throws Exception {
        // Saving before back keeps the file. Sharing alone does not count as saving, so back then
        // deletes the file and finishes the screen.
        File kept = Steps.photo("kept.jpg", 40, 40);
        FinalResultsActivity saved = open(kept);
        saved.findViewById(R.id.oo).performClick();
        saved.onBackPressed();
        assertTrue(kept.exists());

        File dropped = Steps.photo("dropped.jpg", 40, 40);
        FinalResultsActivity unsaved = open(dropped);
        unsaved.findViewById(R.id.se).performClick();
        unsaved.onBackPressed();
        assertFalse(dropped.exists());
        assertTrue(unsaved.isFinishing());
    }

    @Test
    public void withoutAPathTheScreenCloses() {
        // With no path extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(FinalResultsActivity.class).setup().get().isFinishing());
    }
}
