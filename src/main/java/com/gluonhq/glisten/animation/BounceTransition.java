package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

/**
 * A transition for a bounce animation.
 * The default duration is 1 second, with a delay of 0.2 seconds
 */
public class BounceTransition extends CachedTimelineTransition {

    /**
     * Creates a new instance of the BounceTransition class
     * @param node the node to be animated
     */
    public BounceTransition(Node node) {
        this(node, Duration.seconds(1));
    }

    /**
     * Creates a new instance of the BounceTransition class
     * @param node the node to be animated
     * @param duration the duration of the transition
     */
    public BounceTransition(Node node, Duration duration) {
        super(node, null);
        setCycleDuration(duration);
        // The 0.2 s delay is fixed whatever duration is given.
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        // Rebuilt on every start, so jump heights follow the node's current bounds.
        timeline = new Timeline();

        // Jumps are fractions of the node's height read at start: for a 40 px node they peak at
        // -12 px at 400 ms and -6 px at 600 ms. Still for the first and last 200 ms, ending at 0,
        // so no reset is needed.
        timeline.getKeyFrames().addAll(
                // bounce up
                new KeyFrame(millis(0),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(millis(200),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(millis(400),
                        new KeyValue(node.translateYProperty(), -.3 * node.getBoundsInParent().getHeight(), WEB_EASE)),
                new KeyFrame(millis(500),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(millis(600),
                        new KeyValue(node.translateYProperty(), -.15 * node.getBoundsInParent().getHeight(), WEB_EASE)),
                new KeyFrame(millis(800),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(millis(1000),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE))
        );
        super.starting();
    }
}
