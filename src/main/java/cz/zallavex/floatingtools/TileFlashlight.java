/*
 * Ties this ToolTile subclass to flag 2, which ServiceMain builds as FlashlightTool.
 */
package cz.zallavex.floatingtools;

public class TileFlashlight extends ToolTile {

    @Override
    int getToolId() {
        return 2;
    }
}
