/*
 * Ties this ToolTile subclass to flag 32, which ServiceMain builds as CalculatorTool.
 */
package cz.zallavex.floatingtools;

public class TileCalculator extends ToolTile {

    @Override
    int getToolId() {
        return 32;
    }
}
