package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

/**
 * A transition for a bounce in animation.
 * The default duration is 1 second, with a delay of 0.2 seconds
 */
public class BounceInTransition extends CachedTimelineTransition implements HideableTransition {

    /**
     * Creates a new instance of the BounceInTransition class
     * @param node the node to be animated
     */
    public BounceInTransition(Node node) {
        this(node, false);
    }

    /**
     * Creates a new instance of the BounceInTransition class
     * @param node the node to be animated
     * @param opacityInterpolated true if animating opacity
     */
    public BounceInTransition(Node node, boolean opacityInterpolated) {
        this(node, opacityInterpolated, Duration.seconds(1));
    }

    /**
     * Creates a new instance of the BounceInTransition class
     * @param node the node to be animated
     * @param opacityInterpolated true if animating opacity
     * @param duration the duration of the transition
     */
    public BounceInTransition(Node node, boolean opacityInterpolated, Duration duration) {
        // The 0.2 s delay is fixed whatever duration is given.
        super(node, null, false, opacityInterpolated);
        setCycleDuration(duration);
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        // A fresh timeline is built on every start. Key times use a 0 to 1000 ms scale matching
        // the default one-second duration.
        timeline = new Timeline();

        // Scale grows from 0.3 to an overshoot of 1.05 at 500 ms, dips to 0.9 at 700 ms and
        // settles at 1. Opacity starts at 0 only when interpolated; otherwise the node stays fully
        // visible.
        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.opacityProperty(), isOpacityInterpolated() ? 0 : 1, WEB_EASE),
                        new KeyValue(node.scaleXProperty(), 0.3, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), 0.3, WEB_EASE)
                ),
                new KeyFrame(millis(500),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                        new KeyValue(node.scaleXProperty(), 1.05, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), 1.05, WEB_EASE)
                ),
                new KeyFrame(millis(700),
                        new KeyValue(node.scaleXProperty(), .9, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), .9, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.scaleXProperty(), 1, WEB_EASE),
                        new KeyValue(node.scaleYProperty(), 1, WEB_EASE)
                )
        );
        // Called only after the timeline has been assigned and filled.
        super.starting();
    }
}
