package us.ZaldaLia.XrayScanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The steps the tests take through the app: launching it, photos on external storage, ads seen. */
final class Steps {
    /** The launch's fullscreen house-ad download, queued until a test runs it. */
    static PausedExecutorService background;

    /** Starts the main screen; its fullscreen house-ad download waits in {@link #background}. */
    static MainActivity launch() {
        // A fresh executor per launch, so nothing queued by an earlier launch is run with this
        // one's. Both lines must come before setup(), because the download is queued during setup.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper work that setup posted, so the screen has finished starting when it
        // is returned.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Starts the screen that {@code from} asked for, with the intent it asked with. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // This takes the intent off the queue, so a second call sees the next one. If nothing was
        // started it returns null, and the next line fails with a NullPointerException instead of
        // a failed assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** A JPEG on external storage, its left half red and its right half blue. */
    static File photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // Splitting at width / 2f gives a fractional edge for odd widths, for example 100.5 for
        // 201. JPEG is lossy, so pixels near the edge are not exactly red or blue.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        // An existing file with this name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The sticker screen with a picked photo, reached as the main screen's gallery button reaches it. */
    static AddStickerActivity stickerScreen() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.imageView2).performClick();
        // receiveResult finds the request by this same intent, so the result must be sent back
        // with it.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picked = Uri.fromFile(photo("picked.jpg", 200, 150));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        return follow(main, AddStickerActivity.class);
    }

    /** The ad networks asked to show an ad since the last {@link ShadowLog#clear()}, in order. */
    static List<String> ads() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // matches() needs the whole tag to match, so only these three exact tags count.
            if (log.tag.matches("Appnext|UnityAds|StartApp")) shown.add(log.tag + " " + log.msg);
        }
        return shown;
    }

    /** The URI of the last screen that {@code from} started, such as a store page. */
    static String opened(Activity from) {
        // This takes the intent off the queue, as follow() does. The result is null if the intent
        // carried no data.
        return shadowOf(from).getNextStartedActivity().getDataString();
    }
}
