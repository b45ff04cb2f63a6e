package com.gluonhq.glisten.animation;

import javafx.animation.Transition;
import javafx.util.Duration;

/**
 * A transition that changes nothing. Its cycle lasts the shortest non-zero duration: an animation
 * of zero duration never runs, so it would never report being stopped.
 */
public class NoTransition extends Transition {

    public NoTransition() {
        setCycleDuration(Duration.ONE);
    }

    @Override
    protected void interpolate(double frac) {
    }
}
