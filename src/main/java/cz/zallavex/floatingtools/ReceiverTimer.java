/*
 * Forwards each broadcast it receives to ServiceMain as tool 16 with "action" set to true, using
 * plain startService on every Android version.
 */
package cz.zallavex.floatingtools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverTimer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, ServiceMain.class);
        i.putExtra("tool", 16);
        i.putExtra("action", true);
        context.startService(i);
    }
}
