package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

/**
 * A transition for a bounce out animation.
 * The default duration is 1 second, with a delay of 0.2 seconds
 */
public class BounceOutTransition extends CachedTimelineTransition {

    /**
     * Creates a new instance of the BounceOutTransition class
     * @param node the node to be animated
     */
    public BounceOutTransition(Node node) {
        this(node, false);
    }

    /**
     * Creates a new instance of the BounceOutTransition class
     * @param node the node to be animated
     * @param opacityInterpolated true if animating opacity
     */
    public BounceOutTransition(Node node, boolean opacityInterpolated) {
        this(node, opacityInterpolated, Duration.seconds(1));
    }

    /**
     * Creates a new instance of the BounceOutTransition class
     * @param node the node to be animated
     * @param opacityInterpolated true if animating opacity
     * @param duration the duration of the transition
     */
    public BounceOutTransition(Node node, boolean opacityInterpolated, Duration duration) {
        super(node, null, true, opacityInterpolated);
        setCycleDuration(duration);
        // The 0.2 s delay is fixed whatever duration is given.
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        // A fresh timeline is built on every start, on a 0 to 1000 ms key scale.
        timeline = new Timeline();

        // Shrinks to 0.95 at 250 ms, swells to 1.1 at 500 ms, then collapses to 0.3. Opacity falls
        // from 1 to 0 over the last half only when interpolated.
        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.scaleXProperty(), 1, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), 1, WEB_EASE)
                ),
                new KeyFrame(millis(250),
                        new KeyValue(node.scaleXProperty(), .95, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), .95, WEB_EASE)
                ),
                new KeyFrame(millis(500),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                        new KeyValue(node.scaleXProperty(), 1.1, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), 1.1, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.opacityProperty(), isOpacityInterpolated() ? 0 : 1, WEB_EASE),
                        new KeyValue(node.scaleXProperty(), 0.3, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), 0.3, WEB_EASE)
                )
        );
        super.starting();
    }

    @Override
    protected void stopping() {
        // Restores scale and opacity after stopping, so a reused or interrupted node is not left
        // shrunken or transparent.
        super.stopping();
        node.setScaleX(1.0);
        node.setScaleY(1.0);
        node.setOpacity(1.0);
    }
}
