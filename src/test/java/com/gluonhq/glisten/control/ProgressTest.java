/*
 * Checks layout and animation of ProgressBar and ProgressIndicator in a shown VBox. A determinate
 * bar's .bar region fills the share of the width given by progress, while an indeterminate bar
 * moves that region. The indicator's arc size follows its radius, whether set from CSS or by
 * setRadius. In every test a progress of -1 selects indeterminate mode, and the motion is checked
 * by sampling positions and angles over time.
 */
package com.gluonhq.glisten.control;

import javafx.scene.layout.Region;
import javafx.scene.shape.Arc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

class ProgressTest {

    @Test
    void barFillsToItsProgressAndMovesWhenIndeterminate() {
        app();
        ProgressBar bar = call(ProgressBar::new);
        bar.setProgress(0.25);
        showInVBox(bar);
        Region fill = (Region) call(() -> bar.lookup(".bar"));
        // At 0.25 the fill is a quarter of the bar's width, within one pixel.
        assertEquals(call(bar::getWidth) / 4, call(fill::getWidth), 1);
        assertTrue(call(bar::getHeight) < 10);

        run(() -> bar.setProgress(-1));
        double x = call(fill::getLayoutX);
        waitUntil(() -> fill.getLayoutX() != x);
        run(() -> bar.setProgress(1));
        // Back at a progress of 1, the fill must return to x 0 and the bar's full width.
        waitUntil(() -> fill.getLayoutX() == 0 && fill.getWidth() == bar.getWidth());
    }

    @Test
    void indicatorTakesItsRadiusFromCssAndSpinsWhenIndeterminate() {
        app();
        ProgressIndicator indicator = call(ProgressIndicator::new);
        indicator.setStyle("-fx-radius: 20");
        indicator.setProgress(0.5);
        showInVBox(indicator);
        Arc arc = (Arc) call(() -> indicator.lookup(".arc"));
        assertEquals(20, call(indicator::getRadius));
        // Width 40 is twice the CSS radius of 20.
        assertEquals(40, call(indicator::getWidth));
        // 0.5 of a full turn is 180 degrees; abs ignores which way the arc runs.
        assertEquals(180, Math.abs(call(arc::getLength)));
        // The stroke's outer edge is radiusX plus half the stroke width, and it must equal the
        // radius of 20, so the stroke stays inside it.
        assertEquals(20, call(() -> arc.getRadiusX() + arc.getStrokeWidth() / 2));

        run(() -> indicator.setProgress(-1));
        double angle = call(arc::getStartAngle);
        waitUntil(() -> arc.getStartAngle() != angle);
        // out of the scene it stops
        restoreRoot();
        double stopped = call(arc::getStartAngle);
        sleep(100);
        // The same angle 100 ms later shows the spin has stopped.
        assertEquals(stopped, call(arc::getStartAngle));
    }

    @Test
    void spinningIndicatorKeepsTwiceItsRadius() {
        app();
        ProgressIndicator indicator = call(ProgressIndicator::new);
        indicator.setRadius(12);
        indicator.setProgress(-1);
        showInVBox(indicator);
        // sampled as the arc turns
        for (int i = 0; i < 10; i++) {
            // Min width, min height and height must all stay at 2 × 12 = 24 while spinning,
            // checked ten times 40 ms apart.
            assertEquals(24, call(() -> indicator.minWidth(-1)));
            assertEquals(24, call(() -> indicator.minHeight(-1)));
            assertEquals(24, call(indicator::getHeight));
            sleep(40);
        }
    }

    @AfterEach
    void restoreView() {
        restoreRoot();
    }
}
