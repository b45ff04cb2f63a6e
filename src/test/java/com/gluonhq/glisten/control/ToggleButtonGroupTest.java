/*
 * Checks ToggleButtonGroup's selection modes and that its row of buttons follows its toggles list.
 * In single mode, selecting one button deselects the other, while in MULTIPLE mode both stay
 * selected. An added toggle is laid out after the first one. A removed toggle leaves the group's
 * children and is no longer tied to the group's selection.
 */
package com.gluonhq.glisten.control;

import javafx.scene.control.SelectionMode;
import javafx.scene.control.ToggleButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

class ToggleButtonGroupTest {

    @Test
    void singleModeDeselectsTheOthersMultipleKeepsThem() {
        app();
        ToggleButton a = call(() -> new ToggleButton("A"));
        ToggleButton b = call(() -> new ToggleButton("B"));
        ToggleButtonGroup group = call(() -> new ToggleButtonGroup(a, b));
        showInVBox(group);
        click(a);
        click(b);
        // Clicking b in single mode deselects a.
        assertTrue(b.isSelected() && !a.isSelected());

        run(() -> group.setSelectionType(SelectionMode.MULTIPLE));
        click(a);
        assertTrue(a.isSelected() && b.isSelected());
    }

    @Test
    void rowFollowsTheListAndARemovedToggleLeavesTheGroup() {
        app();
        ToggleButton a = call(() -> new ToggleButton("A"));
        ToggleButton c = call(() -> new ToggleButton("C"));
        ToggleButtonGroup group = call(() -> new ToggleButtonGroup(a));
        showInVBox(group);
        run(() -> group.getToggles().add(c));
        // Waits until c is in the scene and laid out to the right of a.
        waitUntil(() -> c.getScene() != null && c.getLayoutX() >= a.getWidth());
        click(c);
        run(() -> {
            // a replace that keeps a button leaves it in the group once
            group.getToggles().setAll(a, c);
            group.getToggles().remove(a);
            // Selecting a after it was removed leaves c selected, which shows that a no longer
            // takes part in the group's single selection.
            a.setSelected(true);
        });
        assertNull(a.getParent());
        assertTrue(c.isSelected());
    }

    @AfterEach
    void restoreView() {
        restoreRoot();
    }
}
