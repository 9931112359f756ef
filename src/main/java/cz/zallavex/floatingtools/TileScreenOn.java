/*
 * Ties this ToolTile subclass to flag 1, which ServiceMain builds as ScreenOnTool.
 */
package cz.zallavex.floatingtools;

public class TileScreenOn extends ToolTile {

    @Override
    int getToolId() {
        return 1;
    }
}
