/*
 * Builds the main screen under Robolectric and checks, in one pass with no setup of its own, its
 * seven tool buttons, the launcher switch and the launcher notification that creating the screen
 * posts.
 */
package cz.zallavex.floatingtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlphaTest {

    @Test
    public void mainScreenListsTheToolsAndPostsTheLauncher() {
        // setup() runs create, start and resume, so anything the screen posts while starting, such
        // as the launcher notification, has already happened.
        ActivityAlpha activity = Robolectric.buildActivity(ActivityAlpha.class).setup().get();

        int[] ids = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7};
        String[] titles = {"Screen on", "Stopwatch", "Timer", "Mirror", "Flashlight", "Calculator", "Jot"};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(titles[i], button.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable and index 2 the right one, so
            // every button needs an icon on both sides.
            assertNotNull(button.getCompoundDrawables()[0]);
            assertNotNull(button.getCompoundDrawables()[2]);
        }
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_notification_launcher)).isChecked());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is active, with id -1, the id the other tests use to fetch the
        // launcher.
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals(-1, manager.getActiveNotifications()[0].getId());
    }
}
