/*
 * A quick-settings tile base class that asks ReceiverLauncher, by broadcast, to open the tool a
 * subclass names, marking the request as coming from quick settings.
 */
package cz.zallavex.floatingtools;

import android.content.Intent;
import android.service.quicksettings.TileService;

abstract class ToolTile extends TileService {

    /** Method for getting the tool id. */
    abstract int getToolId();

    /**
     * Once the device is unlocked, waits 375 ms and then closes the system dialogs.
     */
    Runnable closeDialogsTask = () -> {
        try {
            Thread.sleep(375);
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            // ignored
        }
    };

    @Override
    public void onClick() {
        super.onClick();

        if (isLocked()) {
            unlockAndRun(closeDialogsTask);
        }

        Intent intent = new Intent(this,ReceiverLauncher.class);
        intent.putExtra("tool",getToolId());

        intent.putExtra("qs", true);

        sendBroadcast(intent);
    }
}
