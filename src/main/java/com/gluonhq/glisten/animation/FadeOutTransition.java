/*
 * Fades a node from fully opaque to transparent over a one-second cycle after a 0.2 s delay. It
 * builds a fresh timeline each time the transition starts.
 */
package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

public class FadeOutTransition extends CachedTimelineTransition {

    public FadeOutTransition(Node node) {
        super(node, null, true, true);
        setCycleDuration(Duration.seconds(1));
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        // The timeline is built here because the constructor passes null, and super.starting needs
        // it set.
        timeline = new Timeline();

        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.opacityProperty(), 0, WEB_EASE)
                )
        );
        super.starting();
    }
}
