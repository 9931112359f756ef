/*
 * CountDownTimer that carries a visibility flag, starting true, which FloatingTool.blink flips on
 * every tick.
 */
package cz.zallavex.floatingtools;

import android.os.CountDownTimer;

public abstract class BlinkTimer extends CountDownTimer {
    boolean visible = true;

    BlinkTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

}
