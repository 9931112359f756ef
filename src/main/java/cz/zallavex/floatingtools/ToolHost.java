package cz.zallavex.floatingtools;

import android.view.WindowManager;

/**
 * Defines the contract for classes hosting individual {@link FloatingTool} implementations
 */
public interface ToolHost {
    /**
     * @return the window manager the tools' views are added to
     */
    WindowManager getWindowManager();

    /**
     * Returns the last known Y position of the full-height overlay on screen
     */
    int getLastOverlayY();

    /**
     * Persists the tool's position and state to Shared preferences for the next app's session
     *
     * @param key   Tool preference key
     * @param value   Parameters separated by comma to be saved for the tool
     */
    void savePreference(String key, String value);

    /**
     * @return the height of the android status bar in pixels
     */
    int getStatusBarHeight();

    /**
     * Tests if this tool's surface overlaps other tools on screen
     *
     * @return true if this tool overlaps any other one
     */
    boolean overlapsOtherTool(int toolId);

    /**
     * Removes given tool's instance and connected UI from the screen
     *
     * @param toolId Tool flag
     */
    void removeTool(int toolId);

    /**
     * Displays a message in an explicitly launched activity
     *
     * @param resId String resource of the message
     */
    void showMessage(int resId);
}
