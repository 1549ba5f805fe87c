package com.evnolia.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/** A rotation that can stop where it is and go on from there. */
public class PausableRotateAnimation extends RotateAnimation {

    private long elapsedAtPause;
    private boolean paused;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                   int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (elapsedAtPause == 0) {
                elapsedAtPause = currentTime - getStartTime();
            }
            // Moving the start along with the clock holds the angle still.
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        elapsedAtPause = 0;
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
