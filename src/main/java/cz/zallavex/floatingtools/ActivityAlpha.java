/*
 * Shows the main screen: seven buttons broadcast a tool flag to ReceiverLauncher, one row toggles
 * the launcher notification, and three rows open URIs taken from string resources. onCreate wires
 * the listeners and labels each button with the title and icon that ToolUtils gives for indexes 1
 * to 7. It also syncs the switch with the "launcher" value in the "Settings" preferences. onResume
 * then tints each button's left icon, so it depends on onCreate having set those drawables. From
 * Android Q the night mode follows the system, and a configuration change recreates the activity.
 */
package cz.zallavex.floatingtools;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

public class ActivityAlpha extends AppCompatActivity implements View.OnClickListener {

    /**
     * One button for each tool index from 1 to 7. Each is assigned in onCreate and read again in
     * onResume for tinting.
     */
    private Button tool1Button;

    private Button tool2Button;

    private Button tool3Button;

    private Button tool4Button;

    private Button tool5Button;

    private Button tool6Button;

    private Button tool7Button;

    /**
     * Shows whether the launcher notification is on. It is set from the preference in onCreate and
     * flipped by onClick.
     */
    private SwitchCompat notificationSwitch;

    private View.OnClickListener toolClickListener = view -> {
        Intent intentBroadcast = new Intent(view.getContext(), ReceiverLauncher.class);

        // Button k maps to ToolUtils.indexToToolFlag(k). A click on any other view id still sends
        // the broadcast, but without a "tool" extra, which ReceiverLauncher then reads as -1.
        switch (view.getId()) {
            case R.id.item_1:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(1));
                break;
            case R.id.item_2:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(2));
                break;
            case R.id.item_3:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(3));
                break;
            case R.id.item_4:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(4));
                break;
            case R.id.item_5:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(5));
                break;
            case R.id.item_6:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(6));
                break;
            case R.id.item_7:
                intentBroadcast.putExtra("tool", ToolUtils.indexToToolFlag(7));
                break;
        }

        // Explicit broadcast to ReceiverLauncher, which decides how the tool is actually started.
        sendBroadcast(intentBroadcast);
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.item_notification_launcher:

                // The click target is the row, not the switch, so the switch state is set by hand
                // to match whether the launcher was hidden or shown.
                if (notificationSwitch.isChecked()) {
                    LauncherNotifier.hideLauncher(this);
                    notificationSwitch.setChecked(false);
                } else {

                    // Before Android O there are no notification channels, so the launcher can be
                    // shown at once. From O on, it is shown only after the check below passes.
                    boolean canShow = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

                    if (!canShow) {
                        // Any exception thrown during this check is swallowed and leaves canShow
                        // false, so nothing is shown and the switch stays unchecked.
                        try {
                            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            // The launcher counts as blocked when the app's notifications are off
                            // or its channel has importance NONE. In that case a dialog offers the
                            // app's notification settings and canShow stays false.
                            if (!mgr.areNotificationsEnabled() || mgr.getNotificationChannel("cz.zallavex.floatingtools.channel.launcher").getImportance() == NotificationManager.IMPORTANCE_NONE) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlpha.this);
                                builder.setMessage(R.string.notification_warning_main)
                                        .setPositiveButton(R.string.button_yes, (dialog, id) -> {
                                            Intent showSettings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                            showSettings.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                            startActivity(showSettings);
                                        })
                                        .setNegativeButton(R.string.button_no, (dialog, id) -> dialog.dismiss());

                                builder.create().show();
                            } else {
                                canShow = true;
                            }
                        } catch (Exception ex) {
                        }
                    }

                    // Reached with canShow true either on pre-O devices or after the channel check
                    // passed.
                    if (canShow) {
                        LauncherNotifier.showLauncher(this);
                        notificationSwitch.setChecked(true);
                    }
                }

                break;

            // Each of these three rows opens a URI from a string resource. When no installed app
            // handles it, the ActivityNotFoundException is ignored and the click does nothing.
            case R.id.mail:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rdq_email_uri))));
                } catch (ActivityNotFoundException ex) {
                }
                break;

            case R.id.web:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rdq_web_uri))));
                } catch (ActivityNotFoundException ex) {
                }
                break;

            case R.id.store:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rdq_store))));
                } catch (ActivityNotFoundException ex) {
                }
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // From Android Q the night mode follows the system (set in onCreate). A configuration
        // change recreates the activity so onCreate runs again and rereads theme-dependent values
        // such as the task colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the system-following mode is in place while the activity is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // In a dark theme, the task description takes its colour from the resolved colorPrimary
        // attribute. It is given no label or icon.
        if (ToolUtils.isDarkTheme(this)) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            setTaskDescription(new ActivityManager.TaskDescription(null, null, typedValue.data));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alpha);
        findViewById(R.id.item_notification_launcher).setOnClickListener(this);
        findViewById(R.id.mail).setOnClickListener(this);
        findViewById(R.id.web).setOnClickListener(this);
        findViewById(R.id.store).setOnClickListener(this);

        tool1Button = findViewById(R.id.item_1);
        tool2Button = findViewById(R.id.item_2);
        tool3Button = findViewById(R.id.item_3);
        tool4Button = findViewById(R.id.item_4);
        tool5Button = findViewById(R.id.item_5);
        tool6Button = findViewById(R.id.item_6);
        tool7Button = findViewById(R.id.item_7);

        // All seven buttons share one listener, which tells them apart by view id.
        tool1Button.setOnClickListener(toolClickListener);
        tool2Button.setOnClickListener(toolClickListener);
        tool3Button.setOnClickListener(toolClickListener);
        tool4Button.setOnClickListener(toolClickListener);
        tool5Button.setOnClickListener(toolClickListener);
        tool6Button.setOnClickListener(toolClickListener);
        tool7Button.setOnClickListener(toolClickListener);

        tool1Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(1)));
        tool2Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(2)));
        tool3Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(3)));
        tool4Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(4)));
        tool5Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(5)));
        tool6Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(6)));
        tool7Button.setText(ToolUtils.getToolTitle(ToolUtils.indexToToolFlag(7)));

        // The left drawable is the tool's tile icon and the right one is a play arrow. onResume
        // later tints only the left one.
        tool1Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(1)),0, R.drawable.ic_play_arrow_black_24dp, 0);
        tool2Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(2)),0, R.drawable.ic_play_arrow_black_24dp, 0);
        tool3Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(3)),0, R.drawable.ic_play_arrow_black_24dp, 0);
        tool4Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(4)),0, R.drawable.ic_play_arrow_black_24dp, 0);
        tool5Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(5)),0, R.drawable.ic_play_arrow_black_24dp, 0);
        tool6Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(6)),0, R.drawable.ic_play_arrow_black_24dp, 0);
        tool7Button.setCompoundDrawablesWithIntrinsicBounds(ToolUtils.getTileIcon(ToolUtils.indexToToolFlag(7)),0, R.drawable.ic_play_arrow_black_24dp, 0);

        notificationSwitch = findViewById(R.id.switch_notification_launcher);

        // Defaults to true, so on a first launch the switch is on and the launcher is shown.
        boolean launcherEnabled = getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("launcher", true);

        // Runs only on a fresh start. After a recreate, for example from onConfigurationChanged,
        // savedInstanceState is non-null and the launcher is not posted again.
        if (savedInstanceState == null) {

            if (launcherEnabled) {
                LauncherNotifier.showLauncher(this);
            }
        }

        // The switch mirrors the stored preference even when the launcher was not posted here
        // because the activity was recreated.
        notificationSwitch.setChecked(launcherEnabled);

        // Below Android N, the quick settings text is replaced with a different string resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.text_tiles)).setText(R.string.quick_settings_info_old);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SRC_IN keeps each icon's shape and paints it in textPrimary. Doing this in onResume
        // reapplies the tint every time the screen comes back.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);

        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the tile icon
        // set in onCreate. The play arrow on the right is left untinted.
        tool1Button.getCompoundDrawables()[0].setColorFilter(filter);
        tool2Button.getCompoundDrawables()[0].setColorFilter(filter);
        tool3Button.getCompoundDrawables()[0].setColorFilter(filter);
        tool4Button.getCompoundDrawables()[0].setColorFilter(filter);
        tool5Button.getCompoundDrawables()[0].setColorFilter(filter);
        tool6Button.getCompoundDrawables()[0].setColorFilter(filter);
        tool7Button.getCompoundDrawables()[0].setColorFilter(filter);
    }

}
