/*
 * Ties this ToolTile subclass to flag 64, matched to the jot icon and title.
 */
package cz.zallavex.floatingtools;

public class TileJot extends ToolTile {

    @Override
    int getToolId() {
        return 64;
    }
}
