/*
 * Runs a floating stopwatch with a time label and a start/stop button. Starting schedules ticker
 * every 113 ms on a one-thread executor. Each run computes the time since startTime, formats it
 * into the shared timeText and posts to uiHandler, which redraws the label. Stopping cancels the
 * ticks, records stopTime and keeps the total in elapsedTime, so the next start resumes from it.
 * Tapping the label while stopped clears it, and a long press toggles close mode, where the button
 * removes the tool and shuts the executor down.
 */
package cz.zallavex.floatingtools;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
class StopwatchTool extends FloatingTool {

    private TextView timeView;

    /**
     * startTime is backdated by the time already counted on each start; elapsedTime is the total
     * at the last stop and the base for the next start.
     */
    private long startTime, stopTime, elapsedTime;
    private String timeText;
    /**
     * 1 means stopped or paused and 0 means running. A tap on the action button flips it with
     * (runState + 1) % 2.
     */
    private int runState = 1;
    /**
     * A single span instance serves every showTime call, each time attached to a fresh
     * SpannableString.
     */
    private RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.7f);

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> tickFuture;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Example: 3,725,042 ms gives 1 h, then 125,042 gives 2 min, then 5,042 gives 5 s and
            // 42 ms, so "1:02:05.042". Under an hour it is "02:05.042". A local, so a tick still
            // running when the stopwatch stops leaves the resume value alone.
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;

            long hours = elapsedTime / (3600 * 1000);
            long remaining = elapsedTime % (3600 * 1000);

            long minutes = remaining / (60 * 1000);
            remaining = remaining % (60 * 1000);

            long seconds = remaining / 1000;
            remaining = remaining % 1000;

            if (hours == 0) timeText = String.format("%02d:%02d.%03d", minutes, seconds, remaining);
            else timeText = String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, remaining);

            uiHandler.obtainMessage().sendToTarget();
        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs the tool, so messages from the
     * ticker thread are handled there, where the label may be changed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message pMsg) {
            // timeText is written by the ticker thread and read here; a tick that ends after a
            // stop is not shown.
            if (runState == 0) showTime(timeText.length());
        }
    };


    StopwatchTool(Context context, int toolId, String position) {
        super(context, toolId, position, R.layout.tool_stopwatch);
    }


    private void applyLayout() {
        // Wrapping width lets the card widen with the time text, while the height and the square
        // button stay at toolSize.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = toolSize;
        card.setRadius(toolSize / 2);
        timeView.setPadding(2 * borderMargin, borderMargin, 0, borderMargin);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        actionButton.getLayoutParams().width = toolSize;
        actionButton.getLayoutParams().height = toolSize;
        actionButton.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
    }


    private void updateElapsed() {
        // Runs only after a stop, so unlike the ticker it writes the field that the next start
        // builds on. Example: started at 10,000 and stopped at 75,500 gives 65,500 ms, shown as
        // 01:05.500.
        elapsedTime = stopTime - startTime;

        long hours = elapsedTime / (3600 * 1000);
        long remaining = elapsedTime % (3600 * 1000);

        long minutes = remaining / (60 * 1000);
        remaining = remaining % (60 * 1000);

        long seconds = remaining / 1000;
        remaining = remaining % 1000;

        if (hours == 0) timeText = String.format("%02d:%02d.%03d", minutes, seconds, remaining);
        else timeText = String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, remaining);

        showTime(timeText.length());
    }


    // Shrinks the last two characters of the time text
    private void showTime(int pPosition) {
        SpannableString sizedText = new SpannableString(timeText);
        // The span covers the two characters before the given end; with the full length of
        // 01:05.500 that is the final 00. The text needs at least two characters.
        sizedText.setSpan(smallSizeSpan, pPosition - 2, pPosition, 0);
        timeView.setText(sizedText);
    }


    // <FloatingTool>


    @Override
    void onTap(View pView) {
        switch (pView.getId()) {

            case R.id.tv_time:
                // Resets only while stopped; zeroing elapsedTime makes the next start count from
                // zero instead of resuming.
                if (runState == 1) {
                    timeText = ((Context) host).getString(R.string.stopwatch_zero);
                    showTime(timeText.length());
                    elapsedTime = 0;
                }
                break;

            case R.id.btn_action:
                if (closeMode) {
                    savePosition();
                    // The periodic ticks are cancelled so they stop posting updates after removal,
                    // and the scheduler's thread ends.
                    if (runState == 0) tickFuture.cancel(true);
                    scheduler.shutdownNow();
                    host.removeTool(toolId);

                } else {
                    switch (runState) {
                        case 1:
                            actionButton.setImageResource(R.drawable.ic_stop_circle_black_48dp);
                            // Backdating by elapsedTime resumes the count: with 5,000 ms counted
                            // and a start at 100,000, startTime is 95,000, so a tick at 101,000
                            // shows 00:06.000.
                            startTime = SystemClock.elapsedRealtime() - elapsedTime;
                            // A delay of 0 gives an immediate first tick; the future is kept so
                            // the stop and close paths can cancel it.
                            tickFuture = scheduler.scheduleAtFixedRate(ticker, 0, 113, TimeUnit.MILLISECONDS);
                            break;

                        case 0:
                            actionButton.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
                            stopTime = SystemClock.elapsedRealtime();
                            tickFuture.cancel(true);
                            updateElapsed();
                            break;
                    }

                    // The flip comes after the switch because each case branches on the state
                    // being left; after a start it is 0, so uiHandler begins drawing ticks.
                    runState = (runState + 1) % 2;
                }
                break;
        }
    }


    @Override
    void onLongPress() {
        closeMode = !closeMode;
        if (closeMode) {
            actionButton.setImageResource(R.drawable.ic_close_black_48dp);

        } else {
            // Out of close mode the icon shows the next action: play while stopped, stop while
            // running.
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


    @Override
    void applyTheme() {
        super.applyTheme();
        timeView.setTextColor(ContextCompat.getColor(card.getContext(), R.color.textPrimary));
        actionButton.setColorFilter(ContextCompat.getColor(card.getContext(), R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        actionButton.setBackgroundResource(R.drawable.ft_ripple);
    }


    @Override
    boolean attach() {
        super.attach();

        // Looked up before applyLayout, which sets this view's padding and text size.
        timeView = card.findViewById(R.id.tv_time);
        timeView.setOnTouchListener(touchListener);

        // Starts from the stopwatch_zero string, the same text a reset tap shows.
        timeText = ((Context) host).getString(R.string.stopwatch_zero);
        showTime(timeText.length());

        applyLayout();

        restorePosition();
        return true;
    }


    // </FloatingTool>

}
