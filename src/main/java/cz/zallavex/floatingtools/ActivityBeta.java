/*
 * Runs a helper screen driven by intent extras: "unlock" asks to dismiss the keyguard, "shortcut"
 * rebroadcasts a tool to ReceiverLauncher, "intro" shows the intro layout, and otherwise "message"
 * chooses the text and the buttons. The message resource id is kept in messageResId. It is reused
 * as the switch key in onClick and as the permission request code, so onRequestPermissionsResult
 * can tell which tool to start. A granted overlay permission returns through onActivityResult,
 * which either reopens this screen in intro mode or starts ServiceMain. Both places that start
 * ServiceMain use startForegroundService from Android O.
 */
package cz.zallavex.floatingtools;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class ActivityBeta extends AppCompatActivity implements View.OnClickListener {

    /**
     * String resource id taken from the "message" extra. It picks the text, the visible buttons
     * and the onClick branch, and it doubles as the permission request code.
     */
    private int messageResId;
    /**
     * True when the intent carried "intro". It chooses between the intro layout and the message
     * layout.
     */
    private boolean introMode;
    /**
     * Bound only in intro mode and read only when introMode is true.
     */
    private CheckBox introCheckBox = null;

    /**
     * An empty grantResults array, as when a request is interrupted, counts as denied and shows a
     * toast.
     */
    private void startToolIfGranted(int[] grantResults, int tool) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ActivityBeta.this, ReceiverLauncher.class);
            intent.putExtra("tool", tool);

            try {
                // The tool number is also the PendingIntent request code. FLAG_CANCEL_CURRENT
                // cancels an earlier PendingIntent with the same code, so the sent broadcast
                // carries this call's extras.
                PendingIntent.getBroadcast(
                        getApplicationContext(),
                        tool,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                ).send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ActivityBeta.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On Android O exactly, returning without the overlay permission closes the screen. On
        // other levels the screen stays open until a button is pressed.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && !Settings.canDrawOverlays(this))
            finish();

        // requestCode is not checked, so any result that finds the overlay permission granted
        // continues the launch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            if(getSharedPreferences("Settings", MODE_PRIVATE)
                    .getBoolean("intro", true)) {
                // The intent is replaced before recreate so the new onCreate reads "intro" and the
                // saved "tool" and builds the intro layout.
                setIntent(ToolUtils.createToolIntent(this)
                        .putExtra("intro", true)
                        .putExtra("tool", getIntent().getIntExtra("tool", -1)));

                recreate();
            }
            else {
                // The intro was already turned off, so the tool service starts directly, carrying
                // the tool number or -1.
                Intent intent = new Intent(this, ServiceMain.class);
                intent.putExtra("tool", getIntent().getIntExtra("tool", -1));

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(intent);
                else
                    startService(intent);

                finish();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.beta_ok:
                if(introMode)
                {
                    // Ticking the box stores "intro" as false, so ReceiverLauncher and
                    // onActivityResult skip the intro on later launches.
                    if(introCheckBox.isChecked()) {
                        getSharedPreferences("Settings", MODE_PRIVATE).edit().putBoolean("intro", false).apply();
                    }

                    Intent intent = new Intent(this, ServiceMain.class);
                    intent.putExtra("tool", getIntent().getIntExtra("tool", -1));

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        startForegroundService(intent);
                    else
                        startService(intent);

                    finish();
                }
                else {
                    // Permission messages request the permission named in the "permID" extra. The
                    // overlay message opens the system overlay settings, and any unlisted message
                    // just closes the screen.
                    switch (messageResId) {
                        case R.string.permission_flashlight:
                        case R.string.permission_mirror:
                            // Runtime permissions exist only from Android M. Below that nothing is
                            // requested and the screen stays open.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(new String[]{getIntent().getStringExtra("permID")}, messageResId);
                            break;
                        case R.string.dlg_beta_message_permission:
                            // The result comes back to onActivityResult, which does not look at
                            // the code 251.
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 251);
                            break;
                        case R.string.message_jot_not_installed:
                            // If opening the first link throws, the generic link is tried instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.jot_link))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Exception ex) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.jot_link_generic))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                            finish();
                            break;
                        default:
                            finish();
                            break;
                    }
                }
                break;
            case R.id.beta_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // An "unlock" intent asks the system to dismiss the keyguard from Android O, ignores any
        // failure, and then finishes.
        if(getIntent().getBooleanExtra("unlock", false)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).requestDismissKeyguard(this, null);
                }
            } catch (Exception ex) {
            }
            finish();
        }

        // A shortcut intent rebroadcasts its tool to ReceiverLauncher. With no tool (-1) nothing
        // is sent, and the activity finishes either way.
        if(getIntent().getBooleanExtra("shortcut", false))
        {
            int tool = getIntent().getIntExtra("tool", -1);

            if(tool != -1) {
                Intent broadcast = new Intent(this, ReceiverLauncher.class);
                broadcast.putExtra("tool", tool);
                sendBroadcast(broadcast);
            }
            finish();
        }

        introMode = getIntent().getBooleanExtra("intro", false);

        if(introMode)
        {
            setContentView(R.layout.activity_beta_intro);
            introCheckBox = findViewById(R.id.intro_checkbox);
        }
        else {
            // In the next line, messageResId is assigned inline while the text is set, falling
            // back to the unknown-message string when there is no "message" extra.
            setContentView(R.layout.activity_beta);
            ((TextView) findViewById(R.id.beta_message)).setText(messageResId = getIntent().getIntExtra("message", R.string.dlg_beta_message_unknown));

            // The overlay and not-installed messages show Cancel and the title. Permission
            // messages show Cancel and relabel OK as Continue. Any other message keeps only OK.
            switch (messageResId) {
                case R.string.dlg_beta_message_permission:
                case R.string.message_jot_not_installed:
                    Button cancel = findViewById(R.id.beta_cancel);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(this);
                    findViewById(R.id.beta_title).setVisibility(View.VISIBLE);
                    break;
                case R.string.permission_flashlight:
                case R.string.permission_mirror:
                    cancel =  findViewById(R.id.beta_cancel);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(this);
                    ((Button)findViewById(R.id.beta_ok)).setText(R.string.button_continue);
                    break;
            }
        }

        // OK is wired in both layouts. Cancel is wired only for the messages handled above.
        findViewById(R.id.beta_ok).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is always stored, but the screen is rebuilt only when its message differs
        // from the one shown.
        if(intent.getIntExtra("message", R.string.dlg_beta_message_unknown) != messageResId)
            recreate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is the message resource id that onClick passed to requestPermissions.
        // R.string.permission_flashlight leads to tool 2 and R.string.permission_mirror to tool 4.
        // Every result closes the screen.
        switch (requestCode) {
            case R.string.permission_flashlight:
                startToolIfGranted(grantResults, 2);
                break;
            case R.string.permission_mirror:
                startToolIfGranted(grantResults, 4);
                break;
        }
        finish();
    }
}
