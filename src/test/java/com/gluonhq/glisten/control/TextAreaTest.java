/*
 * Checks that TextArea holds an inner JavaFX TextArea, found by the .text-area selector, with the
 * same layout bounds. Text typed into the inner area appears as the outer text, and text set on
 * the outer one appears in the inner area.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.glisten.layout.View;

import javafx.scene.input.KeyCode;
import javafx.scene.robot.Robot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TextAreaTest {

    @Test
    void typedLinesAreTheTextAndSetTextShowsInside() {
        FxTest.app();
        TextArea area = FxTest.call(TextArea::new);
        FxTest.showAsRoot(() -> {
            View view = new View();
            view.setCenter(area);
            return view;
        });
        // Waits until the inner area exists and the outer one has been laid out, so the bounds
        // compared below are real.
        FxTest.waitUntil(() -> area.lookup(".text-area") != null && area.getHeight() > 0);
        javafx.scene.control.TextArea inner = FxTest.call(() -> (javafx.scene.control.TextArea) area.lookup(".text-area"));
        assertEquals(FxTest.call(area::getLayoutBounds), FxTest.call(inner::getLayoutBounds));

        FxTest.click(inner);
        FxTest.waitUntil(inner::isFocused);
        FxTest.run(() -> {
            Robot robot = new Robot();
            // A, B, Enter and C type ab, a newline and then c.
            for (KeyCode key : new KeyCode[] {KeyCode.A, KeyCode.B, KeyCode.ENTER, KeyCode.C}) {
                robot.keyType(key);
            }
        });
        FxTest.waitUntil(() -> "ab\nc".equals(area.getText()));

        FxTest.run(() -> area.setText("one\ntwo"));
        assertEquals("one\ntwo", FxTest.call(inner::getText));
    }

    @AfterEach
    void restoreView() {
        FxTest.restoreRoot();
    }
}
