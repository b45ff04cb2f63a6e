/*
 * Fades a node in while sliding it up 20 pixels into place, after a 0.2 second delay.
 */
package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

public class FadeInUpTransition extends CachedTimelineTransition implements HideableTransition {

    /**
     * This constructor animates opacity by default.
     */
    public FadeInUpTransition(Node node) {
        this(node, true);
    }

    public FadeInUpTransition(Node node, boolean opacityInterpolated) {
        this(node, opacityInterpolated, Duration.seconds(1));
    }

    public FadeInUpTransition(Node node, boolean opacityInterpolated, Duration duration) {
        super(node, null, true, opacityInterpolated);
        setCycleDuration(duration);
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        // Built fresh on each start, so a run always begins at translateY 20, below the rest
        // position, and ends at 0.
        timeline = new Timeline();

        // With opacityInterpolated false, opacity is held at 1 and only the slide plays.
        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.opacityProperty(), isOpacityInterpolated() ? 0 : 1, WEB_EASE),
                        new KeyValue(node.translateYProperty(), 20, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE)
                )
        );
        super.starting();
    }
}
