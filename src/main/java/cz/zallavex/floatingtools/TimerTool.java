/*
 * Runs a floating countdown timer whose card has two faces: a primary row with the time label and
 * a start/stop button, and a setup row with hour, minute and second pickers and an OK button. The
 * chosen duration, totalSeconds, is stored as an extra comma field of the position string and read
 * back in the constructor. Starting sets a wakeup alarm that broadcasts to ReceiverTimer at
 * endTime and schedules ticker once a second on a one-thread executor. Each tick writes
 * remainingSeconds and timeText and posts to uiHandler; at zero it cancels the alarm and calls
 * onAlarmFired. runState is 1 while stopped and 0 while running.
 */
package cz.zallavex.floatingtools;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.AlarmManagerCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
class TimerTool extends FloatingTool {

    private ConstraintLayout primaryLayout;
    private LinearLayout setupLayout;
    private TextView timeView;
    private NumberPicker hoursPicker, minutesPicker, secondsPicker;
    private ImageView okButton;
    private String timeText;
    /**
     * totalSeconds is the set duration; remainingSeconds equals it after a reset, which onTap uses
     * to tell a fresh timer from a paused one.
     */
    private int totalSeconds, remainingSeconds;
    private int runState = 1;
    /**
     * Deadline on the SystemClock.elapsedRealtime scale, the same base the alarm is set on.
     */
    private long endTime;

    private AlarmManager alarmManager;

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> tickFuture;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The cast applies to the millisecond difference before the integer division. With the
            // extra second added at start, a 10 s timer started at T has endTime T + 11,000, so a
            // tick exactly at T + 1,000 reads 10,000 ms, that is 10.
            remainingSeconds = (int) (endTime - SystemClock.elapsedRealtime()) / 1000;
            timeText = formatSeconds(remainingSeconds);

            uiHandler.obtainMessage().sendToTarget();

            // This runs on the executor thread; the alarm is cancelled so its broadcast is not
            // also sent for this run, then onAlarmFired ends the countdown.
            if (remainingSeconds <= 0) {
                alarmManager.cancel(alarmIntent);
                onAlarmFired();
            }
        }
    };

    /**
     * Request code 616 and flags 0 name the one broadcast to ReceiverTimer that start sets and
     * that close and ticker cancel. As a field initializer it runs after the superclass
     * constructor, so host is read only then.
     */
    private PendingIntent alarmIntent = PendingIntent.getBroadcast(
            (Context) host, 616, new Intent((Context) host, ReceiverTimer.class), 0);


    /**
     * Both handlers bind to the looper of the thread that builds the tool, so the executor thread
     * changes the label and icon only through them.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeView.setText(timeText);
        }
    };


    private Handler iconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            actionButton.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
        }
    };


    /**
     * Pads values below ten to two digits, so 7 becomes 07.
     */
    private NumberPicker.Formatter pickerFormatter = (int value) -> {
        if (value < 10) return "0" + value;
        return String.valueOf(value);
    };


    TimerTool(Context context, int toolId, String position) {
        super(context, toolId, position, R.layout.tool_timer);
        // Reads the fourth comma field of the position string, the one formatPosition appends;
        // fewer fields or a non-number there throws.
        totalSeconds = remainingSeconds = Integer.valueOf(position.split(",")[3]);
    }


    /**
     * Splits seconds into two-digit fields: 3,725 is 1 h, and the 125 left is 2 min and 5 s, so
     * 01:02:05.
     */
    private String formatSeconds(int pSeconds) {
        int h = pSeconds / 3600;
        pSeconds %= 3600;
        int m = pSeconds / 60;
        int s = pSeconds % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }


    private String formatDisplay(int pSeconds) {
        // 86,400 is what OK stores when every picker is zero; it shows as 00:00:00 where
        // formatSeconds would give 24:00:00.
        switch (pSeconds) {
            case 86400: // 24 h
                return "00:00:00";

            default:
                return formatSeconds(pSeconds);
        }
    }


    private void onAlarmFired() {
        // When reached from ticker this cancels the task that is running it; the icon and text go
        // through the handlers because the caller may be the executor thread.
        tickFuture.cancel(true);
        iconHandler.obtainMessage().sendToTarget();
        // Back to stopped with the full duration, so the next start repeats it.
        runState = 1;
        remainingSeconds = totalSeconds;
        timeText = formatSeconds(remainingSeconds);
        uiHandler.obtainMessage().sendToTarget();

        MediaPlayer mediaPlayer = new MediaPlayer();
        // Sound failures are ignored, and the haptic feedback below still runs. The player is
        // released once the sound ends, or at once when it fails.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setDataSource((Context) host, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ex) {
            mediaPlayer.release();
        }

        card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }


    private void applyLayout() {
        // Sizes the primary face to toolSize height with square toolSize buttons; the setup face
        // gets its padding here and its double height only when onTap opens it.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = toolSize;
        card.setRadius(toolSize / 2);
        timeView.setPadding(2 * borderMargin, borderMargin, 0, borderMargin);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        actionButton.getLayoutParams().width = toolSize;
        actionButton.getLayoutParams().height = toolSize;
        actionButton.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
        setupLayout.setPadding(borderMargin, 0, 0, 0);
        secondsPicker.setPaddingRelative(0, 0, borderMargin, 0);
        okButton.getLayoutParams().width = toolSize;
        okButton.getLayoutParams().height = toolSize;
        okButton.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
    }


    @Override
    String formatPosition(String pPosition) {
        // Appends the total seconds as a last field, so a position p becomes p,3725 for one hour,
        // two minutes and five seconds.
        return pPosition.concat(",").concat(String.valueOf(totalSeconds));
    }


    void finishIfDone() {
        // A periodic future is done only once cancelled, so this finishes the countdown only while
        // one is scheduled; tickFuture is first set by a start.
        if (!tickFuture.isDone()) onAlarmFired();
    }


    // <FloatingTool>


    @Override
    void onTap(View pView) {
        switch (pView.getId()) {

            case R.id.btn_ok:
                primaryLayout.setVisibility(View.VISIBLE);
                setupLayout.setVisibility(View.GONE);
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = toolSize;
                // Shrinking from twice toolSize back to toolSize, moving y down half a tool undoes
                // the upward shift made when setup opened.
                params.y += toolSize / 2;
                host.getWindowManager().updateViewLayout(card, params);
                // Example: 1 h, 2 min and 5 s give 5 + 120 + 3,600 = 3,725.
                totalSeconds = secondsPicker.getValue() + minutesPicker.getValue() * 60 + hoursPicker.getValue() * 3600;
                if (totalSeconds == 0) totalSeconds = 86400;
                remainingSeconds = totalSeconds;
                timeView.setText(formatDisplay(remainingSeconds));
                break;

            case R.id.tv_timer:
                if (runState == 1) {
                    // At the full duration the tap opens setup; after a pause it only resets to
                    // the full duration, so a second tap is needed to open setup.
                    if (remainingSeconds == totalSeconds) {
                        primaryLayout.setVisibility(View.GONE);
                        setupLayout.setVisibility(View.VISIBLE);
                        // The pickers start from the current duration, so 3,725 shows 1, 2 and 5.
                        hoursPicker.setValue(totalSeconds / 3600);
                        minutesPicker.setValue((totalSeconds % 3600) / 60);
                        secondsPicker.setValue(totalSeconds % 60);
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.height = 2 * toolSize;
                        params.y -= toolSize / 2;
                        host.getWindowManager().updateViewLayout(card, params);

                    } else {
                        remainingSeconds = totalSeconds;
                        timeView.setText(formatDisplay(totalSeconds));
                    }
                }
                break;

            case R.id.btn_action:
                if (closeMode) {
                    // Closing stops any running countdown, alarm and the scheduler's thread, then
                    // disables ReceiverTimer, which attach() enables.
                    savePosition();
                    if (runState == 0) {
                        alarmManager.cancel(alarmIntent);
                        tickFuture.cancel(true);
                    }
                    scheduler.shutdownNow();
                    ((Context) host).getPackageManager().setComponentEnabledSetting(new ComponentName(
                            "cz.zallavex.floatingtools", "cz.zallavex.floatingtools.ReceiverTimer"),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    host.removeTool(toolId);

                } else {
                    switch (runState) {
                        case 1:
                            // Resumes from remainingSeconds, which a pause leaves at the last
                            // tick's value; the extra second is the one traced at the ticker.
                            endTime = SystemClock.elapsedRealtime() + (remainingSeconds + 1) * 1000;

                            // A wakeup alarm on the elapsed-realtime clock, allowed to fire while
                            // the device idles.
                            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, alarmIntent);

                            actionButton.setImageResource(R.drawable.ic_stop_circle_black_48dp);
                            // The first tick comes one second after start, then one per second.
                            tickFuture = scheduler.scheduleAtFixedRate(ticker, 1, 1, TimeUnit.SECONDS);
                            break;

                        case 0:
                            tickFuture.cancel(true);
                            actionButton.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
                            break;
                    }

                    runState = (runState + 1) % 2;
                }
                break;
        }
    }


    @Override
    void onLongPress() {
        // Long press is ignored while the setup face is shown, so close mode can be entered only
        // from the primary face.
        if (primaryLayout.getVisibility() == View.VISIBLE) {
            closeMode = !closeMode;
            if (closeMode) {
                actionButton.setImageResource(R.drawable.ic_close_black_48dp);

            } else {
                switch (runState) {
                    case 1:
                        actionButton.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
                        break;

                    case 0:
                        actionButton.setImageResource(R.drawable.ic_stop_circle_black_48dp);
                        break;
                }
            }
        }
    }


    @Override
    void applyTheme() {
        super.applyTheme();
        int textColor = ContextCompat.getColor(card.getContext(), R.color.textPrimary);
        timeView.setTextColor(textColor);
        actionButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        actionButton.setBackgroundResource(R.drawable.ft_ripple);
        okButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        okButton.setBackgroundResource(R.drawable.ft_ripple);

        // NumberPicker.setTextColor exists only from API 29, so older devices keep the pickers'
        // default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hoursPicker.setTextColor(textColor);
            minutesPicker.setTextColor(textColor);
            secondsPicker.setTextColor(textColor);
        }
    }


    @Override
    boolean attach() {
        super.attach();

        primaryLayout = card.findViewById(R.id.lay_primary);
        setupLayout = card.findViewById(R.id.lay_setup);
        timeView = card.findViewById(R.id.tv_timer);
        hoursPicker = card.findViewById(R.id.np_hours);
        minutesPicker = card.findViewById(R.id.np_minutes);
        secondsPicker = card.findViewById(R.id.np_seconds);
        okButton = card.findViewById(R.id.btn_ok);

        actionButton.setColorFilter(ContextCompat.getColor(card.getContext(), R.color.textPrimary), PorterDuff.Mode.SRC_IN);

        okButton.setColorFilter(ContextCompat.getColor(card.getContext(), R.color.textPrimary), PorterDuff.Mode.SRC_IN);

        // These ranges cap a set duration at 23:59:59; the all-zero choice becomes 24 h in onTap.
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);

        hoursPicker.setFormatter(pickerFormatter);
        minutesPicker.setFormatter(pickerFormatter);
        secondsPicker.setFormatter(pickerFormatter);

        timeView.setOnTouchListener(touchListener);
        okButton.setOnTouchListener(touchListener);

        timeView.setText(formatDisplay(totalSeconds));

        // Fetched here, so ticker and the start and close paths need attach to have run first.
        alarmManager = (AlarmManager) ((Context) host).getSystemService(Context.ALARM_SERVICE);

        ((Context) host).getPackageManager().setComponentEnabledSetting(new ComponentName(
                "cz.zallavex.floatingtools", "cz.zallavex.floatingtools.ReceiverTimer"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        applyLayout();

        restorePosition();
        return true;
    }


    // </FloatingTool>
}
