/*
 * Drives each way a tool can be started: the main screen, the launcher notification,
 * quick-settings tiles, launcher shortcuts, a locked device and the Jot hand-off, each through the
 * activities, receivers and services Android would route it through. The helpers share one
 * application, whose shadow queues are read back for every intent the code starts. The main looper
 * is idled by hand so that posted work runs. ServiceMain is built on a captured intent to count
 * the tool windows it opens. Preferences live in the "Settings" file, where "intro" decides
 * whether the intro screen comes before a tool.
 */
package cz.zallavex.floatingtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 9: each way of starting a tool, followed the way Android hands it on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathsTest {

    /**
     * One application for the whole test; its shadow records every activity, service and broadcast
     * started, and the helpers read these back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void skipIntro() {
        // commit() writes synchronously, so the code under test already reads "intro" as false on
        // its next check and skips the intro screen.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("intro", false).commit();
    }

    private void idle() {
        // Runs all main-looper work queued so far, such as broadcast delivery, so that the starts
        // it leads to appear in the shadow queues before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextService() {
        // Pops the oldest service start not yet read, or null when none is left; each call
        // consumes one.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs ServiceMain on the intent that was sent to it and returns its tool windows. */
    private List<View> toolWindows(Intent serviceIntent) {
        // A fresh service is built for each call, so the count covers only the windows this one
        // intent opened.
        ServiceMain service = Robolectric.buildService(ServiceMain.class, serviceIntent).create().startCommand(0, 1).get();
        List<View> cards = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews()) {
            // Only CardView roots count as tool windows; any other overlay view held by the window
            // manager is left out.
            if (v instanceof CardView) cards.add(v);
        }
        return cards;
    }

    private void sendToLauncher(Intent intent) {
        // setClass makes the broadcast explicit, so it reaches ReceiverLauncher although the
        // intent has no action; idle() then delivers it.
        app.sendBroadcast(intent.setClass(app, ReceiverLauncher.class));
        idle();
    }

    @Test
    public void mainScreenButtonShowsTheIntroOnceThenTheTool() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityAlpha alpha = Robolectric.buildActivity(ActivityAlpha.class).setup().get();
        alpha.findViewById(R.id.item_2).performClick();
        idle();

        // With "intro" not yet stored, the first tool start from the screen goes to ActivityBeta
        // with the intro instead of straight to the service.
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertTrue(intro.getBooleanExtra("intro", false));
        ActivityBeta beta = Robolectric.buildActivity(ActivityBeta.class, intro).setup().get();
        ((CheckBox) beta.findViewById(R.id.intro_checkbox)).setChecked(true);
        // OK with the checkbox ticked must finish the screen, start the tool with one window and
        // leave "intro" stored as false.
        beta.findViewById(R.id.beta_ok).performClick();

        assertTrue(beta.isFinishing());
        assertEquals(1, toolWindows(nextService()).size());
        assertFalse(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("intro", true));

        // The intro is now off, so the timer button starts the service at once with tool 16 and no
        // activity is queued.
        alpha.findViewById(R.id.item_3).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(16, nextService().getIntExtra("tool", -1));
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenComesFirst() {
        // The overlay permission is not granted here, so ReceiverLauncher answers tool 8 with
        // ActivityBeta and the permission message instead of starting the service.
        sendToLauncher(new Intent().putExtra("tool", 8));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(R.string.dlg_beta_message_permission, message.getIntExtra("message", 0));

        ActivityController<ActivityBeta> controller = Robolectric.buildActivity(ActivityBeta.class, message).setup();
        ActivityBeta beta = controller.get();
        assertEquals(View.VISIBLE, beta.findViewById(R.id.beta_title).getVisibility());
        beta.findViewById(R.id.beta_ok).performClick();
        // OK starts the system overlay-permission screen for a result, addressed to this package
        // through a package: URI.
        Intent settings = shadowOf(beta).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:cz.zallavex.floatingtools"), settings.getData());

        // Back with the permission granted: the screen is rebuilt as the intro for tool 8
        // (Android relaunches it with the intent set last, which Robolectric's recreate drops).
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, so only the permission, now granted, can move the
        // screen on to the intro for tool 8.
        shadowOf(beta).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(beta.getIntent().getBooleanExtra("intro", false));
        assertEquals(8, beta.getIntent().getIntExtra("tool", -1));
        idle();
        // After idling, the controller holds a new instance, so the screen was recreated rather
        // than reused.
        assertTrue(controller.get() != beta);

        // Without the intro, the tool itself follows.
        skipIntro();
        // A fresh screen built from the same message intent: with the intro skipped, the same
        // result goes straight to the tool and the screen finishes.
        ActivityBeta again = Robolectric.buildActivity(ActivityBeta.class, message).setup().get();
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(8, nextService().getIntExtra("tool", -1));
        assertTrue(again.isFinishing());

        ActivityBeta cancelled = Robolectric.buildActivity(ActivityBeta.class, message).setup().get();
        cancelled.findViewById(R.id.beta_cancel).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void launcherNotificationStartsToolsAndFollowsTheSwitch() {
        ShadowSettings.setCanDrawOverlays(true);
        skipIntro();
        ActivityAlpha alpha = Robolectric.buildActivity(ActivityAlpha.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the main screen posted the launcher notification under id -1.
        Notification launcher = shadowOf(manager).getNotification(-1);

        FrameLayout shade = new FrameLayout(app);
        // RemoteViews.apply inflates the notification's custom layout into real views, so a slot
        // can be clicked and fire its pending intent the way the shade would.
        View slots = launcher.contentView.apply(app, shade);
        slots.findViewById(R.id.l_slot_6).performClick();
        idle();
        // Slot 6 starts tool 32, the same tool the calculator tile reaches below.
        assertEquals(32, nextService().getIntExtra("tool", -1));

        // With notifications allowed, the item turns the launcher off: the notification is
        // cancelled and "launcher" is stored as false.
        alpha.findViewById(R.id.item_notification_launcher).performClick();
        assertNull(shadowOf(manager).getNotification(-1));
        assertFalse(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("launcher", true));

        // Blocked notifications: a warning whose Yes opens the app's notification settings.
        shadowOf(manager).setNotificationsEnabled(false);
        // With notifications blocked, turning the launcher back on posts nothing and shows a
        // warning dialog instead.
        alpha.findViewById(R.id.item_notification_launcher).performClick();
        assertNull(shadowOf(manager).getNotification(-1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void contactLinksOpenTheirAddressesAndIgnoreAMissingApp() {
        ActivityAlpha alpha = Robolectric.buildActivity(ActivityAlpha.class).setup().get();
        // Drops any activity start that creating the screen left in the application's queue; the
        // links are then read from the activity's own shadow.
        shadowOf(app).getNextStartedActivity();
        int[] links = {R.id.mail, R.id.web, R.id.store};
        String[] schemes = {"mailto", "https", "market"};
        for (int i = 0; i < links.length; i++) {
            alpha.findViewById(links[i]).performClick();
            Intent view = shadowOf(alpha).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(schemes[i], view.getData().getScheme());
        }
        // From here Robolectric throws ActivityNotFoundException for an intent nothing resolves,
        // as on a device without a store app; the click has to absorb it and start nothing.
        shadowOf(app).checkActivities(true);
        alpha.findViewById(R.id.store).performClick();
        assertNull(shadowOf(alpha).getNextStartedActivity());
    }

    @Test
    public void everyTileStartsItsToolFromQuickSettingsEvenWhenLocked() {
        ShadowSettings.setCanDrawOverlays(true);
        skipIntro();
        // Seven services are declared for the quick-settings tile action.
        List<ResolveInfo> tiles = app.getPackageManager().queryIntentServices(new Intent(TileService.ACTION_QS_TILE), 0);
        assertEquals(7, tiles.size());

        ToolTile tile = Robolectric.buildService(TileTimer.class).create().get();
        // The first broadcast the tile sends carries "qs", and after idling ServiceMain is started
        // with tool 16.
        tile.onClick();
        idle();
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(sent.getBooleanExtra("qs", false));
        assertEquals(16, nextService().getIntExtra("tool", -1));

        ToolTile locked = Robolectric.buildService(TileCalculator.class).create().get();
        // A locked device does not stop a tile: the calculator tile still reaches ServiceMain with
        // tool 32.
        shadowOf(locked).setLocked(true);
        locked.onClick();
        idle();
        assertEquals(32, nextService().getIntExtra("tool", -1));
    }

    @Test
    public void launcherShortcutsHandTheirToolToTheReceiver() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        skipIntro();
        List<Integer> tools = new ArrayList<>();
        XmlResourceParser parser = app.getResources().getXml(R.xml.shortcuts);
        // Walks the shortcuts XML and takes every intent element in document order, which is the
        // order the flags are compared in below.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("intent")) continue;
            // parseIntent reads the element's attributes into an Intent, as the launcher would
            // when the shortcut is used.
            Intent shortcut = Intent.parseIntent(app.getResources(), parser, Xml.asAttributeSet(parser));
            // Each shortcut lands in ActivityBeta, which forwards its tool as a broadcast and
            // finishes at once.
            assertTrue(Robolectric.buildActivity(ActivityBeta.class, shortcut).setup().get().isFinishing());
            idle();
            tools.add(shadowOf(app).getBroadcastIntents().get(0).getIntExtra("tool", -1));
            // Clearing after each shortcut keeps index 0 pointing at that shortcut's own
            // broadcast.
            shadowOf(app).clearBroadcastIntents();
        }
        // The i-th shortcut must carry the flag indexToToolFlag gives for index i + 1, so the XML
        // needs at least seven intents in that order.
        for (int i = 0; i < 7; i++) assertEquals(ToolUtils.indexToToolFlag(i + 1), (int) tools.get(i));
        // The oldest service start still queued came from the first shortcut, tool 1.
        assertEquals(1, nextService().getIntExtra("tool", -1));

        shadowOf(app).clearBroadcastIntents();
        // A shortcut intent without a tool extra sends no broadcast at all.
        Robolectric.buildActivity(ActivityBeta.class, new Intent(app, ActivityBeta.class).putExtra("shortcut", true)).setup();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aLockedDeviceAsksForUnlockAndStillStartsTheTool() {
        ShadowSettings.setCanDrawOverlays(true);
        skipIntro();
        // inKeyguardRestrictedInputMode() now returns true, so the tool start is treated as coming
        // from a locked device.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        sendToLauncher(new Intent().putExtra("tool", 1));

        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertTrue(unlock.getBooleanExtra("unlock", false));
        // ActivityBeta handles the unlock request and finishes, and the tool still opens exactly
        // one window.
        assertTrue(Robolectric.buildActivity(ActivityBeta.class, unlock).setup().get().isFinishing());
        assertEquals(1, toolWindows(nextService()).size());
    }

    @Test
    public void jotIsHandedToItsAppOrOfferedInTheStore() {
        // No Jot app is installed, so the tool is answered with a message screen.
        sendToLauncher(new Intent().putExtra("tool", 64));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(R.string.message_jot_not_installed, message.getIntExtra("message", 0));

        // No store app: the generic link takes over.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, only this generic link resolves, so OK has to fall back to it
        // when the store link does not resolve.
        Intent generic = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.jot_link_generic)));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(generic, new ResolveInfo());
        ActivityBeta beta = Robolectric.buildActivity(ActivityBeta.class, message).setup().get();
        beta.findViewById(R.id.beta_ok).performClick();
        assertEquals(generic.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(beta.isFinishing());

        PackageInfo jot = new PackageInfo();
        jot.packageName = "cz.zallavex.jot";
        // Registering the package makes the Jot app look installed to the package manager.
        shadowOf(app.getPackageManager()).installPackage(jot);
        shadowOf(app).clearBroadcastIntents();
        sendToLauncher(new Intent().putExtra("tool", 64));
        // The third broadcast recorded since the clear is the hand-off, sent explicitly to the Jot
        // app's ReceiverLauncher and marked "ft".
        Intent handOff = shadowOf(app).getBroadcastIntents().get(2);
        assertEquals("cz.zallavex.jot.ReceiverLauncher", handOff.getComponent().getClassName());
        assertTrue(handOff.getBooleanExtra("ft", false));

        // A start marked "jot" shows a toast and opens no screen.
        sendToLauncher(new Intent().putExtra("tool", 1).putExtra("jot", true));
        assertEquals(app.getString(R.string.from_jot_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
