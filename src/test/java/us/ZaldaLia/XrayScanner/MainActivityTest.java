package us.ZaldaLia.XrayScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsThreeButtonsFullScreenAndFlipsAskRating() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.imageView1, R.id.imageView2, R.id.imageView3}) {
            View button = first.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
        assertTrue((first.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(first.askRating);
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().askRating);
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().askRating);
    }
}
