/*
 * Static lookups keyed by tool flag: default saved-position strings, preference keys, tile and
 * launcher icons, titles, a position-index-to-flag table and the intent for message screens.
 */
package cz.zallavex.floatingtools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

class ToolUtils {

    /**
     * NEW_TASK is required to start an activity from a service context, and EXCLUDE_FROM_RECENTS
     * keeps the message screen out of the recents list.
     */
    static Intent createToolIntent(Context context) {
        Intent i = new Intent(context, ActivityBeta.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return i;
    }

    /**
     * -1000 in x and y is the never-saved sentinel that makes restorePosition center the tool, and
     * the third field is state 1; flags 4 and 16 carry a fourth field. Flags without a case, such
     * as 64, get null.
     */
    static String defaultPosition(int tool) {
        switch (tool) {
            case 1:
                return "-1000,-1000,1";
            case 2:
                return "-1000,-1000,1";
            case 4:
                return "-1000,-1000,1,1";
            case 8:
            case 32:
                return "-1000,-1000,1";
            case 16:
                return "-1000,-1000,1,300";
            default:
                return null;
        }
    }

    /**
     * Example: flag 16 gives the key "#16".
     */
    static String getPrefKey(int toolId) {
        return "#" + toolId;
    }

    /**
     * Before Android 10 this always reports a light theme.
     */
    static boolean isDarkTheme(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        return false;
    }

    /**
     * Returns -1 for a flag without a tile icon.
     */
    static int getTileIcon(int toolId) {
        switch (toolId) {
            case 1:
                return R.drawable.ic_tool_screenon_24dp;
            case 2:
                return R.drawable.ic_tool_flashlight_24dp;
            case 4:
                return R.drawable.ic_tool_mirror_24dp;
            case 8:
                return R.drawable.ic_tool_stopwatch_24dp;
            case 16:
                return R.drawable.ic_tool_timer_24dp;
            case 32:
                return R.drawable.ic_tool_calc_24dp;
            case 64:
                return R.drawable.ic_tool_jot_24dp;
            default:
                return -1;
        }
    }

    /**
     * Flag 4 maps to the tool_camera string; unknown flags return -1.
     */
    static int getToolTitle(int toolId) {
        switch (toolId) {
            case 1:
                return R.string.tool_screenon;
            case 2:
                return R.string.tool_flashlight;
            case 4:
                return R.string.tool_camera;
            case 8:
                return R.string.tool_stopwatch;
            case 16:
                return R.string.tool_timer;
            case 32:
                return R.string.tool_calculator;
            case 64:
                return R.string.tool_jot;
            default:
                return -1;
        }
    }

    /**
     * Adaptive drawables on Android O and later, 48dp ones before; -1 for an unknown flag on
     * either path.
     */
    static int getLauncherIcon(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (id == 1) return R.drawable.ic_adaptive_screenon;
            else if (id == 2) return R.drawable.ic_adaptive_flashlight;
            else if (id == 4) return R.drawable.ic_adaptive_mirror;
            else if (id == 8) return R.drawable.ic_adaptive_stopwatch;
            else if (id == 16) return R.drawable.ic_adaptive_timer;
            else if (id == 32) return R.drawable.ic_adaptive_calc;
            else if (id == 64) return R.drawable.ic_adaptive_jot;
        } else {
            if (id == 1) return R.drawable.ic_launcher_screenon_48dp;
            else if (id == 2) return R.drawable.ic_launcher_flashlight_48dp;
            else if (id == 4) return R.drawable.ic_launcher_mirror_48dp;
            else if (id == 8) return R.drawable.ic_launcher_stopwatch_48dp;
            else if (id == 16) return R.drawable.ic_launcher_timer_48dp;
            else if (id == 32) return R.drawable.ic_launcher_calc_48dp;
            else if (id == 64) return R.drawable.ic_launcher_jot_48dp;
        }
        return -1;
    }

    /**
     * Maps a 1-based position to a flag in the order 1, 8, 16, 4, 2, 32, 64; e.g. index 3 gives
     * 16, and anything outside 1 to 7 gives -1.
     */
    static int indexToToolFlag(int i) {
        switch (i) {
            case 1:
                return 1;
            case 2:
                return 8;
            case 3:
                return 16;
            case 4:
                return 4;
            case 5:
                return 2;
            case 6:
                return 32;
            case 7:
                return 64;
            default:
                return -1;
        }
    }

}
