/*
 * Ties this ToolTile subclass to flag 16, which ServiceMain builds as TimerTool.
 */
package cz.zallavex.floatingtools;

public class TileTimer extends ToolTile {

    @Override
    int getToolId() {
        return 16;
    }
}
