/*
 * Lays out an app bar in one row: navigation icon, title, action items and an overflow button
 * whose popup menu lists the control's menu items, with an optional progress bar placed below the
 * row. Each part is rebuilt from the control by its own refresh method. The constructor calls
 * every refresh once, and listeners call each one again when the matching control property or list
 * changes. The progress bar is created on demand, flagged by a pseudo-class on the control and fed
 * by a listener on the control's progress that is detached when the bar is removed. Preferred
 * height comes from the tallest child but never falls below a 40 pixel minimum plus insets.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.AppBar;
import com.gluonhq.glisten.control.ProgressBar;
import com.gluonhq.glisten.layout.layer.MenuPopupView;
import com.gluonhq.glisten.layout.layer.PopupView;
import com.gluonhq.glisten.visual.MaterialDesignIcon;

import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.AccessibleRole;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class AppBarSkin extends SkinBase<AppBar> {

    /**
     * Set on the control while a progress bar is in the children, so CSS can style that state.
     */
    private static final PseudoClass PSEUDO_CLASS_PROGRESS_SHOWING = PseudoClass.getPseudoClass("progress-showing");
    
    // default minimum height of the app bar, excluding insets
    private static final int MIN_HEIGHT = 40;
    
    private final VBox navArea;
    private final VBox titleBox;
    private final HBox actionItems;
    private final AppBarOverFlowMenu overflowMenu;
    private ProgressBar progressBar;
    /**
     * Runs only while registered: `refreshProgressBar` adds it and `removeProgressBar` takes it
     * off. With auto-hide on, any value at or above 1.0 removes the bar and sets visibility false,
     * which in turn runs `refreshProgressBar` through the visibility listener.
     */
    private ChangeListener<Number> progressListener = (o, ov, nv) -> {
        AppBar appBar = getSkinnable();
        if (appBar.isProgressBarVisible()) {
            if (appBar.isAutoHideProgressBar() && nv.doubleValue() >= 1.0) {
                removeProgressBar();
                appBar.setProgressBarVisible(false);
            } else {
                // The bar is created on the first progress value that arrives while none is
                // present.
                if (progressBar == null) {
                    progressBar = new ProgressBar();
                    appBar.pseudoClassStateChanged(PSEUDO_CLASS_PROGRESS_SHOWING, true);
                    getChildren().add(progressBar);
                }
                progressBar.setProgress(nv.doubleValue());
            }
        }
    };

    public AppBarSkin(AppBar control) {
        super(control);

        navArea = new VBox();
        navArea.getStyleClass().setAll("nav-area");

        titleBox = new VBox();
        titleBox.getStyleClass().setAll("title-box");

        actionItems = new HBox();
        actionItems.getStyleClass().setAll("action-items");
        // Gaps between action items follow the control's spacing.
        actionItems.spacingProperty().bind(getSkinnable().spacingProperty());

        overflowMenu = new AppBarOverFlowMenu();

        getChildren().addAll(navArea, titleBox, actionItems, overflowMenu);

        // refresh all UI
        refreshAppBar();

        // add listeners
        control.titleProperty().addListener(o -> refreshTitle());
        // Each listener rebuilds only its own part of the bar.
        control.navIconProperty().addListener(o -> refreshNavIcon());
        control.getActionItems().addListener((Observable o) -> refreshActionItems());
        control.getMenuItems().addListener((Observable o) -> refreshOverFlowMenu());
        control.progressBarVisibleProperty().addListener(o -> refreshProgressBar());
        control.autoHideProgressBarProperty().addListener(o -> refreshProgressBar());
    }

    /**********************************************************************
     * A set of private methods to update the state of the 
     * nodes in the AppBar
     **********************************************************************/
    private void refreshAppBar() {
        refreshNavIcon();
        refreshTitle();
        refreshActionItems();
        refreshOverFlowMenu();
        refreshProgressBar();
    }

    private void refreshNavIcon() {
        navArea.getChildren().clear();
        Node navIcon = getSkinnable().getNavIcon();
        if (navIcon != null) {
            // A null icon leaves the area empty after the clear above.
            navArea.getChildren().setAll(navIcon);
        }
    }

    private void refreshTitle() {
        titleBox.getChildren().clear();
        Node title = getSkinnable().getTitle();
        if (title != null) {
            titleBox.getChildren().setAll(title);
        } else {
            // With no title, an empty label stands in, so the box always holds one child.
            titleBox.getChildren().setAll(new Label(""));
        }
    }

    private void refreshActionItems() {
        actionItems.getChildren().setAll(getSkinnable().getActionItems());
    }

    private void refreshOverFlowMenu() {
        final ObservableList<MenuItem> overflowMenuItems = getSkinnable().getMenuItems();
        overflowMenu.getItems().setAll(overflowMenuItems);
        // With no menu items the overflow button is hidden and unmanaged, and `layoutChildren`
        // then leaves out its width and the spacing before it.
        if (!overflowMenuItems.isEmpty()) {
            overflowMenu.setVisible(true);
            overflowMenu.setManaged(true);
        } else {
            overflowMenu.setVisible(false);
            overflowMenu.setManaged(false);
        }
    }

    private void refreshProgressBar() {
        // Starting from a removal clears any old bar, listener and pseudo-class, so the listener
        // added at the end is never registered twice.
        removeProgressBar();
        AppBar appBar = getSkinnable();
        if (appBar.isProgressBarVisible()) {
            double progress = appBar.getProgress();
            // Completion here is a progress of exactly 1.0.
            if (appBar.isAutoHideProgressBar() && progress == 1.0) {
                removeProgressBar();
            } else {
                if (progressBar == null) {
                    progressBar = new ProgressBar();
                    appBar.pseudoClassStateChanged(PSEUDO_CLASS_PROGRESS_SHOWING, true);
                    getChildren().add(progressBar);
                }
                progressBar.setProgress(progress);
            }
        }
        // The listener is added even when the bar is not visible; it does nothing until visibility
        // is turned on.
        appBar.progressProperty().addListener(progressListener);
    }
    
    private void removeProgressBar() {
        // The bar is found by scanning the children rather than through the field.
        getProgressBar().ifPresent(pb -> {
            getChildren().remove(pb);
            this.progressBar = null;
        });
        // The listener and the pseudo-class are cleared even when no bar was present.
        getSkinnable().progressProperty().removeListener(progressListener);
        getSkinnable().pseudoClassStateChanged(PSEUDO_CLASS_PROGRESS_SHOWING, false);
    }

    private Optional<Node> getProgressBar() {
        for (Node node : getChildren()) {
            if (node instanceof ProgressBar) {
                return Optional.of(node);
            }
        }
        return Optional.empty();
    }

    /**********************************************************************
     * Overridden methods to layout the contents of the AppBar               
     **********************************************************************/
    @Override
    protected void layoutChildren(final double x, final double y, final double w, final double h) {
        double currentX = x;
        final double spacing = getSkinnable().getSpacing();
        // Row height is the control's preferred height minus the top offset and bottom inset; e.g.
        // 56 - 8 - 8 = 40.
        final double effectiveHeight = getSkinnable().prefHeight(w) - y - snappedBottomInset();
        final double effectiveWidth = w + snappedLeftInset();

        navArea.resizeRelocate(currentX, y, navArea.prefWidth(effectiveHeight), effectiveHeight);
        currentX = currentX + snapPosition(navArea.prefWidth(effectiveHeight)) + spacing;

        final double titleBoxPrefWidth = titleBox.prefWidth(effectiveHeight);    
        // The title gets its preferred width, capped by what remains after the nav area, the
        // action items and, if visible, the overflow button with its spacing. Example: w 360,
        // currentX 56, actions 96, spacing 8, overflow 24 gives 360 - 184 = 176. A title
        // preferring 200 gets 176; one preferring 120 keeps 120.
        double expectedTitleBoxWidth = w - (currentX + actionItems.prefWidth(h) + (overflowMenu.isVisible() ? spacing + overflowMenu.prefWidth(h) : 0));
        final double titleBoxWidth = 
                titleBoxPrefWidth > expectedTitleBoxWidth ? expectedTitleBoxWidth : titleBoxPrefWidth;
        titleBox.resizeRelocate(currentX, y, titleBoxWidth, effectiveHeight);
        currentX = currentX + snapPosition(titleBoxWidth) + spacing;
        
        final double overflowMenuWidth = snapPosition(overflowMenu.prefWidth(h));
        // populate available space and check if larger than actionItems min width
        double actionItemWidth = overflowMenu.isVisible() ?
                effectiveWidth - (currentX + spacing + overflowMenuWidth) :
                effectiveWidth - currentX;
        final double actionItemMinWidth = actionItems.minWidth(effectiveHeight);
        actionItemWidth = actionItemWidth > actionItemMinWidth ? actionItemWidth : actionItemMinWidth;
        actionItems.resizeRelocate(currentX, y, actionItemWidth, effectiveHeight);
        currentX = currentX + actionItemWidth + spacing;
        
        overflowMenu.resizeRelocate(currentX, y, overflowMenuWidth, effectiveHeight);
        if (getSkinnable().isProgressBarVisible() && progressBar != null) {
            // The progress bar spans the full width including both insets, from x 0, directly
            // below the row.
            double progressBarWidth = w + snappedLeftInset() + snappedRightInset();
            double progressBarHeight = progressBar.prefHeight(progressBarWidth);
            progressBar.resizeRelocate(0, y + effectiveHeight, progressBarWidth, progressBarHeight);
        }
    }

    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Minimum height is a fixed 40 pixels plus the top and bottom insets, whatever the
        // content.
        return topInset + MIN_HEIGHT + bottomInset;
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Preferred width sums the preferred widths of the four parts plus the insets.
        return leftInset + navArea.prefWidth(height) + titleBox.prefWidth(height) + actionItems.prefWidth(height)
               + overflowMenu.prefWidth(height) + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        double tempPrefHeight = 0.0;
        // Every child counts here, including a progress bar when present.
        for (Node node : getChildren()) {
            tempPrefHeight = Math.max(node.prefHeight(-1), tempPrefHeight);
        }
        final double minHeight = computeMinHeight(width, topInset, rightInset, bottomInset, leftInset);
        final double prefHeight = topInset + tempPrefHeight + bottomInset;
        return prefHeight > minHeight ? prefHeight : minHeight;
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Max equals pref, so the bar never stretches taller than its content needs.
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }
    
    /**
     * Overflow button: a stack pane around a vertical-dots icon button. Pressing it opens or
     * closes a menu popup on its right side, and the skin fills that menu with the control's menu
     * items.
     */
    private class AppBarOverFlowMenu extends StackPane {
        
        private final Button menuButton;
        private MenuPopupView popup;
        private final Menu menu;
        
        public AppBarOverFlowMenu() {
            menuButton = MaterialDesignIcon.MORE_VERT.button();
            getStyleClass().setAll("app-bar-overflow-button");
            setAccessibleRole(AccessibleRole.BUTTON);
            setFocusTraversable(true);
            // Consumed so the action event goes no further once the popup has been toggled.
            menuButton.setOnAction(e -> {
                fire();
                e.consume();
            });

            visibleProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue && getChildren().isEmpty()) {
                    setFocusTraversable(true);
                }
            });

            menu = new Menu();
            popup = new MenuPopupView(menuButton, menu);
            popup.setSide(PopupView.PopupSide.RIGHT);

            getChildren().add(menuButton);
        }
        
        private ObservableList<MenuItem> getItems() {
            return menu.getItems();
        }

        private void fire() {
            // Each press toggles the popup between shown and hidden.
            if (popup.isShowing()) {
                popup.hide();
            } else {
                popup.show();
            }
        }
    }
}
