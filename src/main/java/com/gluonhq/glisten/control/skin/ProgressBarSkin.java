/*
 * Two regions are laid out: the track fills the content area and the bar sits over it.
 * layoutChildren works out the bar's span from the progress, or, while indeterminate, from
 * position, which the timeline sweeps from 0 to 1. A change to progress and each animation step
 * request a new layout. updateAnimation runs the timeline only while the bar is indeterminate and
 * in a scene, and dispose stops it.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.ProgressBar;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * A thin track with a filled part as wide as the progress. When indeterminate, a short piece
 * runs along the track while the bar is in a scene.
 */
public class ProgressBarSkin extends SkinBase<ProgressBar> {

    private static final double PREF_HEIGHT = 4;
    private static final double PREF_WIDTH = 100;
    // part of the width the running piece takes when indeterminate
    private static final double PIECE = 0.3;

    private final Region track = new Region();
    private final Region bar = new Region();
    // 0 to 1 while indeterminate: where the running piece is
    private final DoubleProperty position = new SimpleDoubleProperty();
    /**
     * One sweep every 1.5 seconds, eased at both ends. The cycle count set in the constructor
     * repeats it from 0 each time.
     */
    private final Timeline timeline = new Timeline(
            new KeyFrame(Duration.ZERO, new KeyValue(position, 0)),
            new KeyFrame(Duration.seconds(1.5), new KeyValue(position, 1, Interpolator.EASE_BOTH)));

    public ProgressBarSkin(ProgressBar control) {
        super(control);
        track.getStyleClass().setAll("track");
        bar.getStyleClass().setAll("bar");
        getChildren().addAll(track, bar);

        timeline.setCycleCount(Animation.INDEFINITE);
        // Every animated step of position moves the bar through a fresh layout.
        position.addListener(o -> control.requestLayout());
        registerChangeListener(control.progressProperty(), o -> control.requestLayout());
        registerChangeListener(control.indeterminateProperty(), o -> updateAnimation());
        registerChangeListener(control.sceneProperty(), o -> updateAnimation());
        // The listeners fire only on changes, so the starting state is applied here once.
        updateAnimation();
    }

    private void updateAnimation() {
        ProgressBar control = getSkinnable();
        if (control.isIndeterminate() && control.getScene() != null) {
            timeline.play();
        } else {
            timeline.stop();
        }
        control.requestLayout();
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        track.resizeRelocate(x, y, w, h);
        double start = 0;
        double end;
        if (getSkinnable().isIndeterminate()) {
            // the piece enters at the left edge and leaves at the right one
            start = (position.get() * (1 + PIECE) - PIECE) * w;
            end = Math.min(w, start + PIECE * w);
            start = Math.max(0, start);
        } else {
            // Progress above 1 fills the track. A negative progress gives a negative end, which
            // the max(0, ...) below turns into an empty bar.
            end = Math.min(1, getSkinnable().getProgress()) * w;
        }
        bar.resizeRelocate(x + start, y, Math.max(0, end - start), h);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + PREF_WIDTH + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + PREF_HEIGHT + bottomInset;
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The height stays at its pref value (4 plus insets) in a stretching container, while the
        // width may still grow.
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    public void dispose() {
        timeline.stop();
        super.dispose();
    }
}
