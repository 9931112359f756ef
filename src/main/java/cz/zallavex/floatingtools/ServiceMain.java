/*
 * Foreground service that owns every floating tool window and acts as their ToolHost.
 * onStartCommand reads the "tool" flag and "action" extras, then either builds, attaches and
 * registers the matching FloatingTool subclass in a sparse array keyed by flag, or blinks the tool
 * already on screen. A 1 px wide, full-height overlay that takes neither focus nor touches reports
 * its screen y on each layout change, and every registered tool is shifted by the difference.
 * Tools reach the window manager, preferences, status bar height and overlap test through the host
 * methods, and the service stops itself once no tool is left.
 */
package cz.zallavex.floatingtools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

public class ServiceMain extends LifecycleService implements ToolHost {
    /**
     * Flag of the tool last registered or raised; overlapsOtherTool reports false for it, so that
     * tool is not removed and re-added again while it stays in front.
     */
    public int lastMovedTool;
    /**
     * -1 until the overlay's first layout records its screen y.
     */
    public int lastOverlayY = -1;
    public int uiModeBits;  // night mode bits, used to detect dark mode changes on Android 10+
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Reused buffer for getLocationOnScreen: index 0 holds x, index 1 holds y.
     */
    private int[] overlayLocation = new int[2];
    /**
     * Registered tools keyed by flag; a tool is stored only after its attach returned true.
     */
    private SparseArray<FloatingTool> tools = new SparseArray<>();
    private SharedPreferences preferences;

    /* Initialize the full-height transparent overlay used to detect shifts of the screen layout, e.g. when the status bar appears or hides */
    private void addLayoutWatcher() {
        // Also sets the window manager that the other host methods and the tools use, so this must
        // run before any tool is attached.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayView = new View(this);

        // 1 px wide so it covers almost nothing, MATCH_PARENT tall so its top follows layout
        // shifts; not touchable and not focusable so it never intercepts input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        lp.x = 0;
        lp.y = 0;
        windowManager.addView(overlayView, lp);
        overlayView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int il, int it, int ir, int ib, int ol, int ot, int oir, int ob) {
                overlayView.getLocationOnScreen(overlayLocation);
                // The first report only sets the baseline; a later report with a new y shifts the
                // tools. Example: baseline 0 and new y 63 shift every tool by 63, and 63 becomes
                // the baseline.
                if (lastOverlayY == -1) {
                    lastOverlayY = overlayLocation[1];
                } else if (lastOverlayY != overlayLocation[1]) {
                    shiftTools(overlayLocation[1] - lastOverlayY);
                    lastOverlayY = overlayLocation[1];
                }
            }
        });
    }

    /* Shift currently present tools by given offset in Y axis */
    private void shiftTools(int offset) {
        // Iterates by index because the keys are sparse flags such as 1, 8 and 32.
        for (int i = 0; i < tools.size(); i++) {
            FloatingTool t = tools.valueAt(i);
            t.moveBy(offset);
        }
    }

    /****************************************************************************************************
     * Implementation of {@link ToolHost} methods / properties
     ****************************************************************************************************/
    @Override
    public void removeTool(int id) {
        // The view is removed only for a registered tool, but the key is removed in any case.
        FloatingTool t = tools.get(id);
        if (t != null) windowManager.removeView(t.getView());
        tools.remove(id);
        // Last tool gone: the service stops, and onDestroy then removes the overlay.
        if (tools.size() == 0) stopSelf();
    }

    @Override
    public WindowManager getWindowManager() {
        return windowManager;
    }

    @Override
    public int getLastOverlayY() {
        return lastOverlayY;
    }

    @Override
    public void savePreference(String key, String value) {
        // apply writes to disk asynchronously, but later reads from the same preferences see the
        // value at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public int getStatusBarHeight() {
        // Looks up the platform status_bar_height dimension by name; returns 0 when it is not
        // found, which makes the y corrections add or subtract nothing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) return getResources().getDimensionPixelSize(resourceId);
        else return 0;
    }

    /* Check if the tool with given ID is overlapping any other tools currently present */
    @Override
    public boolean overlapsOtherTool(int id) {
        // A lone tool cannot overlap anything, and the last moved tool is treated as already in
        // front.
        if (tools.size() <= 1 || id == lastMovedTool) return false;

        FloatingTool myTool = tools.get(id);
        if (myTool == null) return false;

        // Bounds come from each window's layout x and y plus its view's width and height.
        int myLeft = ((WindowManager.LayoutParams) myTool.getView().getLayoutParams()).x;
        int myRight = myLeft + myTool.getView().getWidth();
        int myTop = ((WindowManager.LayoutParams) myTool.getView().getLayoutParams()).y;
        int myBottom = myTop + myTool.getView().getHeight();

        for (int i = 0; i < tools.size(); i++) {
            FloatingTool t = tools.valueAt(i);
            if (t.toolId != id) {
                int left = ((WindowManager.LayoutParams) t.getView().getLayoutParams()).x;
                int right = left + t.getView().getWidth();
                int top = ((WindowManager.LayoutParams) t.getView().getLayoutParams()).y;
                int bottom = top + t.getView().getHeight();
                // Comparisons are inclusive, so touching edges count: a tool spanning x 0 to 100
                // overlaps one starting at x 100.
                if (myLeft <= right && left <= myRight && myTop <= bottom && top <= myBottom) {
                    // Recorded so the caller's remove-and-add to the front happens once, until
                    // another tool is moved.
                    lastMovedTool = id;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showMessage(int resId) {
        // Starts ActivityBeta as a new task outside recents, passing the string resource id as the
        // "message" extra.
        Intent i = ToolUtils.createToolIntent(this)
                .putExtra("message", resId);
        startActivity(i);
    }

    /****************************************************************************************************/

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; super is still called so LifecycleService can dispatch its
        // lifecycle event.
        super.onBind(intent);
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Night-mode bits are compared only on Android 10 and later; on a change the theme is set
        // again and each tool recolors its card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != uiModeBits) {
            uiModeBits = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            setTheme(R.style.FTools);
            for (int i = 0; i < tools.size(); i++) {
                FloatingTool t = tools.valueAt(i);
                t.applyTheme();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any tool inflates its layout from this context.
        setTheme(R.style.FTools);
        // Baseline for the dark-mode check in onConfigurationChanged.
        uiModeBits = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created only once; later starts reuse it.
            if (notificationMgr.getNotificationChannel("cz.zallavex.floatingtools.foreground") == null) {
                // IMPORTANCE_MIN with lights, badge and vibration off keeps the running
                // notification quiet.
                NotificationChannel notificationChannel = new NotificationChannel("cz.zallavex.floatingtools.foreground",
                        getString(R.string.notification_channel_tool_running), NotificationManager.IMPORTANCE_MIN);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setDescription(getString(R.string.notification_channel_description));
                notificationMgr.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "cz.zallavex.floatingtools.foreground");
            builder.setOngoing(true);
            builder.setShowWhen(false);
            builder.setSmallIcon(R.drawable.ic_ft_24);
            builder.setColor(ContextCompat.getColor(this, R.color.lightAccent));
            builder.setColorized(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentText(getResources().getString(R.string.notification_tool_running));
            // Foreground status is requested only on Android O and later, where notification
            // channels exist.
            startForeground(-2, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        // Removes every tool window and then the overlay, if it was attached.
        for (int i = 0; i < tools.size(); i++) {
            FloatingTool t = tools.valueAt(i);
            windowManager.removeView(t.getView());
        }
        if (overlayView != null && overlayView.isAttachedToWindow()) windowManager.removeView(overlayView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the foreground notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean actionTap;
        int toolId;

        // A null intent maps to flag -1 with no action.
        if (intent != null) {
            toolId = intent.getIntExtra("tool", -1);
            actionTap = intent.getBooleanExtra("action", false);
        } else {
            toolId = -1;
            actionTap = false;
        }
        FloatingTool newTool;

        // stopSelf only requests a stop; this method still runs to its end.
        if (toolId == -1) stopSelf();
        // The watcher is added once, before the first tool is registered, so the service has a
        // single overlay, which onDestroy removes.
        if (overlayView == null) {
            addLayoutWatcher();
        }

        // Reaches the switch for an unregistered flag, or for any flag when action is set;
        // otherwise the tool is already registered and is blinked.
        if (actionTap || tools.get(toolId) == null) {
            // Saved "x,y,state..." string, or the flag's default with -1000 sentinels when nothing
            // has been saved.
            String toolPosition = preferences.getString(ToolUtils.getPrefKey(toolId), ToolUtils.defaultPosition(toolId));
            switch (toolId) {
                case 1:
                    newTool = new ScreenOnTool(this, toolId, toolPosition);
                    break;
                case 2:
                    // Flags 2 and 4 exclude each other: if the other is registered, error_generic
                    // is shown and no tool is made.
                    if (tools.get(4) != null) {
                        showMessage(R.string.error_generic);
                        newTool = null;
                    } else newTool = new FlashlightTool(this, toolId, toolPosition);
                    break;
                case 4:
                    if (tools.get(2) != null) {
                        showMessage(R.string.error_generic);
                        newTool = null;
                    } else newTool = new MirrorTool(this, toolId, toolPosition);
                    break;
                case 8:
                    newTool = new StopwatchTool(this, toolId, toolPosition);
                    break;
                case 16:
                    // An action start for flag 16 builds nothing: it asks the registered TimerTool
                    // to finish if it is done.
                    if (actionTap) {
                        try {
                            ((TimerTool) tools.get(16)).finishIfDone();
                        } catch (Exception e) {
                            // Reached on any exception, including a NullPointerException when no
                            // timer is registered; the ReceiverTimer component is disabled without
                            // killing the app.
                            getPackageManager().setComponentEnabledSetting(new ComponentName("cz.zallavex.floatingtools",
                                    "cz.zallavex.floatingtools.ReceiverTimer"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }
                        newTool = null;
                    } else newTool = new TimerTool(this, toolId, toolPosition);
                    break;
                case 32:
                    newTool = new CalculatorTool(this, toolId, toolPosition);
                    break;
                // Flags without a case, including -1 and 64, create nothing.
                default:
                    newTool = null;
            }

            // attach runs here, and the tool is registered only if it returns true; it then
            // becomes the last moved tool, so it is not raised again right away.
            if (newTool != null && newTool.attach()) {
                tools.put(toolId, newTool);
                lastMovedTool = toolId;
            } else if (tools.size() == 0) {    // still nothing running, exit
                stopSelf();
            }
        } else {    // tool is already on screen, blink it
            tools.get(toolId).blink();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
