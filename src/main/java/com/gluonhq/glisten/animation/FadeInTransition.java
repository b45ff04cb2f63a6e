/*
 * Fades a node from transparent to opaque after a 0.2 second delay.
 */
package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

public class FadeInTransition extends CachedTimelineTransition implements HideableTransition {

    public FadeInTransition(Node node) {
        this(node, Duration.seconds(1));
    }

    public FadeInTransition(Node node, Duration duration) {
        // Opacity interpolation is always on here, and the key frames animate opacity regardless
        // of that flag.
        super(node, null, true, true);
        setCycleDuration(duration);
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        // Rebuilt on every start, so each run begins from opacity 0 even if the node is already
        // visible.
        timeline = new Timeline();

        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.opacityProperty(), 0, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE)
                )
        );
        super.starting();
    }
}
