/*
 * Drives the sticker screen under Robolectric. The tests open and close the grid, tap a sticker
 * onto the canvas, delete the last sticker, drag and save, and save where writing fails. Each test
 * starts from Steps.stickerScreen() and works through view ids and the public lists mIcons and
 * mImages of StickerCanvasView. Colours are compared channel by channel within a margin, because
 * the stickers are decoded and scaled and the saved picture is a JPEG. Grid order is checked both
 * in the adapter and in the "faces" string of the "swagapp" preferences.
 */
package us.ZaldaLia.XrayScanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddStickerActivityTest {

    /**
     * Returns the stored grid order as JSON text, or the empty string when nothing has been stored
     * yet.
     */
    private static String faces(AddStickerActivity screen) {
        return screen.getSharedPreferences("swagapp", Context.MODE_PRIVATE).getString("faces", "");
    }

    /** Opens the grid and taps the sticker at {@code position}. */
    private static void addSticker(AddStickerActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.y);
        // The grid must be opened through ttt first. Idling the main looper then runs the queued
        // work, so the cell at position exists before performItemClick gets it.
        screen.findViewById(R.id.ttt).performClick();
        shadowOf(getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static int colorOf(Bitmap bitmap) {
        // Judges a whole image by one pixel, its centre.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int stickerColor(int index) {
        // Decodes the sticker resource itself to get the colour a placed sticker should show.
        return colorOf(BitmapFactory.decodeResource(
                RuntimeEnvironment.getApplication().getResources(), AddStickerActivity.tabIcons[index]));
    }

    private static Bitmap thumbnail(AddStickerActivity screen) {
        // The casts need fff to hold a BitmapDrawable; otherwise they throw ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.fff)).getDrawable()).getBitmap();
    }

    /** The sticker at {@code position} of the screen's grid. */
    private static int gridPath(AddStickerActivity screen, int position) {
        return ((StickerGridItem) ((GridView) screen.findViewById(R.id.y)).getAdapter().getItem(position)).getPath();
    }

    /** Whether the canvas, drawn now, frames the sticker placed at {@code place}. */
    private static boolean framed(StickerCanvasView canvas, RectF place) {
        // Renders the view off-screen through the same onDraw, so the white frame shows up in the
        // bitmap. The 3-pixel stroke is centred on the rect's edge, so the pixel at left, two
        // below top, lies on the frame's left side.
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(drawn));
        return drawn.getPixel((int) place.left, (int) place.top + 2) == Color.WHITE;
    }

    /**
     * The margin is under 40 on each of red, green and blue, and alpha is ignored. For example,
     * red 200 against 230 passes, and 200 against 240 fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /**
     * The grid starts hidden. After ttt it lists ten entries whose paths run 0 to 9 in order, and
     * that default order is already stored. Both close (as) and back hide the grid and the close
     * button. Back while the grid is open must not finish the screen.
     */
    @Test
    public void menuShowsTheTenStickersAndCloseOrBackHidesThem() throws Exception {
        AddStickerActivity screen = Steps.stickerScreen();
        GridView grid = screen.findViewById(R.id.y);
        View close = screen.findViewById(R.id.as);
        assertEquals(View.GONE, grid.getVisibility());

        screen.findViewById(R.id.ttt).performClick();
        assertTrue(grid.isShown() && close.isShown());
        assertEquals(10, grid.getAdapter().getCount());
        for (int k = 0; k < 10; k++) {
            assertEquals(k, gridPath(screen, k));
        }
        assertTrue(faces(screen).startsWith("[{\"path\":0},{\"path\":1}"));

        close.performClick();
        assertFalse(grid.isShown() || close.isShown());
        screen.findViewById(R.id.ttt).performClick();
        screen.onBackPressed();
        assertFalse(grid.isShown() || close.isShown() || screen.isFinishing());
    }

    @Test
    public void tappedStickerLandsOnTheCanvasAndComesFirstInTheGrid() throws Exception {
        AddStickerActivity screen = Steps.stickerScreen();
        // One tap adds one drawable and one place, keeping both lists the same length, which
        // onDraw relies on because it indexes mIcons by the index of mImages.
        addSticker(screen, 3);

        StickerCanvasView canvas = screen.findViewById(R.id.q);
        assertEquals(1, canvas.mIcons.size());
        assertEquals(1, canvas.mImages.size());
        assertTrue(near(stickerColor(3), colorOf(((BitmapDrawable) canvas.mIcons.get(0)).getBitmap())));
        // The thumbnail is a 48-pixel-wide copy, checked by colour only.
        assertEquals(48, thumbnail(screen).getWidth());
        assertTrue(near(stickerColor(3), colorOf(thumbnail(screen))));
        // The tapped sticker moves to the front and the others keep their order: 0,1,2,3,4 becomes
        // 3,0,1,2,4.
        assertTrue(faces(screen).startsWith("[{\"path\":3},{\"path\":0},{\"path\":1},{\"path\":2},{\"path\":4}"));
        assertEquals(3, gridPath(screen, 0));
        // The next sticker screen shows the grid in that order.
        AddStickerActivity next = Robolectric.buildActivity(AddStickerActivity.class).setup().get();
        // A screen built from scratch, not through Steps, shows 3 first, so the order comes from
        // preferences and is not reset.
        assertEquals(3, gridPath(next, 0));
    }

    @Test
    public void deleteTakesTheLastStickerOff() throws Exception {
        AddStickerActivity screen = Steps.stickerScreen();
        addSticker(screen, 0);
        addSticker(screen, 5);
        // aaa takes the newest sticker, here 5, out of both lists, and the thumbnail goes back to
        // sticker 0.
        screen.findViewById(R.id.aaa).performClick();

        StickerCanvasView canvas = screen.findViewById(R.id.q);
        assertEquals(1, canvas.mIcons.size());
        assertEquals(1, canvas.mImages.size());
        assertTrue(near(stickerColor(0), colorOf(thumbnail(screen))));
    }

    @Test
    public void saveWritesTheStickeredPhotoWithoutFrameAndOpensResults() throws Exception {
        AddStickerActivity screen = Steps.stickerScreen();
        addSticker(screen, 1);
        StickerCanvasView canvas = screen.findViewById(R.id.q);
        // A copy is needed because offset changes the stored RectF in place; dragged below is that
        // same object.
        RectF placed = new RectF(canvas.mImages.get(0));
        // The down event at the centre selects the sticker by hit test. The move then offsets it
        // by (+40, +30), because the view takes the change from the last event's point. Event
        // times are arbitrary; the last argument is the meta state.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, placed.centerX(), placed.centerY(), 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, placed.centerX() + 40, placed.centerY() + 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, placed.centerX() + 40, placed.centerY() + 30, 0));
        RectF dragged = canvas.mImages.get(0);
        assertEquals(placed.centerX() + 40, dragged.centerX(), 0.01);

        // While editing, the current sticker has a frame.
        assertTrue(framed(canvas, dragged));

        // t saves the picture and starts the results screen with the file in the path extra. The
        // file sits in the XrayScanner folder of external storage, with a name made only of digits
        // and then .jpg.
        screen.findViewById(R.id.t).performClick();
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinalResultsActivity.class.getName(), results.getComponent().getClassName());
        File saved = new File(results.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "XrayScanner"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The sticker's colour is now at its dragged centre. At the frame's corner the photo must
        // show, red or blue depending on where the corner falls. Twenty pixels left of the old
        // place is red photo, with no sticker left behind.
        assertTrue(near(stickerColor(1), picture.getPixel((int) dragged.centerX(), (int) dragged.centerY())));
        int photoAtCorner = picture.getPixel((int) dragged.left, (int) dragged.top + 2);
        assertTrue(near(Color.BLUE, photoAtCorner) || near(Color.RED, photoAtCorner));
        assertTrue(near(Color.RED, picture.getPixel((int) placed.left - 20, (int) placed.centerY())));
        assertTrue(screen.isFinishing());

        // A new sticker screen marks the current sticker again.
        AddStickerActivity next = Robolectric.buildActivity(AddStickerActivity.class).setup().get();
        addSticker(next, 0);
        StickerCanvasView nextCanvas = next.findViewById(R.id.q);
        // deleteflag is static, so saving leaves it set; the frame here shows it was cleared for
        // the new canvas.
        assertTrue(framed(nextCanvas, nextCanvas.mImages.get(0)));
    }

    @Test
    public void saveThatCannotWriteSaysSoAndStays() throws Exception {
        AddStickerActivity screen = Steps.stickerScreen();
        // A plain file named XrayScanner, where the folder belongs, makes the save fail: a Not
        // saved toast, and the screen stays open. Once the file is deleted the next click
        // succeeds, so the failure leaves nothing behind that blocks a retry.
        File blocker = new File(Environment.getExternalStorageDirectory(), "XrayScanner");
        assertTrue(blocker.createNewFile());
        screen.findViewById(R.id.t).performClick();
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        blocker.delete();
        screen.findViewById(R.id.t).performClick();
        assertTrue(screen.isFinishing());
    }
}
