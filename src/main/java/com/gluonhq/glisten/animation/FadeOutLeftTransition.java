/*
 * Fades a node out while sliding it 20 pixels left, after a 0.2 second delay, then restores it on
 * stop.
 */
package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

public class FadeOutLeftTransition extends CachedTimelineTransition {

    /**
     * This constructor fades opacity by default.
     */
    public FadeOutLeftTransition(Node node) {
        this(node, true);
    }

    public FadeOutLeftTransition(Node node, boolean opacityInterpolated) {
        this(node, opacityInterpolated, Duration.seconds(1));
    }

    public FadeOutLeftTransition(Node node, boolean opacityInterpolated, Duration duration) {
        super(node, null, true, opacityInterpolated);
        setCycleDuration(duration);
        setDelay(Duration.seconds(0.2));
    }

    @Override
    protected void starting() {
        timeline = new Timeline();

        // Each run goes from translateX 0 to -20. With opacityInterpolated false only the slide
        // plays and opacity stays 1.
        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                        new KeyValue(node.translateXProperty(), 0, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.opacityProperty(), isOpacityInterpolated() ? 0 : 1, WEB_EASE),
                        new KeyValue(node.translateXProperty(), -20, WEB_EASE)
                )
        );
        super.starting();
    }

    @Override
    protected void stopping() {
        super.stopping();
        // Reset to offset 0 and full opacity after the parent's stopping, so the node is visible
        // and back in place once the animation ends.
        node.setTranslateX(0.0);
        node.setOpacity(1.0);
    }
}
