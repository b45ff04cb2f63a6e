/*
 * Drives a fresh SectionManager, registered with the shared app, through many view switches. It
 * checks the lifecycle events, the back stack under the USE, SKIP and CLEAR policies, failed
 * switches, and a close vetoed by the glass pane. Every view records its SHOWING, HIDING and
 * HIDDEN events into one list in firing order. The last assertion checks that the root
 * SectionManager's view was not touched.
 */
package com.gluonhq.glisten.application;

import com.gluonhq.glisten.layout.View;

import static com.gluonhq.glisten.FxTest.*;
import static com.gluonhq.glisten.application.LifecycleEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.layout.StackPane;
import org.junit.jupiter.api.Test;

class SectionManagerTest {

    @Test
    void navigatesWithStackPoliciesEventsAndVeto() {
        run(() -> {
            View rootView = app().getRootSectionManager().getView();
            SectionManager sm = new SectionManager(new StackPane().getChildren()::add);
            app().register(sm);
            List<String> events = new ArrayList<>();
            for (String name : List.of("home", "a", "b", "c")) {
                sm.addViewFactory(name, () -> {
                    View view = new View();
                    for (var type : List.of(SHOWING, HIDING, HIDDEN)) {
                        // The expected entries, such as home_SHOWING, show that the type name from
                        // index 9 on is the underscore and the type.
                        view.addEventHandler(type, e -> events.add(name + type.getName().substring(9)));
                    }
                    return view;
                });
            }
            View home = sm.<View>switchView("home").get();
            View a = sm.<View>switchView("a").get();
            // Leaving home fires HIDING and then HIDDEN before the new view's SHOWING.
            assertEquals(List.of("home_SHOWING", "home_HIDING", "home_HIDDEN", "a_SHOWING"), events);
            // SKIP keeps a off the back stack, so going back from b lands on home, and the stack
            // is then empty.
            sm.switchView("b", ViewStackPolicy.SKIP);
            assertSame(home, sm.switchToPreviousView().get());
            assertTrue(sm.switchToPreviousView().isEmpty());
            sm.switchView("a");
            // goHome clears the stack too, which is why going back right after it returns empty.
            sm.goHome();
            assertSame(home, sm.getView());
            assertTrue(sm.switchToPreviousView().isEmpty());
            sm.addViewFactory("broken", () -> null);
            // An unknown name and a factory that returns null both give an empty result, and home
            // stays shown.
            assertTrue(sm.switchView("none").isEmpty());
            assertTrue(sm.switchView("broken").isEmpty());
            assertSame(home, sm.getView());
            // A view first shown through CLEAR is recorded by the next USE switch
            View c = sm.<View>switchView("c", ViewStackPolicy.CLEAR).get();
            sm.switchView("a");
            assertSame(c, sm.switchToPreviousView().get());
            sm.switchView("a");
            // a veto from a parent of the view: its handler gets a copy of the event
            sm.getGlassPane().addEventHandler(CLOSE_REQUEST, Event::consume);
            assertTrue(sm.switchView("b").isEmpty());
            // Going back is vetoed the same way, leaving a shown and still a child of the glass
            // pane.
            assertTrue(sm.switchToPreviousView().isEmpty());
            assertSame(a, sm.getView());
            assertSame(sm.getGlassPane(), a.getParent());
            assertSame(rootView, app().getRootSectionManager().getView());
        });
    }
}
