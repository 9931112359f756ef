/*
 * Receives tool launch broadcasts and routes each one by its "tool" extra. Tool 64 is handed to
 * another package. Any other tool may first trigger an unlock request, and from Android M it needs
 * the overlay permission before launchTool runs. launchTool shows the intro until the "intro"
 * preference is cleared and starts ServiceMain after that.
 */
package cz.zallavex.floatingtools;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public class ReceiverLauncher extends BroadcastReceiver {

    /**
     * "intro" defaults to true, so every launch goes through the intro screen until onClick in
     * ActivityBeta clears it. After that ServiceMain starts, as a foreground service from Android
     * O.
     */
    private void launchTool(Context context, int tool) {
        if (context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("intro", true)) {
            context.startActivity(ToolUtils.createToolIntent(context)
                    .putExtra("intro", true)
                    .putExtra("tool", tool)
            );
        } else {

            Intent intent = new Intent(context, ServiceMain.class);
            intent.putExtra("tool", tool);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent);
            else
                context.startService(intent);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Sent first to close open system dialogs before anything else is shown.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Defaults to -1 when the extra is absent; the value is passed on unchanged.
        int tool = intent.getIntExtra("tool", -1);

        // 64 is not started here; the launch is passed to the separate cz.zallavex.jot package, or the
        // helper screen reports that it is missing.
        if (tool == 64) {
            PackageManager mgr = context.getPackageManager();
            try {
                mgr.getPackageInfo("cz.zallavex.jot", 0);
                // Jot is installed: hand the launch over to its receiver

                Intent i = new Intent();
                i.putExtra("action", 1);
                i.putExtra("ft", true);
                i.setComponent(new ComponentName("cz.zallavex.jot", "cz.zallavex.jot.ReceiverLauncher"));
                context.sendBroadcast(i);
            } catch (PackageManager.NameNotFoundException ex) {
                // When the package is not installed, the helper screen opens with the
                // not-installed message instead.
                context.startActivity(ToolUtils.createToolIntent(context)
                        .putExtra("message", R.string.message_jot_not_installed));
            }
        } else {

            try {
                // From Android O, a launch without the "qs" extra asks to unlock when the keyguard
                // is active. Any exception here is ignored, and the launch continues below.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !intent.getBooleanExtra("qs", false)) {
                    boolean keyguardEnabled = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();

                    if (keyguardEnabled) {
                        context.startActivity(ToolUtils.createToolIntent(
                                context)
                                .putExtra("unlock", true)
                                .putExtra("message", R.string.app_name)
                        );
                    }
                }
            } catch (Exception ex)
            {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the overlay permission is missing, a launch marked "jot" only shows a
                // toast. Any other launch opens the permission message along with the tool, so
                // ActivityBeta can resume it once the permission is granted.
                if (Settings.canDrawOverlays(context)) {
                    launchTool(context, tool);
                } else {
                    if (intent.getBooleanExtra("jot", false)) {
                        Toast.makeText(context, R.string.from_jot_toast, Toast.LENGTH_LONG).show();
                    } else {
                        context.startActivity(ToolUtils.createToolIntent(context)
                                .putExtra("message", R.string.dlg_beta_message_permission)
                                .putExtra("tool", tool));
                    }
                }
            } else {
                // Before Android M there is no overlay permission check.
                launchTool(context, tool);
            }
        }
    }
}
