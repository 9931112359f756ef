/*
 * Runs a round floating button that keeps the screen on through View.setKeepScreenOn on its own
 * button. attach() starts it in the kept-on state with the on icon, which matches screenOn's
 * initial true. Each tap flips the flag, the keep-screen-on setting and the icon together. A long
 * press toggles close mode, in which the icon becomes a close sign and the next tap clears
 * keep-screen-on, saves the position and asks the host to remove the tool.
 */
package cz.zallavex.floatingtools;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
class ScreenOnTool extends FloatingTool {

    /**
     * Mirrors whether keep-screen-on is set on actionButton; onTap and onLongPress read it to
     * choose the icon.
     */
    private boolean screenOn = true;


    ScreenOnTool(Context context, int toolId, String position) {
        super(context, toolId, position, R.layout.tool_button);
    }


    private void applyLayout() {
        params.height = params.width = toolSize;
        actionButton.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
        // A radius of half the side turns the square card into a circle.
        card.setRadius(toolSize / 2);
    }


    // <FloatingTool>


    @Override
    void onTap(View pView) {
        if (pView.getId() == R.id.btn_action) {
            if (closeMode) {
                if (screenOn) actionButton.setKeepScreenOn(false);
                savePosition();
                host.removeTool(toolId);
            } else {
                screenOn = !screenOn;
                if (screenOn) {
                    actionButton.setKeepScreenOn(true);
                    actionButton.setImageResource(R.drawable.ic_screenon_on_48dp);
                } else {
                    actionButton.setKeepScreenOn(false);
                    actionButton.setImageResource(R.drawable.ic_screenon_off_48dp);
                }
            }
        }
    }


    @Override
    void onLongPress() {
        closeMode = !closeMode;
        if (closeMode) actionButton.setImageResource(R.drawable.ic_close_black_48dp);
        else if (screenOn) actionButton.setImageResource(R.drawable.ic_screenon_on_48dp);
        else actionButton.setImageResource(R.drawable.ic_screenon_off_48dp);
    }


    @Override
    void applyTheme() {
        super.applyTheme();
        actionButton.setColorFilter(ContextCompat.getColor(card.getContext(), R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        actionButton.setBackgroundResource(R.drawable.ft_ripple);
    }


    @Override
    boolean attach() {
        super.attach();

        actionButton.setKeepScreenOn(true);
        actionButton.setImageResource(R.drawable.ic_screenon_on_48dp);

        applyLayout();

        restorePosition();
        return true;
    }


    // </FloatingTool>
}
