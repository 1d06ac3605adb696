/*
 * Tests the main screen. It checks the three buttons and the full-screen window, and the camera
 * and gallery paths, which open the sticker screen with MainActivity.imgTemp scaled and turned by
 * EXIF. An undecodable photo falls back to the gallery picker. It also checks the rating prompt
 * that comes every other launch until install is pressed, and the ad behind the more button.
 * Photos come from Steps.photo and have a red left half.
 */
package us.ZaldaLia.XrayScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The camera answers RESULT_OK; returns the intent the camera was asked with. */
    private static Intent takePhoto(MainActivity main) {
        // imageView1 starts the camera for a result. Answering RESULT_OK with no data intent means
        // the photo is read from the output file the camera was given.
        main.findViewById(R.id.imageView1).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    /**
     * A pixel counts as red when its red channel is above its blue one, which survives JPEG and
     * scaling noise.
     */
    private static boolean redAt(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return Color.red(pixel) > Color.blue(pixel);
    }

    @Test
    public void launchShowsThreeButtonsFullScreenAndFlipsAskRating() {
        MainActivity first = Steps.launch();
        for (int id : new int[] {R.id.imageView1, R.id.imageView2, R.id.imageView3}) {
            View button = first.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
        assertTrue((first.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // askRating alternates false, true, false over successive launches, so its state outlives
        // each activity.
        assertFalse(first.askRating);
        assertTrue(Steps.launch().askRating);
        assertFalse(Steps.launch().askRating);
    }

    @Test
    public void cameraPhotoOpensTheStickerScreenNoWiderThanTheScreen() throws Exception {
        MainActivity main = Steps.launch();
        Steps.photo("photo.jpg", 900, 500);
        Intent camera = takePhoto(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to a fixed file on /sdcard, which Steps.photo filled beforehand.
        assertEquals(Uri.parse("file:///sdcard/photo.jpg"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        Steps.follow(main, AddStickerActivity.class);
        int screenWidth = main.getWindowManager().getDefaultDisplay().getWidth();
        // The 900x500 photo is scaled to the screen's width and stays landscape. Its top-left
        // corner is still red, so it was not turned.
        assertEquals(screenWidth, MainActivity.imgTemp.getWidth());
        assertTrue(MainActivity.imgTemp.getHeight() < MainActivity.imgTemp.getWidth());
        assertTrue(redAt(MainActivity.imgTemp, 5, 5));
    }

    @Test
    public void exifOrientationTurnsThePhotoAndAnUndecodablePhotoOpensTheGallery() throws Exception {
        MainActivity main = Steps.launch();
        // The photo's left half is red: upright, red lies at the top (6), the bottom (8) or the right (3).
        String[] orientations = {"6", "8", "3"};
        // Each row holds two points as fractions of the shown size: first where red must be, then
        // where it must not be. For 6, (0.5, 0.02) near the top is red and (0.5, 0.98) near the
        // bottom is not. Only 3 keeps the photo landscape.
        float[][] redThenBlue = {{.5f, .02f, .5f, .98f}, {.5f, .98f, .5f, .02f}, {.98f, .5f, .02f, .5f}};
        for (int k = 0; k < orientations.length; k++) {
            // Each round rewrites photo.jpg, stamps a new orientation tag and takes the photo
            // again on the same screen.
            File photo = Steps.photo("photo.jpg", 600, 400);
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientations[k]);
            exif.saveAttributes();
            takePhoto(main);
            Bitmap shown = MainActivity.imgTemp;
            // Using size minus one keeps a fraction like 0.98 times the size inside the bitmap.
            int width = shown.getWidth() - 1, height = shown.getHeight() - 1;
            float[] at = redThenBlue[k];
            assertEquals(orientations[k].equals("3"), width > height);
            assertTrue(redAt(shown, (int) (at[0] * width), (int) (at[1] * height)));
            assertFalse(redAt(shown, (int) (at[2] * width), (int) (at[3] * height)));
        }

        // Text written over the file makes decoding fail.
        try (FileOutputStream out = new FileOutputStream(Steps.photo("photo.jpg", 10, 10))) {
            out.write("not a picture".getBytes());
        }
        takePhoto(main);
        // The gallery picker is the last screen asked for: no sticker screen follows it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        assertEquals(Intent.ACTION_PICK, next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    /** Answers a MediaStore query with the picked file's path in the DATA column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can change the answer between queries; null yields an empty cursor.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The row carries one value, so a query naming more than one column makes
            // MatrixCursor.addRow throw IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(columns);
            if (path != null) cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * The operations the test does not use return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String where, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void galleryPictureOpensTheStickerScreenFromItsMediaStorePath() throws Exception {
        MainActivity main = Steps.launch();
        main.findViewById(R.id.imageView2).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick targets the external image collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // Registers the provider under the media authority, so the picked content URI resolves to
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picture the media store has no row for opens nothing.
        MediaProvider.path = null;
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // With no row, no screen follows.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        MediaProvider.path = Steps.photo("picked.jpg", 200, 150).getPath();
        // The same result now resolves to a real 200x150 file. The sticker screen opens with its
        // left side red and its right side not.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Steps.follow(main, AddStickerActivity.class);
        assertTrue(redAt(MainActivity.imgTemp, 5, 5) && !redAt(MainActivity.imgTemp, MainActivity.imgTemp.getWidth() - 5, 5));
    }

    @Test
    public void ratingPromptOnEveryOtherLaunchUntilInstallIsPressed() {
        // The first launch here sets no prompt. The second has askRating set, so its first button
        // press shows the dialog.
        Steps.launch();
        MainActivity main = Steps.launch();
        main.findViewById(R.id.imageView1).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's imageView1 dismisses it, and the camera still starts.
        prompt.findViewById(R.id.imageView1).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        main.findViewById(R.id.imageView2).performClick();
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // install dismisses the prompt and opens this app's store page.
        prompt.findViewById(R.id.install).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=us.ZaldaLia.XrayScanner", Steps.opened(main));

        // Two more launches set askRating again, yet after install no prompt comes. The latest
        // dialog is still the old one, and the gallery chooser opens at once.
        Steps.launch();
        MainActivity later = Steps.launch();
        assertTrue(later.askRating);
        later.findViewById(R.id.imageView2).performClick();
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(later).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void moreShowsAnAdFromTheFirstNetworkThatHasOne() {
        MainActivity main = Steps.launch();
        // Clearing the log so the ads list shows only what this click brings.
        ShadowLog.clear();
        main.findViewById(R.id.imageView3).performClick();
        assertEquals(java.util.Arrays.asList("StartApp interstitial"), Steps.ads());
    }
}
