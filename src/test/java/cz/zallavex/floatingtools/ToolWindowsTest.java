/*
 * Exercises ServiceMain's floating tool windows by touch: one service controller per test receives
 * start commands the way ReceiverLauncher sends them, and each tool's CardView window is read back
 * from the shadow window manager. Touches are built at screen points from a window's layout
 * position plus the service's overlay offset, then shifted into the view's own frame. State that
 * outlives a window, such as its position or its tool setting, is read from the "Settings"
 * preferences under "#" plus the tool number. The camera tests install fake cameras and torch
 * support first, then wait on CameraX with bounded polling.
 */
package cz.zallavex.floatingtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;

import com.google.common.util.concurrent.ListenableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 to 16: ServiceMain started as ReceiverLauncher starts it, its windows used by touch. */
@RunWith(RobolectricTestRunner.class)
public class ToolWindowsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once for each test instance and reused by start(), so successive commands reach the
     * same ServiceMain and its open windows; replacing it stands for a new service that must read
     * saved state.
     */
    private ServiceController<ServiceMain> controller = Robolectric.buildService(ServiceMain.class).create();

    private ServiceMain start(int tool) {
        // Every command uses start id 1; idling afterwards runs the main-looper work the command
        // queued.
        controller.withIntent(new Intent(app, ServiceMain.class).putExtra("tool", tool)).startCommand(0, 1);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CardView> windows() {
        List<CardView> cards = new ArrayList<>();
        // The shadow lists views in the order they were added, and the tests take the last one as
        // the window on top.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getWindowManager())).getViews()) {
            if (v instanceof CardView) cards.add((CardView) v);
        }
        return cards;
    }

    /** Where the view stands on screen, as the tool reads it: window position plus the overlay's Y. */
    private int[] origin(View v) {
        View card = v.getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) card.getLayoutParams();
        Rect r = new Rect();
        // For a child view, offsetDescendantRectToMyCoords moves the empty rect to the child's
        // top-left inside the card; for the card itself the offset stays 0.
        if (v != card) ((ViewGroup) card).offsetDescendantRectToMyCoords(v, r);
        // Example: window y 100, overlay offset 24 and a child 10 px down give screen row 134.
        return new int[]{lp.x + r.left, lp.y + controller.get().getLastOverlayY() + r.top};
    }

    /** A touch at a screen point, delivered to the view in its own coordinates. */
    private void touchAt(View v, int action, int rawX, int rawY) {
        int[] o = origin(v);
        // The event is created at the raw screen point, with downTime 0.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        // offsetLocation moves getX and getY into the view's frame while getRawX and getRawY keep
        // the screen point, which is what a drag reads.
        e.offsetLocation(-o[0], -o[1]);
        v.dispatchTouchEvent(e);
    }

    private void tap(View v) {
        int[] o = origin(v);
        // One pixel in from the top-left, so the point lies inside the view's bounds.
        touchAt(v, MotionEvent.ACTION_DOWN, o[0] + 1, o[1] + 1);
        touchAt(v, MotionEvent.ACTION_UP, o[0] + 1, o[1] + 1);
        idle();
    }

    private void longPress(View v) {
        int[] o = origin(v);
        touchAt(v, MotionEvent.ACTION_DOWN, o[0] + 1, o[1] + 1);
        // Holding 700 ms of looper time exceeds the platform's long-press timeout, so the
        // long-click fires before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touchAt(v, MotionEvent.ACTION_UP, o[0] + 1, o[1] + 1);
        idle();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Null until the tool has been closed once; after that, a comma-separated record whose first
     * field is the window's x.
     */
    private String saved(int tool) {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("#" + tool, null);
    }

    @Test
    public void hostMovesRaisesBlinksSavesAndRestoresItsWindows() {
        ServiceMain service = start(8);
        // Starting a tool puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        CardView stopwatch = windows().get(0);

        int[] o = origin(stopwatch);
        // The window moves by the pointer's travel from the down point: 65 - 5 = 60, so x ends at
        // o[0] + 60 even though the last move was at o[0] + 65.
        touchAt(stopwatch, MotionEvent.ACTION_DOWN, o[0] + 5, o[1] + 5);
        touchAt(stopwatch, MotionEvent.ACTION_MOVE, o[0] + 60, o[1] + 90);
        touchAt(stopwatch, MotionEvent.ACTION_MOVE, o[0] + 65, o[1] + 95);
        touchAt(stopwatch, MotionEvent.ACTION_UP, o[0] + 65, o[1] + 95);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) stopwatch.getLayoutParams();
        assertEquals(o[0] + 60, moved.x);
        int movedX = moved.x, movedY = moved.y;

        // A second tool on top of it: touching the stopwatch brings it to the front.
        start(1);
        ((WindowManager.LayoutParams) windows().get(1).getLayoutParams()).x = movedX;
        ((WindowManager.LayoutParams) windows().get(1).getLayoutParams()).y = movedY;
        // The screen-on window now sits exactly over the stopwatch; touching the stopwatch must
        // leave it last in the window list, the topmost.
        tap(stopwatch);
        assertEquals(stopwatch, windows().get(1));

        // Started again, a shown tool blinks instead of opening twice.
        start(8);
        // A second start of tool 8 opens nothing new: the count stays 2, and the existing window
        // hides, then shows again within a second.
        assertEquals(2, windows().size());
        assertEquals(View.INVISIBLE, stopwatch.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, stopwatch.getVisibility());

        // Night mode recolours the windows.
        RuntimeEnvironment.setQualifiers("+night");
        // The service does not pick up the qualifier change by itself, so the new configuration is
        // handed to it as the system would.
        service.onConfigurationChanged(service.getResources().getConfiguration());
        assertEquals(app.getColor(R.color.FTBackgroundColor), stopwatch.getCardBackgroundColor().getDefaultColor());
        // In night mode the card colour must equal both the resource's night value and the literal
        // 0xFF303030.
        assertEquals(0xFF303030, stopwatch.getCardBackgroundColor().getDefaultColor());

        // Closed, it saves its position, and a later start restores it.
        ImageView action = stopwatch.findViewById(R.id.btn_action);
        // The long press turns the action button into close, and the following tap closes the
        // window and saves its record.
        longPress(action);
        tap(action);
        assertEquals(1, windows().size());
        // The saved record begins with the dragged x.
        assertTrue(saved(8).startsWith(movedX + ","));
        start(8);
        // The restored stopwatch is at index 1 because the screen-on window, still open, is at
        // index 0.
        WindowManager.LayoutParams restored = (WindowManager.LayoutParams) windows().get(1).getLayoutParams();
        assertEquals(movedX, restored.x);
        assertEquals(movedY, restored.y);

        // The last tool closed stops the service.
        for (CardView card : windows()) {
            // Each window closes the same way, long press then tap, and closing the last one stops
            // the service.
            longPress(card.findViewById(R.id.btn_action));
            tap(card.findViewById(R.id.btn_action));
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void screenOnKeepsTheScreenOnUntilToggledOrClosed() {
        start(1);
        ImageView action = windows().get(0).findViewById(R.id.btn_action);
        // The screen is held on through the action view's keepScreenOn flag as soon as the window
        // opens.
        assertTrue(action.getKeepScreenOn());

        tap(action);
        assertFalse(action.getKeepScreenOn());
        // The off state also shows in the icon's drawable resource.
        assertEquals(R.drawable.ic_screenon_off_48dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        tap(action);
        assertTrue(action.getKeepScreenOn());

        longPress(action);
        assertEquals(R.drawable.ic_close_black_48dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        tap(action);
        // Closing releases the flag as well as removing the window.
        assertFalse(action.getKeepScreenOn());
        assertTrue(windows().isEmpty());
        // Closed while keeping the screen on, the window leaves "1" in the saved record's third
        // field.
        assertEquals("1", saved(1).split(",")[2]);
    }

    @Test
    public void stopwatchStopsResumesAndResetsOnlyWhileStopped() {
        start(8);
        CardView card = windows().get(0);
        View action = card.findViewById(R.id.btn_action);
        // Frames would move the clock on between the taps; the stopwatch reads that clock.
        ShadowChoreographer.setPaused(true);

        // Start, then let 3,725,042 ms pass: 3,600,000 + 120,000 + 5,000 + 42 is 1 h 2 min 5 s 42
        // ms, shown as 1:02:05.042.
        tap(action);
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_725_042));
        // Tapping the time while the stopwatch runs must not reset it.
        tap(card.findViewById(R.id.tv_time));
        tap(action);
        assertEquals("1:02:05.042", text(card, R.id.tv_time));

        // Resuming adds to the stopped time: 1,000 ms more makes 1:02:06.042.
        tap(action);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000));
        tap(action);
        assertEquals("1:02:06.042", text(card, R.id.tv_time));

        // Stopped, a tap on the time resets it to 00:00.000.
        tap(card.findViewById(R.id.tv_time));
        assertEquals("00:00.000", text(card, R.id.tv_time));
        tap(action);
        // Under an hour the hours field is dropped: 62,042 ms is 1 min 2.042 s, shown as
        // 01:02.042.
        ShadowSystemClock.advanceBy(Duration.ofMillis(62_042));
        tap(action);
        assertEquals("01:02.042", text(card, R.id.tv_time));
    }

    @Test
    public void timerCountsDownFromThePickedDurationAndResetsWhenTheAlarmFires() throws Exception {
        start(16);
        CardView card = windows().get(0);
        View action = card.findViewById(R.id.btn_action);
        // With no saved record, a new timer starts at five minutes.
        assertEquals("00:05:00", text(card, R.id.tv_timer));

        // All zero means 24 hours, shown as picked.
        tap(card.findViewById(R.id.tv_timer));
        assertEquals(View.VISIBLE, card.findViewById(R.id.lay_setup).getVisibility());
        assertEquals(5, ((NumberPicker) card.findViewById(R.id.np_minutes)).getValue());
        ((NumberPicker) card.findViewById(R.id.np_minutes)).setValue(0);
        tap(card.findViewById(R.id.btn_ok));
        assertEquals("00:00:00", text(card, R.id.tv_timer));
        // OK also hides the setup panel.
        assertEquals(View.GONE, card.findViewById(R.id.lay_setup).getVisibility());

        tap(card.findViewById(R.id.tv_timer));
        ((NumberPicker) card.findViewById(R.id.np_hours)).setValue(0);
        ((NumberPicker) card.findViewById(R.id.np_seconds)).setValue(10);
        // Hours and minutes are now 0 and seconds 10, so the display reads 00:00:10.
        tap(card.findViewById(R.id.btn_ok));
        assertEquals("00:00:10", text(card, R.id.tv_timer));

        long now = SystemClock.elapsedRealtime();
        tap(action);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // For a 10 s timer the alarm is set 11,000 ms after the start, on the elapsed-realtime
        // clock as a wakeup alarm.
        assertEquals(now + 11_000, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.peekNextScheduledAlarm().type);

        // The countdown ticks every second; a pause keeps what is left.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4_600));
        // The shadow clock moves 4.6 s, and a real 1.5 s sleep lets the once-a-second tick run
        // before idling; the display then shows six seconds left.
        Thread.sleep(1_500);
        idle();
        assertEquals("00:00:06", text(card, R.id.tv_timer));
        tap(action);
        // Paused, another 1.2 s of real time leaves the display unchanged.
        Thread.sleep(1_200);
        idle();
        assertEquals("00:00:06", text(card, R.id.tv_timer));

        // Resumed, the alarm's broadcast goes through ReceiverTimer to ServiceMain and ends it.
        tap(action);
        // Sending the alarm's PendingIntent delivers the broadcast that ReceiverTimer turns into a
        // service start marked "action".
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Intent alarm = shadowOf(app).getNextStartedService();
        assertTrue(alarm.getBooleanExtra("action", false));
        // Start id 2 marks a second command to the same service.
        controller.withIntent(alarm).startCommand(0, 2);
        idle();
        // When the alarm fires, the timer goes back to its picked duration and shows the play icon
        // again.
        assertEquals("00:00:10", text(card, R.id.tv_timer));
        assertEquals(R.drawable.ic_play_circle_filled_black_48dp, shadowOf(((ImageView) action).getDrawable()).getCreatedFromResId());

        // Closed, it keeps the duration and disables ReceiverTimer.
        longPress(action);
        tap(action);
        // The saved record ends with the duration in seconds, 10.
        assertTrue(saved(16).endsWith(",10"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ReceiverTimer.class)));
        // A new controller stands for a new service, which must read the 10 s back from
        // preferences.
        controller = Robolectric.buildService(ServiceMain.class).create();
        start(16);
        assertEquals("00:00:10", text(windows().get(0), R.id.tv_timer));
    }

    private void press(View card, int... ids) {
        // Taps each button in turn, idling after each, like a user keying a sum.
        for (int id : ids) tap(card.findViewById(id));
    }

    @Test
    public void calculatorChainsLeftToRightAndRepeatsEquals() {
        start(32);
        CardView card = windows().get(0);
        // Operators apply left to right without precedence: 12 + 3 = 15, then 15 × 2 = 30.
        press(card, R.id.btn_1, R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_multiply, R.id.btn_2, R.id.btn_equals);
        assertEquals("30", text(card, R.id.tv_calc));
        // A repeated = applies the last operation again: 30 × 2 = 60.
        press(card, R.id.btn_equals);
        assertEquals("60", text(card, R.id.tv_calc));
        // A number typed or cleared after a result is what "=" then reads.
        press(card, R.id.btn_7, R.id.btn_equals);
        assertEquals("7", text(card, R.id.tv_calc));
        // Clear, the action button, followed by = gives 0.
        press(card, R.id.btn_action, R.id.btn_equals);
        assertEquals("0", text(card, R.id.tv_calc));

        press(card, R.id.btn_action, R.id.btn_1, R.id.btn_divide, R.id.btn_0, R.id.btn_equals);
        // Dividing by zero shows Error instead of a number.
        assertEquals("Error", text(card, R.id.tv_calc));

        // A leading point is shown as 0., and a second point is ignored, so .5.2 becomes 0.52.
        press(card, R.id.btn_action, R.id.btn_point, R.id.btn_5, R.id.btn_point, R.id.btn_2);
        assertEquals("0.52", text(card, R.id.tv_calc));
        press(card, R.id.btn_action);
        // Twelve 9s leave ten digits; keys past that limit are ignored.
        for (int i = 0; i < 12; i++) press(card, R.id.btn_9);
        assertEquals("9999999999", text(card, R.id.tv_calc));
    }

    @Test
    public void calculatorShowsLargeAndTinyResultsInScientificForm() {
        start(32);
        CardView card = windows().get(0);
        press(card, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_multiply,
                R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_equals);
        // 99,999 × 99,999 = 9,999,800,001, which is shown in scientific form as 9.9998E9.
        assertEquals("9.9998E9", text(card, R.id.tv_calc));

        press(card, R.id.btn_action, R.id.btn_1, R.id.btn_divide, R.id.btn_2, R.id.btn_0, R.id.btn_0,
                R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_equals);
        // 1 ÷ 200,000 = 0.000005, shown as 5.0E-6.
        assertEquals("5.0E-6", text(card, R.id.tv_calc));
        press(card, R.id.btn_action, R.id.btn_1, R.id.btn_divide, R.id.btn_3, R.id.btn_equals);
        // 1 ÷ 3 stays in plain form, shown with eight decimals.
        assertEquals("0.33333333", text(card, R.id.tv_calc));

        // A long press turns clear into close.
        View action = card.findViewById(R.id.btn_action);
        longPress(action);
        tap(action);
        assertTrue(windows().isEmpty());
    }

    // Jobs 12 and 13: the camera tools, on Robolectric's camera and torch shadows set up as a device has them.

    private void addCamera(String id, int facing) {
        // Builds characteristics for one camera, with its facing, full hardware level, a 90-degree
        // sensor and a single 320×240 output size in the PRIVATE format, and registers it with the
        // shadow CameraManager under the given id.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(320, 240)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    private void setUpCameras(boolean grant) {
        // Reports flash, a back camera and a front camera as system features, then adds back
        // camera "0" and front camera "1"; CAMERA is granted only when asked.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private int shownMessage() {
        Intent message = shadowOf(app).getNextStartedActivity();
        // Gives 0 when nothing was started, so a missing message screen fails the equality check.
        return message == null ? 0 : message.getIntExtra("message", 0);
    }

    @Test
    public void flashlightTogglesTheTorchAndRefusesTheMirror() {
        setUpCameras(true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        start(2);
        ImageView action = windows().get(0).findViewById(R.id.btn_action);

        tap(action);
        // The torch is switched on the back camera, id "0".
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_flashlight_on_48dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        tap(action);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_flashlight_off_48dp, shadowOf(action.getDrawable()).getCreatedFromResId());

        start(4);
        // While the flashlight is open, the mirror is refused with the generic error and no second
        // window opens.
        assertEquals(R.string.error_generic, shownMessage());
        assertEquals(1, windows().size());

        // Switched on again, the torch must go off when the window closes.
        tap(action);
        longPress(action);
        tap(action);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void cameraToolsWithoutTheirHardwareShowAnError() {
        // With no camera features or cameras set up, each tool answers with its own error message.
        start(2);
        assertEquals(R.string.error_flashlight, shownMessage());
        start(4);
        assertEquals(R.string.error_mirror, shownMessage());
        assertTrue(windows().isEmpty());
        // Since no window opened, the service stops itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void cameraToolsAskForTheCameraPermissionFirst() {
        setUpCameras(false);
        // The overlay permission and the skipped intro let the granted path lead straight to the
        // tool.
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("intro", false).commit();
        int[] tools = {2, 4};
        int[] messages = {R.string.permission_flashlight, R.string.permission_mirror};
        for (int i = 0; i < tools.length; i++) {
            start(tools[i]);
            assertTrue(windows().isEmpty());
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(messages[i], ask.getIntExtra("message", 0));

            ActivityBeta beta = Robolectric.buildActivity(ActivityBeta.class, ask).setup().get();
            // On the permission screen the OK button reads Continue.
            assertEquals(app.getString(R.string.button_continue), text(beta.findViewById(android.R.id.content), R.id.beta_ok));
            beta.findViewById(R.id.beta_ok).performClick();
            assertEquals(Manifest.permission.CAMERA, shadowOf(beta).getLastRequestedPermission().requestedPermissions[0]);
            // The request code is the message's string resource id; the grant leads to the tool's
            // service start and finishes the screen.
            beta.onRequestPermissionsResult(messages[i], new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            assertEquals(tools[i], shadowOf(app).getNextStartedService().getIntExtra("tool", -1));
            assertTrue(beta.isFinishing());
        }

        // A screen built from the "message" and "permID" extras gets a denial: it shows a toast
        // and starts no service.
        ActivityBeta denied = Robolectric.buildActivity(ActivityBeta.class, new Intent(app, ActivityBeta.class)
                .putExtra("message", R.string.permission_mirror).putExtra("permID", Manifest.permission.CAMERA)).setup().get();
        denied.onRequestPermissionsResult(R.string.permission_mirror, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private CameraState.Type cameraState(int lensFacing) throws Exception {
        ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(app);
        // Polls up to 200 times, 20 ms apart, about four seconds, idling so the provider can
        // finish its main-thread work; get() then blocks if it is still not done.
        for (int i = 0; i < 200 && !provider.isDone(); i++) {
            idle();
            Thread.sleep(20);
        }
        for (CameraInfo info : provider.get().getAvailableCameraInfos()) {
            CameraState state = info.getCameraState().getValue();
            // A camera with no state value yet counts as closed, and null is returned when no
            // camera has the given facing.
            if (info.getLensFacing() == lensFacing) return state == null ? CameraState.Type.CLOSED : state.getType();
        }
        return null;
    }

    /** Waits, a few seconds at most, for CameraX to bring the camera into or out of use. */
    private boolean awaitOpen(int lensFacing, boolean open) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            // Any state other than CLOSED, including opening, counts as in use; the loop gives up
            // after 200 polls of 20 ms.
            if ((cameraState(lensFacing) != CameraState.Type.CLOSED) == open) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void mirrorPreviewsTheSavedLensAndSwitchesIt() throws Exception {
        setUpCameras(true);
        start(4);
        CardView card = windows().get(0);
        assertTrue(card.findViewById(R.id.preview_view) instanceof PreviewView);
        // The mirror opens the front lens and leaves the back one closed.
        assertTrue(awaitOpen(CameraSelector.LENS_FACING_FRONT, true));
        assertEquals(CameraState.Type.CLOSED, cameraState(CameraSelector.LENS_FACING_BACK));

        start(2);
        // While the mirror runs, the flashlight is refused with the generic error.
        assertEquals(R.string.error_generic, shownMessage());

        View toggle = card.findViewById(R.id.btn_toggle);
        // A tap on the preview reveals the lens toggle.
        tap(card.findViewById(R.id.preview_view));
        assertEquals(View.VISIBLE, toggle.getVisibility());
        tap(toggle);
        // The toggle opens the back camera and releases the front one.
        assertTrue(awaitOpen(CameraSelector.LENS_FACING_BACK, true));
        assertTrue(awaitOpen(CameraSelector.LENS_FACING_FRONT, false));

        View action = card.findViewById(R.id.btn_action);
        longPress(card.findViewById(R.id.preview_view));
        // A long press on the preview hides the action button.
        assertEquals(View.GONE, action.getVisibility());
        longPress(card.findViewById(R.id.preview_view));
        tap(action);
        assertTrue(windows().isEmpty());
        // Closing saves a record whose last field is 0, and the camera is then released.
        assertTrue(saved(4).endsWith(",0"));
        assertTrue(awaitOpen(CameraSelector.LENS_FACING_BACK, false));
    }
}
