package com.gluonhq.impl.glisten.control;

import com.gluonhq.glisten.control.ProgressIndicator;

import javafx.scene.Group;
import javafx.scene.layout.StackPane;

/**
 * The round indicator of a pull-to-refresh: while pulling it shows the pull progress so far,
 * while refreshing it spins. Its layout x is the center it is drawn around. Being a Group, it
 * sizes its content itself, as the list's skin only places it.
 */
public class RefreshIndicator extends Group {

    public enum Mode {
        PULLING,
        REFRESHING
    }

    private final ProgressIndicator progressIndicator = new ProgressIndicator();
    private Mode mode = Mode.PULLING;
    private double pullProgress;

    public RefreshIndicator() {
        StackPane circle = new StackPane(progressIndicator);
        circle.getStyleClass().add("refresh-indicator");
        circle.translateXProperty().bind(circle.widthProperty().divide(-2));
        getChildren().add(circle);
        updateProgress();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        updateProgress();
    }

    public void setPullProgress(double pullProgress) {
        this.pullProgress = pullProgress;
        updateProgress();
    }

    private void updateProgress() {
        // a pull may go past 1 (or below 0 when pushed back), which must not read as indeterminate
        progressIndicator.setProgress(mode == Mode.REFRESHING ?
                ProgressIndicator.INDETERMINATE_PROGRESS : Math.max(0, Math.min(1, pullProgress)));
    }
}
