/*
 * Checks where a popup placed on the RIGHT side of its owner ends up, and that a press outside it
 * hides it.
 */
package com.gluonhq.glisten.layout.layer;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.layout.View;

import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PopupViewTest {

    /**
     * A popup on the RIGHT side, sized by its own pref width, has its right edge at the owner's
     * and its top at the vertical offset; a press outside it hides it.
     */
    @Test
    void rightPopupPlacedAndHiddenByOutsidePress() {
        AppManager app = FxTest.app();
        Button owner = new Button("Owner");
        VBox content = new VBox(new Label("a popup wider than its owner"));
        // Overriding useContentSize to return false lets the popup take its width from
        // setPrefWidth(200) instead of the wider label content.
        PopupView popup = FxTest.call(() -> new PopupView(owner, content) {
            @Override
            protected boolean useContentSize() {
                return false;
            }
        });
        FxTest.run(() -> {
            owner.relocate(250, 100);
            View view = new View();
            view.setCenter(new Pane(owner));
            app.getRootSectionManager().addViewFactory("popupView", () -> view);
            app.getRootSectionManager().switchView("popupView");
        });
        // The owner has no height until the view is laid out, and that height is needed for the
        // offset below.
        FxTest.waitUntil(() -> owner.getHeight() > 0);
        // A one-element array lets the event handler lambda set a flag the test can poll.
        boolean[] shown = new boolean[1];
        FxTest.run(() -> {
            // a layer ignores hide() until its show transition has ended
            popup.setOnShown(e -> shown[0] = true);
            popup.setSide(PopupView.PopupSide.RIGHT);
            // An offset equal to the owner's height puts the popup's top at the owner's bottom, as
            // the last assertion checks.
            popup.setVerticalOffset(owner.getHeight());
            popup.setPrefWidth(200);
            popup.show();
        });
        FxTest.waitUntil(() -> shown[0]);
        Bounds ownerBounds = FxTest.call(() -> owner.localToScene(owner.getLayoutBounds()));
        Bounds bounds = FxTest.call(() -> content.localToScene(content.getLayoutBounds()));
        assertEquals(200, bounds.getWidth(), 1);
        // On the RIGHT side, the popup's right edge lines up with the owner's right edge, within
        // one pixel.
        assertEquals(ownerBounds.getMaxX(), bounds.getMaxX(), 1);
        assertEquals(ownerBounds.getMaxY(), bounds.getMinY(), 1);

        // The point (20, 500) lies outside the popup, whose right edge is near the owner at x =
        // 250.
        FxTest.click(app.getGlassPane(), 20, 500);
        FxTest.waitUntil(() -> !popup.isShowing());
        FxTest.run(() -> {
            app.getRootSectionManager().switchToPreviousView();
            app.getRootSectionManager().removeViewFactory("popupView");
        });
    }
}
