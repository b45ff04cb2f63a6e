/*
 * Slides a node down until its top reaches the bottom of its scene, after a 0.2 s delay and over
 * one second, fading it out only when opacity is interpolated. starting builds a new timeline from
 * where the node sits at that moment, then lets the base class apply caching and the first key
 * values. stopping puts the node back in place and fully opaque.
 */
package com.gluonhq.glisten.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

import static javafx.util.Duration.millis;

public class FadeOutDownBigTransition extends CachedTimelineTransition {

    public FadeOutDownBigTransition(Node node, boolean opacityInterpolated) {
        // No timeline yet: starting builds it, because the distance depends on the node's position
        // when the transition starts.
        super(node, null, true, opacityInterpolated);
        setCycleDuration(Duration.seconds(1));
        setDelay(Duration.seconds(0.2));
    }

    @Override protected void starting() {
        timeline = new Timeline();

        // Moves down until the node's top reaches the bottom of its scene, fading to 0 only when
        // interpolated.
        final double distance = node.getScene().getHeight()
                - node.localToScene(node.getBoundsInLocal()).getMinY() + node.getTranslateY();
        // Example: scene height 600 and node top at scene y 470 with translateY 20 gives distance
        // 600 - 470 + 20 = 150, so the top moves from 450 to 600.
        timeline.getKeyFrames().addAll(
                new KeyFrame(millis(0),
                        new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                        new KeyValue(node.translateYProperty(), 0, WEB_EASE)
                ),
                new KeyFrame(millis(1000),
                        new KeyValue(node.opacityProperty(), isOpacityInterpolated() ? 0 : 1, WEB_EASE),
                        new KeyValue(node.translateYProperty(), distance, WEB_EASE)
                )
        );
        // This must come after the timeline is assigned, since the base class plays and jumps that
        // timeline.
        super.starting();
    }

    @Override
    protected void stopping() {
        super.stopping();
        node.setTranslateY(0.0);
        node.setOpacity(1.0);
    }
}
