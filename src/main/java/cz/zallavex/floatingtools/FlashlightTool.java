/*
 * A floating one-button tool that switches the camera flash on and off as a torch. On Android M
 * and later it sets torch mode through CameraManager on the first listed camera. Before M it opens
 * a legacy Camera, sets the flash mode, and starts or stops a preview. attach must succeed first:
 * it checks for a flash, obtains the camera handle and, on M and later, requires the CAMERA
 * permission. A long press turns the button into a close button, and closing switches the torch
 * off and releases the camera before the tool is removed.
 */
package cz.zallavex.floatingtools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

//     Requesting CAMERA permission for accessing device's camera and LED light.
//     Access of the camera is used just for the flashlight.

@SuppressWarnings("deprecation")
@SuppressLint("ClickableViewAccessibility")
class FlashlightTool extends FloatingTool {

    /**
     * Legacy camera handle and its parameters, used only below Android M.
     */
    private Camera camera;
    private Camera.Parameters cameraParams;
    /**
     * Torch controller and the chosen camera id, used only on Android M and later.
     */
    private CameraManager cameraManager;
    private String cameraId = null;

    /**
     * The torch state last requested by a tap; it selects the icon and whether closing must switch
     * the light off first.
     */
    private boolean torchOn = false;

    /**
     * The constructor.
     */
    FlashlightTool(Context context, int toolId, String position) {
        super(context,toolId,position, R.layout.tool_button);
    }

    /**
     * Does nothing when the handles are missing; a CameraAccessException on M and later removes
     * the whole tool.
     */
    private void turnTorchOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != cameraManager && null != cameraId) {
                try {
                    cameraManager.setTorchMode(cameraId,false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    host.removeTool(toolId);
                }
            }
        } else if (null != camera && null != cameraParams) {
            // Fresh parameters are read before the flash mode changes, so the cached copy only
            // signals that the camera opened.
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
        }
    }

    private void turnTorchOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != cameraManager && null != cameraId) {
                try {
                    cameraManager.setTorchMode(cameraId,true);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    host.removeTool(toolId);
                }
            }
        } else if (null != camera && null != cameraParams) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            // On the legacy path the preview is started after torch mode is set, and turnTorchOff
            // stops it again.
            camera.startPreview();
        }
    }

    private void applySize() {
        params.width = params.height = toolSize;
        actionButton.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
        card.setRadius(toolSize / 2);
    }

    @Override
    void onTap(View v) {
        if (v.getId() != R.id.btn_action) {
            return;
        }

        // Closing turns the light off before the camera is released, then clears both handles
        // before the tool is removed.
        if (closeMode) {
            if (torchOn) {
                turnTorchOff();
            }

            savePosition();

            if (camera != null) {
                camera.release();
                camera = null;
            }

            if (cameraManager != null) {
                cameraManager = null;
            }

            host.removeTool(toolId);
        } else {
            // The flag flips before the torch call, and the icon follows the flag.
            torchOn = !torchOn;
            if (torchOn) {
                turnTorchOn();
                actionButton.setImageResource(R.drawable.ic_flashlight_on_48dp);
            } else {
                turnTorchOff();
                actionButton.setImageResource(R.drawable.ic_flashlight_off_48dp);
            }
        }
    }

    @Override
    void onLongPress() {
        // Leaving close mode restores the icon that matches the torch state.
        closeMode = !closeMode;
        if (closeMode) {
            actionButton.setImageResource(R.drawable.ic_close_black_48dp);
        } else if (torchOn) {
            actionButton.setImageResource(R.drawable.ic_flashlight_on_48dp);
        } else {
            actionButton.setImageResource(R.drawable.ic_flashlight_off_48dp);
        }
    }

    @Override
    void applyTheme() {
        super.applyTheme();

        int colorDefault = ContextCompat.getColor(card.getContext(), R.color.textPrimary);
        actionButton.setColorFilter(colorDefault, PorterDuff.Mode.SRC_IN);
        actionButton.setBackgroundResource(R.drawable.ft_ripple);
    }

    @Override
    boolean attach() {
        super.attach();

        // Devices without a flash get a message, and attach fails before any camera is touched.
        if (!((Context) host).getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            host.showMessage(R.string.error_flashlight);
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null == cameraManager) {
                cameraManager = (CameraManager) ((Context) host).getSystemService(Context.CAMERA_SERVICE);

                try {
                    // Takes the first camera id; an empty list throws here, and attach returns
                    // false.
                    cameraId = cameraManager.getCameraIdList()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            if (camera == null) {
                try {
                    camera = Camera.open();
                    cameraParams = camera.getParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without CAMERA permission, an activity is started with the message and the
            // permission name, and attach fails. The handles obtained above stay set for the next
            // attempt.
            if (ContextCompat.checkSelfPermission((Context) host, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ((Context) host).startActivity(ToolUtils.createToolIntent((Context) host).putExtra("message", R.string.permission_flashlight)
                        .putExtra("permID", Manifest.permission.CAMERA));
                return false;
            }
        }

        actionButton.setImageResource(R.drawable.ic_flashlight_off_48dp);
        applySize();
        restorePosition();
        return true;
    }
}
