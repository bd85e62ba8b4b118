/*
 * Feeds slider progress into a speed panel and refreshes its labels; the fine flag picks which
 * panel field the slider sets.
 */
package com.mirezo.internal;

import android.widget.SeekBar;

public final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SpeedPanel target;
    public final boolean fineStep;

    public SpeedSeekListener(SpeedPanel panel, boolean isFine) {
        target = panel;
        fineStep = isFine;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fineStep) {
            // Progress becomes hundredths, for example 25 gives 0.25.
            target.fineTuneOffset = progress / 100.0f;
        } else {
            // Half steps from 0.5, so progress 0 gives 0.5 and 3 gives 2.0.
            target.baseSpeed = (progress + 1) * 0.5f;
        }
        target.updateSpeedLabels(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
