package cz.zallavex.floatingtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10, 11, 14, 15 and 16: ServiceMain started as ReceiverLauncher starts it, its windows used by touch. */
@RunWith(RobolectricTestRunner.class)
public class ToolWindowsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ServiceMain> controller = Robolectric.buildService(ServiceMain.class).create();

    private ServiceMain start(int tool) {
        controller.withIntent(new Intent(app, ServiceMain.class).putExtra("tool", tool)).startCommand(0, 1);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CardView> windows() {
        List<CardView> cards = new ArrayList<>();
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
        if (v != card) ((ViewGroup) card).offsetDescendantRectToMyCoords(v, r);
        return new int[]{lp.x + r.left, lp.y + controller.get().getLastOverlayY() + r.top};
    }

    /** A touch at a screen point, delivered to the view in its own coordinates. */
    private void touchAt(View v, int action, int rawX, int rawY) {
        int[] o = origin(v);
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        e.offsetLocation(-o[0], -o[1]);
        v.dispatchTouchEvent(e);
    }

    private void tap(View v) {
        int[] o = origin(v);
        touchAt(v, MotionEvent.ACTION_DOWN, o[0] + 1, o[1] + 1);
        touchAt(v, MotionEvent.ACTION_UP, o[0] + 1, o[1] + 1);
        idle();
    }

    private void longPress(View v) {
        int[] o = origin(v);
        touchAt(v, MotionEvent.ACTION_DOWN, o[0] + 1, o[1] + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touchAt(v, MotionEvent.ACTION_UP, o[0] + 1, o[1] + 1);
        idle();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private String saved(int tool) {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("#" + tool, null);
    }

    @Test
    public void hostMovesRaisesBlinksSavesAndRestoresItsWindows() {
        ServiceMain service = start(8);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        CardView stopwatch = windows().get(0);

        int[] o = origin(stopwatch);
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
        tap(stopwatch);
        assertEquals(stopwatch, windows().get(1));

        // Started again, a shown tool blinks instead of opening twice.
        start(8);
        assertEquals(2, windows().size());
        assertEquals(View.INVISIBLE, stopwatch.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, stopwatch.getVisibility());

        // Night mode recolours the windows.
        RuntimeEnvironment.setQualifiers("+night");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        assertEquals(app.getColor(R.color.FTBackgroundColor), stopwatch.getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFF303030, stopwatch.getCardBackgroundColor().getDefaultColor());

        // Closed, it saves its position, and a later start restores it.
        ImageView action = stopwatch.findViewById(R.id.btn_action);
        longPress(action);
        tap(action);
        assertEquals(1, windows().size());
        assertTrue(saved(8).startsWith(movedX + ","));
        start(8);
        WindowManager.LayoutParams restored = (WindowManager.LayoutParams) windows().get(1).getLayoutParams();
        assertEquals(movedX, restored.x);
        assertEquals(movedY, restored.y);

        // The last tool closed stops the service.
        for (CardView card : windows()) {
            longPress(card.findViewById(R.id.btn_action));
            tap(card.findViewById(R.id.btn_action));
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void screenOnKeepsTheScreenOnUntilToggledOrClosed() {
        start(1);
        ImageView action = windows().get(0).findViewById(R.id.btn_action);
        assertTrue(action.getKeepScreenOn());

        tap(action);
        assertFalse(action.getKeepScreenOn());
        assertEquals(R.drawable.ic_screenon_off_48dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        tap(action);
        assertTrue(action.getKeepScreenOn());

        longPress(action);
        assertEquals(R.drawable.ic_close_black_48dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        tap(action);
        assertFalse(action.getKeepScreenOn());
        assertTrue(windows().isEmpty());
        assertEquals("1", saved(1).split(",")[2]);
    }

    @Test
    public void stopwatchStopsResumesAndResetsOnlyWhileStopped() {
        start(8);
        CardView card = windows().get(0);
        View action = card.findViewById(R.id.btn_action);
        // Frames would move the clock on between the taps; the stopwatch reads that clock.
        ShadowChoreographer.setPaused(true);

        tap(action);
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_725_042));
        tap(card.findViewById(R.id.tv_time));
        tap(action);
        assertEquals("1:02:05.042", text(card, R.id.tv_time));

        tap(action);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000));
        tap(action);
        assertEquals("1:02:06.042", text(card, R.id.tv_time));

        tap(card.findViewById(R.id.tv_time));
        assertEquals("00:00.000", text(card, R.id.tv_time));
        tap(action);
        ShadowSystemClock.advanceBy(Duration.ofMillis(62_042));
        tap(action);
        assertEquals("01:02.042", text(card, R.id.tv_time));
    }

    @Test
    public void timerCountsDownFromThePickedDurationAndResetsWhenTheAlarmFires() throws Exception {
        start(16);
        CardView card = windows().get(0);
        View action = card.findViewById(R.id.btn_action);
        assertEquals("00:05:00", text(card, R.id.tv_timer));

        // All zero means 24 hours, shown as picked.
        tap(card.findViewById(R.id.tv_timer));
        assertEquals(View.VISIBLE, card.findViewById(R.id.lay_setup).getVisibility());
        assertEquals(5, ((NumberPicker) card.findViewById(R.id.np_minutes)).getValue());
        ((NumberPicker) card.findViewById(R.id.np_minutes)).setValue(0);
        tap(card.findViewById(R.id.btn_ok));
        assertEquals("00:00:00", text(card, R.id.tv_timer));
        assertEquals(View.GONE, card.findViewById(R.id.lay_setup).getVisibility());

        tap(card.findViewById(R.id.tv_timer));
        ((NumberPicker) card.findViewById(R.id.np_hours)).setValue(0);
        ((NumberPicker) card.findViewById(R.id.np_seconds)).setValue(10);
        tap(card.findViewById(R.id.btn_ok));
        assertEquals("00:00:10", text(card, R.id.tv_timer));

        long now = SystemClock.elapsedRealtime();
        tap(action);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(now + 11_000, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.peekNextScheduledAlarm().type);

        // The countdown ticks every second; a pause keeps what is left.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4_600));
        Thread.sleep(1_500);
        idle();
        assertEquals("00:00:06", text(card, R.id.tv_timer));
        tap(action);
        Thread.sleep(1_200);
        idle();
        assertEquals("00:00:06", text(card, R.id.tv_timer));

        // Resumed, the alarm's broadcast goes through ReceiverTimer to ServiceMain and ends it.
        tap(action);
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Intent alarm = shadowOf(app).getNextStartedService();
        assertTrue(alarm.getBooleanExtra("action", false));
        controller.withIntent(alarm).startCommand(0, 2);
        idle();
        assertEquals("00:00:10", text(card, R.id.tv_timer));
        assertEquals(R.drawable.ic_play_circle_filled_black_48dp, shadowOf(((ImageView) action).getDrawable()).getCreatedFromResId());

        // Closed, it keeps the duration and disables ReceiverTimer.
        longPress(action);
        tap(action);
        assertTrue(saved(16).endsWith(",10"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ReceiverTimer.class)));
        controller = Robolectric.buildService(ServiceMain.class).create();
        start(16);
        assertEquals("00:00:10", text(windows().get(0), R.id.tv_timer));
    }

    private void press(View card, int... ids) {
        for (int id : ids) tap(card.findViewById(id));
    }

    @Test
    public void calculatorChainsLeftToRightAndRepeatsEquals() {
        start(32);
        CardView card = windows().get(0);
        press(card, R.id.btn_1, R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_multiply, R.id.btn_2, R.id.btn_equals);
        assertEquals("30", text(card, R.id.tv_calc));
        press(card, R.id.btn_equals);
        assertEquals("60", text(card, R.id.tv_calc));

        press(card, R.id.btn_action, R.id.btn_1, R.id.btn_divide, R.id.btn_0, R.id.btn_equals);
        assertEquals("Error", text(card, R.id.tv_calc));

        press(card, R.id.btn_action, R.id.btn_point, R.id.btn_5, R.id.btn_point, R.id.btn_2);
        assertEquals("0.52", text(card, R.id.tv_calc));
        press(card, R.id.btn_action);
        for (int i = 0; i < 12; i++) press(card, R.id.btn_9);
        assertEquals("9999999999", text(card, R.id.tv_calc));
    }

    @Test
    public void calculatorShowsLargeAndTinyResultsInScientificForm() {
        start(32);
        CardView card = windows().get(0);
        press(card, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_multiply,
                R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_equals);
        assertEquals("9.9998E9", text(card, R.id.tv_calc));

        press(card, R.id.btn_action, R.id.btn_1, R.id.btn_divide, R.id.btn_2, R.id.btn_0, R.id.btn_0,
                R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_equals);
        assertEquals("5.0E-6", text(card, R.id.tv_calc));
        press(card, R.id.btn_action, R.id.btn_1, R.id.btn_divide, R.id.btn_3, R.id.btn_equals);
        assertEquals("0.33333333", text(card, R.id.tv_calc));

        // A long press turns clear into close.
        View action = card.findViewById(R.id.btn_action);
        longPress(action);
        tap(action);
        assertTrue(windows().isEmpty());
    }
}
