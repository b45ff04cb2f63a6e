/*
 * Builds an AppBar with a nav icon, a title, two action buttons and four menu items, and shows it
 * at the top of a view in the root SectionManager. It then checks in the real scene the order of
 * its parts, the overflow menu and the progress bar. Clicks go through the robot, and the menu
 * popup is found among the glass pane's layers. At the end the manager goes back to its previous
 * view and the factory is removed, so later tests sharing the app don't find appBarView.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.SectionManager;
import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.impl.glisten.application.GlassPaneHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppBarTest {

    /**
     * A view's app bar shows its parts left to right, its overflow menu runs an item (but no
     * disabled or invisible one), and its progress bar shows and auto-hides.
     */
    @Test
    void appBarInView() {
        AppManager app = FxTest.app();
        SectionManager sm = app.getRootSectionManager();
        List<String> ran = new ArrayList<>();
        // The bar is built on the FX thread before any view holds it; the factory below reuses
        // this one instance.
        AppBar bar = FxTest.call(() -> {
            AppBar b = new AppBar();
            b.setNavIcon(new Button("="));
            b.setTitle(new Label("Title"));
            b.getActionItems().setAll(new Button("A"), new Button("B"));
            MenuItem first = new MenuItem("First");
            MenuItem second = new MenuItem("Second");
            first.setOnAction(e -> ran.add("First"));
            second.setOnAction(e -> ran.add("Second"));
            MenuItem off = new MenuItem("Off");
            off.setDisable(true);
            off.setOnAction(e -> ran.add("Off"));
            MenuItem hidden = new MenuItem("Hidden");
            hidden.setVisible(false);
            b.getMenuItems().setAll(first, second, off, hidden);
            return b;
        });
        FxTest.run(() -> {
            sm.addViewFactory("appBarView", () -> {
                View view = new View();
                view.setTop(bar);
                return view;
            });
            sm.switchView("appBarView");
        });
        Node overflow = FxTest.call(() -> {
            // applyCss creates the skin's nodes, so the overflow button can be looked up before
            // the next pulse.
            bar.applyCss();
            return bar.lookup(".app-bar-overflow-button");
        });
        // The button can only be clicked once it is in a scene and laid out with a width.
        FxTest.waitUntil(() -> overflow.getScene() != null && overflow.getLayoutBounds().getWidth() > 0);

        // nav icon, title, actions, overflow: left to right, all inside the bar
        List<Node> parts = FxTest.call(() -> List.of(bar.getNavIcon(), bar.getTitle(),
                bar.getActionItems().get(0), bar.getActionItems().get(1), overflow));
        // Each part must start at or after the right edge of the one before it and end within the
        // bar's width.
        double lastMaxX = 0;
        for (Node part : parts) {
            // The part's bounds are mapped into the bar's coordinates through the scene, so parts
            // at different depths can be compared.
            Bounds b = FxTest.call(() -> bar.sceneToLocal(part.localToScene(part.getLayoutBounds())));
            assertTrue(b.getMinX() >= lastMaxX && b.getMaxX() <= FxTest.call(bar::getWidth), part + " out of order");
            lastMaxX = b.getMaxX();
        }

        // the overflow button opens the menu popup; picking an item runs it and hides the popup
        FxTest.click(((Parent) overflow).getChildrenUnmodifiable().get(0));
        // showingLayer returns the first glass pane layer that is showing, which here is the menu
        // popup.
        FxTest.waitUntil(() -> showingLayer(app).isPresent());
        Layer popup = showingLayer(app).get();
        Node second = FxTest.call(() -> findText(popup, "Second"));
        // A positive scene x means the popup has placed the item before it is clicked.
        FxTest.waitUntil(() -> popup.isShowing() && second.localToScene(0, 0).getX() > 0);
        // a disabled item shows disabled and does nothing; an invisible one is not listed
        Node off = FxTest.call(() -> findText(popup, "Off"));
        assertTrue(FxTest.call(off::isDisabled));
        FxTest.click(off);
        // A click on the disabled item must neither close the popup nor run its action.
        assertTrue(FxTest.call(popup::isShowing) && ran.isEmpty());
        Node hidden = FxTest.call(() -> findText(popup, "Hidden"));
        // An invisible item may be missing from the popup, or present but neither visible nor
        // managed; either passes.
        assertTrue(hidden == null || FxTest.call(() -> !hidden.isVisible() && !hidden.isManaged()));
        FxTest.click(second);
        // Picking Second closes the popup, and only its action ran.
        FxTest.waitUntil(() -> !popup.isShowing());
        assertEquals(List.of("Second"), ran);

        // progress bar shown at 0.5, hidden by auto-hide at 1.0
        FxTest.run(() -> {
            // Auto-hide is turned on first, so reaching 1.0 later hides the bar.
            bar.setAutoHideProgressBar(true);
            bar.setProgressBarVisible(true);
            bar.setProgress(0.5);
        });
        FxTest.waitUntil(() -> bar.lookup(".progress-bar") != null);
        // The progress bar node exists only while it is shown, so it is looked up after it
        // appears.
        ProgressBar pb = (ProgressBar) FxTest.call(() -> bar.lookup(".progress-bar"));
        assertEquals(0.5, FxTest.call(pb::getProgress));
        // below the row of items, across the whole bar
        FxTest.waitUntil(() -> pb.getHeight() > 0 && pb.getWidth() == bar.getWidth()
                && pb.getBoundsInParent().getMinY() >= overflow.getBoundsInParent().getMaxY()
                && pb.getBoundsInParent().getMaxY() <= bar.getHeight());
        // and the bar keeps the window's width
        FxTest.sleep(200);
        // The short sleep gives any relayout caused by the progress bar time to finish before the
        // widths are compared.
        assertEquals(FxTest.call(() -> bar.getScene().getWidth()), FxTest.call(bar::getWidth));
        FxTest.run(() -> bar.setProgress(1.0));
        // At 1.0 with auto-hide, the node is gone at once and the visible flag reads false.
        assertNull(FxTest.call(() -> bar.lookup(".progress-bar")));
        assertFalse(FxTest.call(bar::isProgressBarVisible));
        // shown again while already complete, it stays hidden
        FxTest.run(() -> bar.setProgressBarVisible(true));
        assertNull(FxTest.call(() -> bar.lookup(".progress-bar")));

        FxTest.run(() -> {
            // Switching back and dropping the factory leaves the root manager as other tests
            // expect it.
            sm.switchToPreviousView();
            sm.removeViewFactory("appBarView");
        });
    }

    /**
     * Empty when no layer of the glass pane is showing.
     */
    private static Optional<Layer> showingLayer(AppManager app) {
        return GlassPaneHelper.getLayers(app.getGlassPane()).stream().filter(Layer::isShowing).findFirst();
    }

    /**
     * Searches depth first for the first Labeled with exactly this text, checking a node before
     * its children; returns null when none matches.
     */
    private static Node findText(Node node, String text) {
        if (node instanceof Labeled && text.equals(((Labeled) node).getText())) {
            return node;
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                Node found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
