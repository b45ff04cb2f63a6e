/*
 * A circle track and an open arc share one center and radius, both set during layout. updateArc
 * picks the arc's length and starts or stops the spin when progress or the scene changes; a radius
 * change only asks for a new layout. Min, pref and max sizes all equal the diameter plus insets,
 * so the indicator keeps a fixed size. The spin animates only the arc's start angle, and dispose
 * stops it.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.ProgressIndicator;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.control.SkinBase;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

/**
 * A circle of the control's radius, with an arc going clockwise from the top as far as the
 * progress. When indeterminate, a three-quarter arc spins while the indicator is in a scene.
 */
public class ProgressIndicatorSkin extends SkinBase<ProgressIndicator> {

    /**
     * JavaFX counts arc angles counterclockwise from three o'clock, so 90 is the top. Negative
     * lengths run clockwise.
     */
    private static final double START_ANGLE = 90;
    /**
     * Three quarters of a turn, clockwise.
     */
    private static final double INDETERMINATE_LENGTH = -270;

    private final Circle track = new Circle();
    private final Arc arc = new Arc();
    /**
     * The start angle goes from 90 to -270, one clockwise turn per second. The motion is linear,
     * so cycles join without a pause.
     */
    private final Timeline spin = new Timeline(
            new KeyFrame(Duration.ZERO, new KeyValue(arc.startAngleProperty(), START_ANGLE)),
            new KeyFrame(Duration.seconds(1), new KeyValue(arc.startAngleProperty(), START_ANGLE - 360, Interpolator.LINEAR)));

    public ProgressIndicatorSkin(ProgressIndicator control) {
        super(control);
        track.getStyleClass().setAll("track");
        arc.getStyleClass().setAll("arc");
        track.setFill(null);
        arc.setFill(null);
        arc.setType(ArcType.OPEN);
        arc.setStartAngle(START_ANGLE);
        getChildren().addAll(track, arc);

        spin.setCycleCount(Animation.INDEFINITE);
        registerChangeListener(control.radiusProperty(), o -> control.requestLayout());
        registerChangeListener(control.progressProperty(), o -> updateArc());
        registerChangeListener(control.sceneProperty(), o -> updateArc());
        updateArc();
    }

    private void updateArc() {
        ProgressIndicator control = getSkinnable();
        if (control.isIndeterminate()) {
            // The length stays fixed while the spin turns the start angle.
            arc.setLength(INDETERMINATE_LENGTH);
            if (control.getScene() != null) {
                spin.play();
            } else {
                spin.stop();
            }
        } else {
            spin.stop();
            // Resets the start angle, which a stopped spin may have left anywhere.
            arc.setStartAngle(START_ANGLE);
            // Example: progress 0.25 gives -90, a quarter turn clockwise from the top to three
            // o'clock; any progress above 1 gives a full circle.
            arc.setLength(-360 * Math.min(1, control.getProgress()));
        }
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // the stroke is drawn inside the control's circle
        double radius = Math.max(0, getSkinnable().getRadius() - arc.getStrokeWidth() / 2);
        // Both shapes are centered in the content area, whatever its size.
        double centerX = x + w / 2;
        double centerY = y + h / 2;
        track.setCenterX(centerX);
        track.setCenterY(centerY);
        // Example: radius 20 and stroke width 4 give 18, so the stroke's outer edge meets the 20
        // circle. The max(0, ...) keeps the radius non-negative when the stroke is wider than the
        // circle.
        track.setRadius(radius);
        arc.setCenterX(centerX);
        arc.setCenterY(centerY);
        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + 2 * getSkinnable().getRadius() + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + 2 * getSkinnable().getRadius() + bottomInset;
    }

    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Min equals pref here, and max does too below, so layouts can neither shrink nor grow the
        // circle.
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    public void dispose() {
        spin.stop();
        super.dispose();
    }
}
