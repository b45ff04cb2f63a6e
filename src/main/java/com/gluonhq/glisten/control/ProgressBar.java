package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.ProgressBarSkin;

import javafx.scene.control.Skin;

/**
 * A progress bar that consumes very little space,
 * mainly used to indicate that a task is running in 
 * the background.
 */
public class ProgressBar extends javafx.scene.control.ProgressIndicator {

    private static final String DEFAULT_STYLE_CLASS = "progress-bar";

    /**
     * Creates a Progress bar.
     */
    public ProgressBar() {
        // setAll removes the "progress-indicator" class inherited from the superclass, so only
        // "progress-bar" rules apply to this control.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    @Override 
    protected Skin<?> createDefaultSkin() {
        return new ProgressBarSkin(this);
    }
}
