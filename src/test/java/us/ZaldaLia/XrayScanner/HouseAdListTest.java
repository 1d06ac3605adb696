/*
 * Runs the same back checks on the main screen and on the sticker screen. With nothing installed,
 * the list has six rows: a row opens its app's store page, imageView2 opens the publisher search,
 * and imageView1 closes the list and finishes the screen. With four of the six installed, back
 * opens no list; it shows a back ad and finishes.
 */
package us.ZaldaLia.XrayScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Back shows the maker's apps that are not installed, on the main and the sticker screen. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdListTest {

    private static void backShowsTheListWhoseRowsAllAppsAndCloseWork(Activity screen) {
        screen.onBackPressed();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        ListView rows = list.findViewById(R.id.list);
        // All six appear when none is installed. Row 4 is checked by its title, its subtitle and
        // the store link it opens.
        assertEquals(6, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(4, null, rows);
        assertEquals("Nude scanner", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Check what people have under their clothes!", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        row.performClick();
        assertEquals("market://details?id=us.ZaldaLia.BodyScanner", Steps.opened(screen));
        // Back from the store opens the list again, each app once.
        screen.onBackPressed();
        // The new list has all six rows again, so visiting a store page removes no app from it.
        list = ShadowDialog.getLatestDialog();
        assertEquals(6, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        // The search button leaves the screen running; only the close button finishes it.
        list.findViewById(R.id.imageView2).performClick();
        assertEquals("market://search?q=pub:WeAps", Steps.opened(screen));
        assertFalse(screen.isFinishing());
        list.findViewById(R.id.imageView1).performClick();
        assertFalse(list.isShowing());
        assertTrue(screen.isFinishing());
    }

    /** With four of the six installed, back goes to StartApp and then finishes, with no list. */
    private static void backWithFewerThanThreeToShowFinishes(Activity screen) {
        // Marks housePackages 0 to 3 as installed, leaving two.
        for (int k = 0; k < 4; k++) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = MainActivity.housePackages[k];
            shadowOf(screen.getPackageManager()).installPackage(installed);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowLog.clear();
        screen.onBackPressed();
        // The latest dialog is still the earlier one, so back built no new list.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(java.util.Arrays.asList("StartApp back ad"), Steps.ads());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onTheMainScreen() {
        // Order matters. The first check runs before any package is installed, and the second
        // installs four on its own fresh screen.
        backShowsTheListWhoseRowsAllAppsAndCloseWork(Steps.launch());
        backWithFewerThanThreeToShowFinishes(Steps.launch());
    }

    @Test
    public void onTheStickerScreen() throws Exception {
        backShowsTheListWhoseRowsAllAppsAndCloseWork(Steps.stickerScreen());
        backWithFewerThanThreeToShowFinishes(Robolectric.buildActivity(AddStickerActivity.class).setup().get());
    }
}
