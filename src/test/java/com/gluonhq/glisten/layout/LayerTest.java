/*
 * Tests how layers are shown, hidden and stacked on the application's glass pane, by recording
 * each layer's SHOWING, SHOWN, HIDING and HIDDEN events in one list and asserting on their order
 * and counts. Each test builds its layers through layer(), drives the application through named
 * layer factories or direct show calls, and waits for counts of recorded events before asserting.
 * The counts are cumulative within a test, so every waitFor call passes the running total seen so
 * far.
 */
package com.gluonhq.glisten.layout;

import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.GlassPane;

import static com.gluonhq.glisten.FxTest.*;
import static com.gluonhq.glisten.application.LifecycleEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.Test;

class LayerTest {

    /**
     * Events are stored in the order they fire; JUnit creates a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private Layer layer() {
        return call(() -> {
            Layer layer = new Layer();
            layer.getChildren().add(new Rectangle(100, 100));
            for (var type : List.of(SHOWING, SHOWN, HIDING, HIDDEN)) {
                // Drops the first ten characters of the event type's name so the list holds the
                // short names the assertions compare, such as SHOWN.
                layer.addEventHandler(type, e -> events.add(type.getName().substring(10)));
            }
            return layer;
        });
    }

    /** hide() is ignored while a layer animates: wait for its events. */
    private void waitFor(String event, int count) {
        // Requires an exact count, so a second show/hide cycle waits for 2, not 1.
        waitUntil(() -> Collections.frequency(events, event) == count);
    }

    @Test
    void layerFactoryShowsAndHidesTwice() {
        AppManager app = app();
        Layer layer = layer();
        run(() -> app.addLayerFactory("j4", () -> layer));
        // The second pass checks that one factory-made layer can be shown and hidden again; i is
        // the running total of each event.
        for (int i = 1; i <= 2; i++) {
            run(() -> app.showLayer("j4"));
            waitFor("SHOWN", i);
            run(() -> app.hideLayer("j4"));
            waitFor("HIDDEN", i);
        }
        assertEquals(List.of("SHOWING", "SHOWN", "HIDING", "HIDDEN", "SHOWING", "SHOWN", "HIDING", "HIDDEN"), call(() -> List.copyOf(events)));
        run(() -> app.removeLayerFactory("j4"));
    }

    @Test
    void outsidePressHidesAutoHideLayerOverItsFade() {
        GlassPane glassPane = app().getGlassPane();
        Layer modal = layer();
        Node fade = call(() -> {
            modal.setBackgroundFade(0.4);
            modal.show();
            // The fade node is the child directly below the modal layer in the glass pane.
            return glassPane.getChildren().get(glassPane.getChildren().indexOf(modal) - 1);
        });
        assertEquals(0.4, fade.getOpacity());
        waitFor("SHOWN", 1);
        // The press at (50, 50) must leave the layer showing, while (300, 500) lies outside the
        // 100 by 100 rectangle and must hide it.
        click(glassPane, 50, 50);
        assertTrue(call(modal::isShowing));
        click(glassPane, 300, 500);
        waitFor("HIDDEN", 1);
        assertFalse(call(() -> glassPane.getChildren().contains(fade)));
    }

    /** The layer shown last is on top, over the fade, and a press inside it hides nothing. */
    @Test
    void layerShownLastGoesOnTop() {
        AppManager app = app();
        GlassPane glassPane = app.getGlassPane();
        Layer a = layer();
        Layer b = layer();
        run(() -> {
            // Moving a's rectangle to x = 200 makes the press at (250, 50) land inside a, which
            // ends up on top.
            a.getChildren().get(0).setLayoutX(200);
            b.setBackgroundFade(0.5);
            app.addLayerFactory("a", () -> a);
            app.addLayerFactory("b", () -> b);
            app.showLayer("a");
            app.showLayer("b");
        });
        waitFor("SHOWN", 2);
        run(() -> List.of("a", "b").forEach(app::hideLayer));
        waitFor("HIDDEN", 2);
        // Reshowing in reverse order makes a the last shown, so it must now sit above b.
        run(() -> List.of("b", "a").forEach(app::showLayer));
        waitFor("SHOWN", 4);
        List<Node> children = call(() -> List.copyOf(glassPane.getChildren()));
        assertEquals(List.of(b, a), children.subList(children.indexOf(b), children.size()));
        // The node just below b is b's fade, carrying b's opacity of 0.5.
        assertEquals(0.5, children.get(children.indexOf(b) - 1).getOpacity());
        click(glassPane, 250, 50);
        assertTrue(call(b::isShowing));
        run(() -> List.of("a", "b").forEach(name -> {
            app.hideLayer(name);
            app.removeLayerFactory(name);
        }));
        waitFor("HIDDEN", 4);
    }

    @Test
    void hidesCascadeOnlyWithAutoHideLayers() {
        AppManager app = app();
        Layer below = layer();
        Layer top = layer();
        Runnable showBoth = () -> {
            app.showLayer("unknown");
            app.showLayer("below");
            app.showLayer("top");
        };
        run(() -> {
            app.addLayerFactory("below", () -> below);
            app.addLayerFactory("top", () -> top);
            // Registering a second factory under an existing name is rejected.
            assertThrows(IllegalArgumentException.class, () -> app.addLayerFactory("top", Layer::new));
            showBoth.run();
        });
        waitFor("SHOWN", 2);
        run(() -> app.hideLayer("top"));
        waitFor("HIDDEN", 1);
        // With auto-hide off, hiding the top layer leaves the one below showing.
        assertTrue(call(below::isShowing));
        run(app::hideLayers);
        waitFor("HIDDEN", 2);

        run(showBoth);
        waitFor("SHOWN", 4);
        run(() -> {
            app.setAutoHideLayers(true);
            app.hideLayer("top");
        });
        // With auto-hide on, hiding top also hides below, raising HIDDEN from 2 to 4.
        waitFor("HIDDEN", 4);
        run(() -> {
            app.setAutoHideLayers(false);
            app.removeLayerFactory("below");
            app.removeLayerFactory("top");
        });
    }
}
