/*
 * Exercises NavigationDrawer against the app's root SectionManager. Two ViewItems switch between
 * two registered views, and a plain Item is set not to close the drawer. The test records
 * ITEM_SELECTED on the drawer and SHOWN/HIDING on its parent Layer, and checks the order of those
 * events. It also checks where the drawer sits in the scene and that header, items and footer
 * stack from top to bottom. The view factories are removed at the end so that their names do not
 * stay registered for later tests.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.glisten.application.LifecycleEvent;
import com.gluonhq.glisten.application.SectionManager;
import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.glisten.layout.View;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Side;
import javafx.scene.Node;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NavigationDrawerTest {

    /**
     * The drawer shows header, items and footer from top to bottom; clicking a ViewItem
     * selects it, switches its view, fires ITEM_SELECTED and closes the drawer; an item that does
     * not auto-close leaves it open.
     */
    @Test
    void drawerSwitchesViews() {
        SectionManager sm = FxTest.app().getRootSectionManager();
        View first = new View();
        View second = new View();
        List<String> events = new ArrayList<>();
        NavigationDrawer.Item stay = FxTest.call(() -> new NavigationDrawer.Item("Stay"));
        // Each ViewItem gets a view name and sm::switchView, and selecting it leads to the view
        // registered under that name, as the assertSame on sm.getView shows.
        NavigationDrawer.ViewItem firstItem = FxTest.call(() -> new NavigationDrawer.ViewItem("First", "drawerFirst", sm::switchView));
        NavigationDrawer.ViewItem secondItem = FxTest.call(() -> new NavigationDrawer.ViewItem("Second", "drawerSecond", sm::switchView));
        NavigationDrawer drawer = FxTest.call(() -> new NavigationDrawer(new NavigationDrawer.Header("Title", "Subtitle"),
                new NavigationDrawer.Footer("Footer"), FXCollections.observableArrayList(firstItem, secondItem, stay)));
        // The drawer already has a Layer parent straight after construction; SHOWN and HIDING are
        // listened for on that layer, not on the drawer.
        Layer layer = (Layer) drawer.getParent();
        FxTest.run(() -> {
            stay.setAutoClose(false);
            sm.addViewFactory("drawerFirst", () -> first);
            sm.addViewFactory("drawerSecond", () -> second);
            // Starting on drawerFirst means that the later click on secondItem must really change
            // the view.
            sm.switchView("drawerFirst");
            drawer.addEventHandler(NavigationDrawer.ITEM_SELECTED, e -> events.add("selected"));
            layer.addEventHandler(LifecycleEvent.SHOWN, e -> events.add("shown"));
            layer.addEventHandler(LifecycleEvent.HIDING, e -> events.add("hiding"));
            drawer.open();
        });
        FxTest.waitUntil(() -> events.contains("shown"));
        Bounds bounds = FxTest.call(() -> drawer.localToScene(drawer.getLayoutBounds()));
        // On the default side the drawer starts at scene x 0 and has a real width.
        assertTrue(bounds.getMinX() == 0 && bounds.getWidth() > 100);
        List<Node> column = List.of(drawer.getHeader(), firstItem, secondItem, stay, drawer.getFooter());
        // Each node must have height and start at or below the bottom of the node before it, which
        // proves top-to-bottom order without overlap.
        double lastMaxY = 0;
        for (Node node : column) {
            Bounds b = FxTest.call(() -> node.localToScene(node.getLayoutBounds()));
            assertTrue(b.getHeight() > 0 && b.getMinY() >= lastMaxY, node + " out of place");
            lastMaxY = b.getMaxY();
        }

        FxTest.click(secondItem);
        FxTest.waitUntil(() -> !drawer.isOpen());
        assertSame(secondItem, drawer.getSelectedItem());
        assertSame(second, sm.getView());
        // selected comes before hiding, so the item is selected before the drawer begins to close.
        assertEquals(List.of("shown", "selected", "hiding"), events);

        events.clear();
        FxTest.run(drawer::open);
        FxTest.waitUntil(() -> events.contains("shown"));
        FxTest.click(stay);
        assertSame(stay, drawer.getSelectedItem());
        // Selecting stay deselects secondItem, and the drawer stays open because stay has
        // autoClose off.
        assertTrue(FxTest.call(() -> !secondItem.isSelected() && drawer.isOpen()));
        assertEquals(List.of("shown", "selected"), events);

        // moved to the right side, it lies along the right edge; a press outside closes it
        FxTest.run(() -> drawer.setSide(Side.RIGHT));
        // The check is polled until the drawer's right edge meets the scene's width.
        FxTest.waitUntil(() -> drawer.localToScene(drawer.getLayoutBounds()).getMaxX() == drawer.getScene().getWidth());
        // The press at x 10 is near the layer's left edge, away from the drawer now on the right.
        FxTest.click(layer, 10, 300);
        FxTest.waitUntil(() -> !drawer.isOpen());
        FxTest.run(() -> {
            sm.removeViewFactory("drawerFirst");
            sm.removeViewFactory("drawerSecond");
        });
    }
}
