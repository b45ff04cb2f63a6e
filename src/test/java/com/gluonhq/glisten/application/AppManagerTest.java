/*
 * Checks that starting the AppManager again shows the stage and gives the postInit callback its
 * scene. The glass pane must be the scene root, the glisten stylesheet must be applied, and every
 * registered SectionManager must be back on its home view. A second initialize call must throw
 * because the manager already exists in this JVM.
 */
package com.gluonhq.glisten.application;

import com.gluonhq.glisten.layout.View;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import org.junit.jupiter.api.Test;

class AppManagerTest {

    @Test
    void startShowsStageAndSwitchesEveryManagerHome() {
        AppManager app = app();
        // The manager was already initialized by app(), so initializing again must fail.
        assertThrows(RuntimeException.class, AppManager::initialize);
        run(() -> {
            SectionManager root = app.getRootSectionManager();
            // Other tests sharing the app may have registered home already, so it is added only
            // when missing.
            if (!root.isViewPresent("home")) {
                root.addViewFactory("home", View::new);
            }
            root.addViewFactory("j1-away", View::new);
            // Moving the root away from home first lets the assertions show that start switched it
            // back.
            root.switchView("j1-away");
            SectionManager second = new SectionManager(new StackPane().getChildren()::add);
            second.addViewFactory("home", View::new);
            app.register(second);

            // start is called again on the same stage, inside run so it happens on the FX thread.
            app.start(stage());

            Scene scene = stage().getScene();
            assertTrue(stage().isShowing());
            assertSame(scene, postInitScene());
            assertSame(app.getGlassPane(), scene.getRoot());
            assertTrue(scene.getStylesheets().stream().anyMatch(s -> s.endsWith("/glisten.css")));
            assertSame(root.retrieveView("home").get(), root.getView());
            assertSame(second.retrieveView("home").get(), second.getView());
        });
    }
}
