/*
 * Fires a BottomNavigationButton and checks that its handler runs while the button is still
 * unselected. Afterwards the button must be selected and carry the selected pseudo-class.
 */
package com.gluonhq.glisten.control;

import java.util.ArrayList;
import java.util.List;

import javafx.css.PseudoClass;
import org.junit.jupiter.api.Test;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BottomNavigationButtonTest {

    @Test
    void firingRunsTheHandlerAndMarksItSelected() {
        app();
        List<Boolean> selectedInHandler = new ArrayList<>();
        BottomNavigationButton button = call(() -> new BottomNavigationButton("Home", null,
                e -> selectedInHandler.add(((BottomNavigationButton) e.getSource()).isSelected())));
        run(button::fire);
        // The handler saw false, so selection is set only after the handler has run.
        assertEquals(List.of(false), selectedInHandler);
        assertTrue(button.isSelected());
        assertTrue(button.getPseudoClassStates().contains(PseudoClass.getPseudoClass("selected")));
    }
}
