/*
 * Base class for one draggable overlay tool: attach inflates the layout into a CardView, builds
 * overlay window parameters and hooks one touch listener to both the card and its action button.
 * restorePosition then places the card from a saved "x,y,state..." string, or centers it, and adds
 * it to the host's window manager, so attach must run first. The touch listener tells a tap, a 666
 * ms long press and a drag apart, and calls the onTap and onLongPress hooks that subclasses
 * override. savePosition writes the position and state back through the host, and moveBy and blink
 * act on the window once it is added.
 */
package cz.zallavex.floatingtools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

@SuppressLint("ClickableViewAccessibility")
class FloatingTool {
    int toolId;    // tool flag (1, 2, 4, 8, 16, 32 or 64)
    int toolSize, borderMargin;
    float textSize;
    int state = 1;    // persisted as the last field of the saved position, 1 means default state/initial condition
    boolean closeMode = false;
    CardView card;
    ImageView actionButton;
    WindowManager.LayoutParams params;
    ToolHost host;
    /**
     * Comma-separated string whose first two fields are x and y, parsed by restorePosition; -1000
     * in either means never saved.
     */
    private String savedPosition;
    /**
     * Base drag threshold in pixels from a dimension resource; a touch must travel more than five
     * times this before it counts as a drag.
     */
    private int layoutId, moveMargin;

    FloatingTool(Context c, int id, String savedPos, int layout) {
        toolId = id;
        savedPosition = savedPos;
        layoutId = layout;
        host = (ToolHost) c;
    }

    /****************************************************************************************************
     * Touch event handling
     ****************************************************************************************************/
    private boolean pressed, moved, longPressFired;
    /**
     * Created without a looper argument, so it runs longPressTask on the thread that constructed
     * the tool.
     */
    private Handler handler = new Handler();
    /**
     * Fires only while the finger is still down and no drag has started; setting longPressFired
     * makes ACTION_UP skip onTap, so one press never yields both.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (pressed && !moved) {
                card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onLongPress();
                longPressFired = true;
            }
        }
    };
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Window position at ACTION_DOWN, the reference the drag threshold is measured from.
        int startX, startY;
        // Offset of the finger from the card's top-left corner, with lastOverlayY folded into the
        // y part, so the raw screen position minus this offset keeps that point under the finger.
        int grabX = -1, grabY = -1;
        Rect rect;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancelled on ACTION_UP and on a confirmed drag, so it only runs if the press
                    // is held in place for 666 ms.
                    handler.postDelayed(longPressTask, 666);
                    pressed = true;
                    longPressFired = false;
                    // Touch on the card itself: the event coordinates are already relative to the
                    // card.
                    if (v instanceof CardView) {
                        grabX = (int) e.getX();
                        grabY = (int) e.getY() + host.getLastOverlayY();
                    } else {
                        // Touch on the action button: its rect is mapped into card coordinates so
                        // the button's position inside the card is added to the offset.
                        rect = new Rect();
                        v.getDrawingRect(rect);
                        card.offsetDescendantRectToMyCoords(v, rect);
                        grabX = (int) e.getX() + rect.left;
                        grabY = (int) e.getY() + rect.top + host.getLastOverlayY();
                    }
                    // Example: rawY 800, touch y 20 on the card and lastOverlayY 63 give grabY 83
                    // and startY 717.
                    startX = (int) e.getRawX() - grabX;
                    startY = (int) e.getRawY() - grabY;
                    params.x = startX;
                    params.y = startY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // params still holds the position placed by the previous event; e.g. with
                    // moveMargin 4, a drift of more than 20 px on either axis marks a drag and
                    // cancels the long press.
                    if (!moved && (Math.abs(params.x - startX) > (moveMargin * 5) || Math.abs(params.y - startY) > (moveMargin * 5))) {
                        moved = true;
                        handler.removeCallbacks(longPressTask);
                    }
                    params.x = (int) (e.getRawX() - grabX);
                    params.y = (int) (e.getRawY() - grabY);
                    // Until a drag is confirmed the window stays put, so small jitter during a tap
                    // does not shift the tool.
                    if (moved) {
                        host.getWindowManager().updateViewLayout(card, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPressTask);
                    pressed = false;
                    // A tap is reported only when this gesture had no drag and no long press, and
                    // v tells the subclass whether the card or the button was touched.
                    if (!moved && !longPressFired) onTap(v);

                    // Reset here so the next gesture starts as not dragged.
                    moved = false;
                    if (host.overlapsOtherTool(toolId)) {    // Move it to front by removing and adding ¯\_(ツ)_/¯
                        host.getWindowManager().removeView(card);
                        host.getWindowManager().addView(card, params);
                    }

                    break;
            }
            return false;
        }
    };
    /***************************************************************************************************/

    // Blinks the tool, e.g. when it is started again while already on screen
    void blink() {
        // 666 ms with 222 ms ticks: each tick flips the card between invisible and visible, and
        // onFinish forces it visible so the tool never ends hidden, whatever the tick count.
        CountDownTimer timer = new BlinkTimer(666, 222) {
            @Override
            public void onFinish() {
                card.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (visible) card.setVisibility(View.INVISIBLE);
                else card.setVisibility(View.VISIBLE);
                visible = !visible;
            }
        };
        if (host.overlapsOtherTool(toolId)) {    // Move it to front by removing and adding ¯\_(ツ)_/¯
            host.getWindowManager().removeView(card);
            host.getWindowManager().addView(card, params);
        }
        timer.start();
    }

    View getView() {
        return card;
    }

    void loadDimens() {
        // Sizes are read in pixels from dimension resources; the host is cast to Context, so the
        // host must also be a Context.
        toolSize = ((Context) host).getResources().getDimensionPixelSize(R.dimen.tool_size);
        borderMargin = ((Context) host).getResources().getDimensionPixelSize(R.dimen.ft_border_margin_medium);
        textSize = ((Context) host).getResources().getDimension(R.dimen.ft_text_size_medium);
    }

    // Here we're attempting to restore saved position, otherwise centering on screen
    void restorePosition() {
        // Only the first two fields are read here; a non-numeric field makes Integer.valueOf throw
        // NumberFormatException.
        int x = Integer.valueOf(savedPosition.split(",")[0]);
        int y = Integer.valueOf(savedPosition.split(",")[1]);
        if (x == -1000 || y == -1000) {    // Never been saved, centering on screen
            // A WRAP_CONTENT width is not a pixel size, so the card is hidden until its first
            // layout, then centered horizontally by its measured width and shown.
            if (params.width == WindowManager.LayoutParams.WRAP_CONTENT) {
                card.setVisibility(View.INVISIBLE);
                card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the recentering runs a single time, not on every
                        // later layout.
                        card.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        DisplayMetrics metrics = new DisplayMetrics();
                        host.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Example: a 1080 px wide display and a 400 px measured width give x 340.
                        params.x = (metrics.widthPixels - card.getWidth()) / 2;
                        host.getWindowManager().updateViewLayout(card, params);
                        card.setVisibility(View.VISIBLE);
                    }
                });
            }

            DisplayMetrics metrics = new DisplayMetrics();
            host.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Centers using the width and height set in params; e.g. a 1080x1920 display and a
            // 300x200 window give x 390 and y 860.
            params.x = (metrics.widthPixels - params.width) / 2;
            params.y = (metrics.heightPixels - params.height) / 2;

        } else {

            // savePosition removes the status bar height from y when the overlay sits at y 0, so
            // it is added back here under the same condition.
            if (host.getLastOverlayY() == 0) params.y = y + host.getStatusBarHeight();
            else params.y = y;
            params.x = x;
        }
        // Called once per tool, after attach has created card and params.
        host.getWindowManager().addView(card, params);
    }

    void savePosition() {
        // Builds "x,y,state"; e.g. params.y 500, a 63 px status bar and lastOverlayY 0 store y
        // 437, which restorePosition turns back into 500.
        String position = String.valueOf(params.x) + ",";
        if (host.getLastOverlayY() == 0) position += String.valueOf(params.y - host.getStatusBarHeight()) + ",";
        else position += String.valueOf(params.y) + ",";
        position += String.valueOf(state);
        // formatPosition lets a subclass change the string before it is stored under the "#" +
        // toolId key.
        host.savePreference(ToolUtils.getPrefKey(toolId), formatPosition(position));
    }

    void applyTheme() {
        card.setCardBackgroundColor(ContextCompat.getColor(card.getContext(), R.color.FTBackgroundColor));
    }

    String formatPosition(String position) {
        return position;    // To be overridden in subclasses
    }

    /**
     * Hook for a tap; empty here.
     */
    void onTap(View v) {
    }

    /**
     * Hook for a 666 ms hold without a drag; empty here.
     */
    void onLongPress() {
    }

    boolean attach() {
        // Inflated with no parent because the card becomes the root of its own overlay window.
        card = (CardView) ((LayoutInflater) ((Context) host).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

        card.setCardBackgroundColor(ContextCompat.getColor(card.getContext(), R.color.FTBackgroundColor));
        actionButton = card.findViewById(R.id.btn_action);
        // SRC_IN tints the button's icon with textPrimary while keeping its shape.
        actionButton.setColorFilter(ContextCompat.getColor(card.getContext(), R.color.textPrimary), PorterDuff.Mode.SRC_IN);

        int layoutFlag;
        // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not touch modal lets touches outside the card reach the windows behind it, and not
        // focusable keeps key input away from the tool.
        params = new WindowManager.LayoutParams(layoutFlag, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes params.x and params.y offsets from the top-left corner, which the
        // drag and centering math assume.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        card.setOnTouchListener(touchListener);
        // Both views share one listener so a drag can start on the button as well as on the card.
        actionButton.setOnTouchListener(touchListener);

        moveMargin = ((Context) host).getResources().getDimensionPixelSize(R.dimen.tool_move_margin);
        loadDimens();

        return true;    // successfully initialized
    }

    void moveBy(int offset) {
        // Subtracts the offset; e.g. the overlay moving from y 0 to y 63 gives offset 63, and a
        // tool at y 500 goes to 437.
        params.y -= offset;
        host.getWindowManager().updateViewLayout(card, params);
    }
}
