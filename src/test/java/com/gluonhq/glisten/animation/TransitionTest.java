/*
 * Runs FadeInTransition and BounceOutTransition on a rectangle and checks the node's opacity,
 * scale and cache flag during and after each animation. The app is started once before all tests
 * so the FX toolkit runs. Each test builds its node in a scene of its own and drives the
 * transition on the FX thread. It either lets the transition play out and polls for STOPPED, or
 * pauses it and jumps to fixed times.
 */
package com.gluonhq.glisten.animation;

import com.gluonhq.glisten.FxTest;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransitionTest {

    @BeforeAll
    static void start() {
        FxTest.app();
    }

    private static Rectangle nodeInScene() {
        Rectangle node = new Rectangle(40, 40);
        // The Scene object isn't kept; the node reaches it through getScene, which is all the
        // transitions are given.
        new Scene(new Group(node), 100, 100);
        return node;
    }

    @Test
    void fadeInTakesNodeFromZeroToOne() {
        // The node is made on the FX thread, and the listener and play below run there too, so
        // opacity changes are recorded in order.
        Rectangle node = FxTest.call(TransitionTest::nodeInScene);
        List<Double> seen = new ArrayList<>();
        Transition fadeIn = FxTest.call(() -> {
            node.opacityProperty().addListener((o, ov, nv) -> seen.add(nv.doubleValue()));
            FadeInTransition t = new FadeInTransition(node, Duration.millis(400));
            t.play();
            // the first key value is applied at once, not after the delay
            assertEquals(0, node.getOpacity());
            assertTrue(node.isCache());
            return t;
        });
        // Polling for STOPPED, rather than sleeping a fixed time, covers both the 400 ms duration
        // and whatever delay the transition has.
        FxTest.waitUntil(() -> fadeIn.getStatus() == Animation.Status.STOPPED);
        FxTest.run(() -> {
            assertEquals(1, node.getOpacity());
            assertFalse(node.isCache());
            assertTrue(seen.stream().anyMatch(v -> v > 0 && v < 1), "faded through " + seen);
        });
    }

    @Test
    void cycleDurationMapsOntoWholeTimeline() {
        FxTest.run(() -> {
            Rectangle node = nodeInScene();
            FadeInTransition fadeIn = new FadeInTransition(node, Duration.seconds(4));
            // With no delay, a jumpTo time is a position on the timeline itself.
            fadeIn.setDelay(Duration.ZERO);
            fadeIn.play();
            // Pausing stops the animation from advancing on its own, so each jumpTo lands on an
            // exact position.
            fadeIn.pause();
            fadeIn.jumpTo(Duration.seconds(2));
            // Two of four seconds is fraction 0.5, so opacity should be WEB_EASE at halfway
            // between 0 and 1, within 0.001.
            assertEquals(CachedTimelineTransition.WEB_EASE.interpolate(0.0, 1.0, 0.5), node.getOpacity(), 1e-3);
            fadeIn.jumpTo(Duration.seconds(4));
            assertEquals(1, node.getOpacity());
            fadeIn.stop();
        });
    }

    @Test
    void stoppedBounceOutRestoresNode() {
        Rectangle node = FxTest.call(TransitionTest::nodeInScene);
        Transition bounceOut = FxTest.call(() -> {
            BounceOutTransition t = new BounceOutTransition(node, true, Duration.millis(600));
            t.setDelay(Duration.ZERO);
            t.play();
            return t;
        });
        // Waits until the animation has visibly changed the node, scaled above 1.05 or faded, so
        // stop() has something to undo.
        FxTest.waitUntil(() -> node.getScaleX() > 1.05 || node.getOpacity() < 1);
        FxTest.run(() -> {
            // Stopping midway must put scale and opacity back to 1, not leave the node where the
            // animation was.
            bounceOut.stop();
            assertEquals(1, node.getScaleX());
            assertEquals(1, node.getScaleY());
            assertEquals(1, node.getOpacity());
        });
    }
}
