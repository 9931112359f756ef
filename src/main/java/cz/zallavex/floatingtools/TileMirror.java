/*
 * Ties this ToolTile subclass to flag 4, which ServiceMain builds as MirrorTool.
 */
package cz.zallavex.floatingtools;

public class TileMirror extends ToolTile {

    @Override
    int getToolId() {
        return 4;
    }
}
