/*
 * A floating mirror that shows a live CameraX preview from the front or back camera inside a card.
 * attach checks for cameras and the CAMERA permission, then obtains the ProcessCameraProvider
 * asynchronously. It binds a Preview use case to the host as lifecycle owner and feeds it into
 * previewView. Tapping the preview shows or hides the lens toggle when both lenses exist, the
 * toggle rebinds to the other lens, and a long press shows or hides the close button. The chosen
 * lens travels in the position string as a fourth field, read by the constructor and written back
 * by formatPosition.
 */
package cz.zallavex.floatingtools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

@SuppressLint("ClickableViewAccessibility")
class MirrorTool extends FloatingTool implements CameraXConfig.Provider {

    private PreviewView previewView;
    private ImageView toggleButton;
    private ListenableFuture<ProcessCameraProvider> providerFuture;
    /**
     * Side length of the two square buttons, loaded from the alt_size dimension.
     */
    private int previewSize;
    private boolean hasFrontCamera, hasBackCamera;
    private boolean frontFacing;

    private Handler blinkHandler = new Handler();
    /**
     * Each run advances blinkCount. Runs 1 to 4 alternately hide and show the preview 192 ms
     * apart, and the fifth stops, so a blink is two flashes that end visible after about 768 ms.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            blinkCount++;
            if (blinkCount < 5) {
                if (blinkCount % 2 == 1) {
                    previewView.setVisibility(View.INVISIBLE);
                } else {
                    previewView.setVisibility(View.VISIBLE);
                }
                blinkHandler.postDelayed(blinkRunnable,192);
            }
        }
    };
    private int blinkCount;

    /**
     * The constructor.
     */
    MirrorTool(Context context, int toolId, String position) {
        super(context,toolId,position, R.layout.tool_mirror);

        // The position string must have at least four comma-separated fields; a fourth field of 1
        // selects the front camera.
        frontFacing = Integer.valueOf(position.split(",")[3]) == 1;
    }

    private void layoutPreview() {
        params.width = toolSize * 3;
        params.height = toolSize * 4;

        ConstraintLayout.LayoutParams buttonParams = (ConstraintLayout.LayoutParams) actionButton.getLayoutParams();
        // Both buttons are square at previewSize, with the border margin on every side.
        buttonParams.width = buttonParams.height = previewSize;
        buttonParams.setMargins(borderMargin, borderMargin, borderMargin, borderMargin);
        actionButton.setLayoutParams(buttonParams);

        buttonParams = (ConstraintLayout.LayoutParams) toggleButton.getLayoutParams();
        buttonParams.width = buttonParams.height = previewSize;
        buttonParams.setMargins(borderMargin, borderMargin, borderMargin, borderMargin);
        toggleButton.setLayoutParams(buttonParams);

        card.setRadius(toolSize / 2);
    }

    /**
     * Binds a single Preview to the host's lifecycle on the requested lens, then routes its frames
     * to previewView. bindToLifecycle throws IllegalArgumentException when no camera has that
     * lens, and the listener in attach catches it.
     */
    private void bindCameraUseCases(@NonNull ProcessCameraProvider cameraProvider, boolean front) {
        Preview.Builder previewBuilder = new Preview.Builder();
        previewBuilder.setTargetName("Preview");
        Preview preview = previewBuilder.build();

        if (front) {
            cameraProvider.bindToLifecycle((LifecycleOwner) host, new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build(), preview);
        } else {
            cameraProvider.bindToLifecycle((LifecycleOwner) host, new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build(), preview);
        }

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }

    @Override
    String formatPosition(@NonNull String positionString) {
        // Appends the lens as the fourth field that the constructor reads, so the choice survives
        // a save and restore.
        return positionString.concat(frontFacing ? ",1" : ",0");
    }

    @Override
    void blink() {
        blinkCount = 0;
        // A tool lying over another is removed and added back to the window manager before the
        // blink starts, which places its window above those added earlier.
        if (host.overlapsOtherTool(toolId)) {
            host.getWindowManager().removeView(card);
            host.getWindowManager().addView(card, params);
        }
        blinkHandler.postDelayed(blinkRunnable,0);
    }


    @Override
    void loadDimens() {
        super.loadDimens();
        previewSize = ((Context) host).getResources().getDimensionPixelSize(R.dimen.alt_size);
    }

    @Override
    void onTap(@NonNull View v) {
        switch (v.getId()) {
            case R.id.btn_toggle:
                try {
                    frontFacing = !frontFacing;
                    // All use cases are unbound before rebinding. If the provider cannot be
                    // obtained, the facing flag is flipped back so it still names the bound lens.
                    ProcessCameraProvider cameraProvider = providerFuture.get();
                    cameraProvider.unbindAll();
                    bindCameraUseCases(cameraProvider, frontFacing);
                } catch (ExecutionException | InterruptedException e) {
                    frontFacing = !frontFacing;
                    e.printStackTrace();
                }
                break;
            case R.id.preview_view:
                // The toggle is offered only when both lenses exist.
                if (hasFrontCamera && hasBackCamera) {
                    if (toggleButton.getVisibility() == View.GONE) {
                        toggleButton.setVisibility(View.VISIBLE);
                    } else {
                        toggleButton.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_action:
                try {
                    // The camera is unbound and the future cancelled before the position is saved
                    // and the tool removed.
                    providerFuture.get().unbindAll();
                    providerFuture.cancel(true);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                savePosition();
                host.removeTool(toolId);
                break;
        }
    }

    @Override
    void onLongPress() {
        // A long press shows or hides the close button instead of toggling a close mode.
        if (actionButton.getVisibility() == View.GONE) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    void applyTheme() {
        super.applyTheme();

        @ColorInt final int lightColor = ContextCompat.getColor(card.getContext(), R.color.lightTextBackground);
        @ColorInt final int colorDefault = ContextCompat.getColor(card.getContext(), R.color.textPrimary);

        // Icons take the light color, and button backgrounds take the primary text color.
        actionButton.setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        toggleButton.setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        actionButton.getBackground().setColorFilter(colorDefault, PorterDuff.Mode.SRC_IN);
        toggleButton.getBackground().setColorFilter(colorDefault, PorterDuff.Mode.SRC_IN);
    }

    @Override
    boolean attach() {
        hasFrontCamera = ((Context) host).getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasBackCamera = ((Context) host).getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (!hasFrontCamera && !hasBackCamera) {
            host.showMessage(R.string.error_mirror);
            return false;
        }

        // A saved front-facing choice falls back to the back camera when the device has no front
        // camera.
        if (frontFacing && !hasFrontCamera) {
            frontFacing = false;
        }

        // This check runs before super.attach is called, so a missing permission fails attach at
        // this point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission((Context) host, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ((Context) host).startActivity(ToolUtils.createToolIntent((Context) host).putExtra("message", R.string.permission_mirror)
                        .putExtra("permID", Manifest.permission.CAMERA));
                return false;
            }
        }

        super.attach();

        providerFuture = ProcessCameraProvider.getInstance((Context) host);

        // The listener runs through the main-thread executor. A failure to get the provider or to
        // bind removes the tool and shows an error.
        providerFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = providerFuture.get();
                bindCameraUseCases(cameraProvider, frontFacing);
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                host.removeTool(toolId);
                host.showMessage(R.string.error_mirror);
            }
        }, ContextCompat.getMainExecutor((Context) host));

        previewView = card.findViewById(R.id.preview_view);
        toggleButton = card.findViewById(R.id.btn_toggle);

        previewView.setOnTouchListener(touchListener);
        toggleButton.setOnTouchListener(touchListener);

        @ColorInt final int lightColor = ContextCompat.getColor(card.getContext(), R.color.lightTextBackground);
        actionButton.setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

        layoutPreview();
        restorePosition();

        // applyTheme is called only after both buttons are found, since it tints toggleButton.
        applyTheme();

        return true;
    }
}
