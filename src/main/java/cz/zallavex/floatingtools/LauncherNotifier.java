package cz.zallavex.floatingtools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Posts and cancels the ongoing launcher notification (ID -1) and mirrors whether it is shown in
 * the "launcher" flag of the "Settings" preferences.
 */
class LauncherNotifier {

    /**
     * Hide the notification and save its state in the app's settings.
     * @param context This parameter is used to hide the notification.
     */
    static void hideLauncher(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // -1 is the ID of the launcher notification
        notificationManager.cancel(-1);
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("launcher", false).apply();
    }

    /**
     * The request code is the tool ID, so each distinct tool gets its own PendingIntent. Extras
     * are not part of PendingIntent matching, so with one shared code FLAG_UPDATE_CURRENT would
     * give every slot the last tool's extra. Slots holding the same tool share one intent, which
     * is harmless since their extras match.
     */
    private static PendingIntent createToolPendingIntent(Context context, int toolID) {
        Intent intent = new Intent(context, ReceiverLauncher.class);
        intent.setAction("cz.zallavex.floatingtools");
        intent.putExtra("tool", toolID);
        return PendingIntent.getBroadcast(context.getApplicationContext(), toolID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Show the notification with default configuration and set the state in the app's settings.
     * @param context This parameter is used to show the notification.
     */
    static void showLauncher(Context context) {
        int slot1 = ToolUtils.indexToToolFlag(1), slot2 = ToolUtils.indexToToolFlag(2), slot3 = ToolUtils.indexToToolFlag(3), slot4 = ToolUtils.indexToToolFlag(4),
                slot5 = ToolUtils.indexToToolFlag(5), slot6 = ToolUtils.indexToToolFlag(6), slot7 = ToolUtils.indexToToolFlag(7);

        postLauncherNotification(context,slot1,slot2,slot3,slot4,slot5,slot6,slot7);
    }

    /**
     * Show the notification with the given configuration and set the state in the app's settings.
     * @param context This parameter is used to show the notification.
     * @param slot1 The ID of the tool, which is going to be shown on the launcher's slot 1.
     * @param slot2 The ID of the tool, which is going to be shown on the launcher's slot 2.
     * @param slot3 The ID of the tool, which is going to be shown on the launcher's slot 3.
     * @param slot4 The ID of the tool, which is going to be shown on the launcher's slot 4.
     * @param slot5 The ID of the tool, which is going to be shown on the launcher's slot 5.
     * @param slot6 The ID of the tool, which is going to be shown on the launcher's slot 6.
     * @param slot7 The ID of the tool, which is going to be shown on the launcher's slot 7.
     */
    static void postLauncherNotification(Context context, int slot1, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created once only; later calls skip this block, so edits to these settings will not
            // reach a device where the channel already exists.
            if (null == manager.getNotificationChannel("cz.zallavex.floatingtools.channel.launcher")) {
                // Lowest importance keeps the launcher silent and out of the status bar.
                NotificationChannel launcherChannel = new NotificationChannel("cz.zallavex.floatingtools.channel.launcher", context.getString(R.string.notification_channel_launcher), NotificationManager.IMPORTANCE_MIN);
                launcherChannel.enableLights(false);
                launcherChannel.setShowBadge(false);
                launcherChannel.enableVibration(false);
                launcherChannel.setDescription(context.getString(R.string.notification_channel_description));
                manager.createNotificationChannel(launcherChannel);
            }
        }

        RemoteViews launcherLayout = new RemoteViews(context.getPackageName(), R.layout.launcher);
        launcherLayout.setImageViewResource(R.id.l_slot_1, ToolUtils.getLauncherIcon(slot1));
        launcherLayout.setImageViewResource(R.id.l_slot_2, ToolUtils.getLauncherIcon(slot2));
        launcherLayout.setImageViewResource(R.id.l_slot_3, ToolUtils.getLauncherIcon(slot3));
        launcherLayout.setImageViewResource(R.id.l_slot_4, ToolUtils.getLauncherIcon(slot4));
        launcherLayout.setImageViewResource(R.id.l_slot_5, ToolUtils.getLauncherIcon(slot5));
        launcherLayout.setImageViewResource(R.id.l_slot_6, ToolUtils.getLauncherIcon(slot6));
        launcherLayout.setImageViewResource(R.id.l_slot_7, ToolUtils.getLauncherIcon(slot7));

        launcherLayout.setOnClickPendingIntent(R.id.l_slot_1,createToolPendingIntent(context, slot1));
        launcherLayout.setOnClickPendingIntent(R.id.l_slot_2, createToolPendingIntent(context,slot2));
        launcherLayout.setOnClickPendingIntent(R.id.l_slot_3, createToolPendingIntent(context,slot3));
        launcherLayout.setOnClickPendingIntent(R.id.l_slot_4, createToolPendingIntent(context,slot4));
        launcherLayout.setOnClickPendingIntent(R.id.l_slot_5, createToolPendingIntent(context,slot5));
        launcherLayout.setOnClickPendingIntent(R.id.l_slot_6, createToolPendingIntent(context,slot6));
        launcherLayout.setOnClickPendingIntent(R.id.l_slot_7, createToolPendingIntent(context,slot7));

        // Must be the same channel ID as the one created above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"cz.zallavex.floatingtools.channel.launcher");
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setSmallIcon(R.drawable.ic_ft_24);
        builder.setAutoCancel(false);
        builder.setContent(launcherLayout);
        builder.setOngoing(true);
        builder.setShowWhen(false);

        // Same ID as cancelled in hideLauncher; posting again replaces the existing launcher
        // instead of adding a second one.
        manager.notify(-1, builder.build());

        // Written only after notify, so the flag is set only when posting has not thrown; apply()
        // saves in the background.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("launcher", true).apply();
    }
}
