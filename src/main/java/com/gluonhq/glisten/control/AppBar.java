package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.AppBarSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Skin;

/**
 * A bar across the top of a view: from left to right a navigation icon, a title, a row of
 * action items and an overflow menu of menu items. An optional thin progress bar sits below.
 */
public class AppBar extends Control {

    private static final String DEFAULT_STYLE_CLASS = "app-bar";

    /**
     * Creates an empty AppBar.
     */
    public AppBar() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    /**
     * The node shown as the title, after the nav icon.
     */
    private final ObjectProperty<Node> title = new SimpleObjectProperty<>(this, "title");
    public final ObjectProperty<Node> titleProperty() { return title; }
    public final Node getTitle() { return title.get(); }
    public final void setTitle(Node value) { title.set(value); }

    /**
     * The node shown on the far left, usually a button that opens a navigation drawer.
     */
    private final ObjectProperty<Node> navIcon = new SimpleObjectProperty<>(this, "navIcon");
    public final ObjectProperty<Node> navIconProperty() { return navIcon; }
    public final Node getNavIcon() { return navIcon.get(); }
    public final void setNavIcon(Node value) { navIcon.set(value); }

    /**
     * The nodes shown in a row at the right of the title.
     */
    private final ObservableList<Node> actionItems = FXCollections.observableArrayList();
    public final ObservableList<Node> getActionItems() { return actionItems; }

    /**
     * The items of the overflow menu, which is only shown when there are some.
     */
    private final ObservableList<MenuItem> menuItems = FXCollections.observableArrayList();
    public final ObservableList<MenuItem> getMenuItems() { return menuItems; }

    /**
     * Whether the progress bar below the bar is shown. False by default.
     */
    private final BooleanProperty progressBarVisible = new SimpleBooleanProperty(this, "progressBarVisible");
    public final BooleanProperty progressBarVisibleProperty() { return progressBarVisible; }
    public final boolean isProgressBarVisible() { return progressBarVisible.get(); }
    public final void setProgressBarVisible(boolean value) { progressBarVisible.set(value); }

    /**
     * When true, the progress bar is hidden (and progressBarVisible turned off) once the
     * progress reaches 1.0. False by default.
     */
    private final BooleanProperty autoHideProgressBar = new SimpleBooleanProperty(this, "autoHideProgressBar");
    public final BooleanProperty autoHideProgressBarProperty() { return autoHideProgressBar; }
    public final boolean isAutoHideProgressBar() { return autoHideProgressBar.get(); }
    public final void setAutoHideProgressBar(boolean value) { autoHideProgressBar.set(value); }

    /**
     * The progress shown by the progress bar, from 0 to 1; indeterminate by default.
     */
    private final DoubleProperty progress = new SimpleDoubleProperty(this, "progress", ProgressIndicator.INDETERMINATE_PROGRESS);
    public final DoubleProperty progressProperty() { return progress; }
    public final double getProgress() { return progress.get(); }
    public final void setProgress(double value) { progress.set(value); }

    /**
     * The horizontal gap between the parts of the bar and between the action items.
     */
    private final DoubleProperty spacing = new SimpleDoubleProperty(this, "spacing", 8);
    public final DoubleProperty spacingProperty() { return spacing; }
    public final double getSpacing() { return spacing.get(); }
    public final void setSpacing(double value) { spacing.set(value); }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new AppBarSkin(this);
    }
}
