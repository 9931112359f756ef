/*
 * Ties this ToolTile subclass to flag 8, which ServiceMain builds as StopwatchTool.
 */
package cz.zallavex.floatingtools;

public class TileStopwatch extends ToolTile {

    @Override
    int getToolId() {
        return 8;
    }
}
