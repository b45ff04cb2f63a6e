/*
 * Tests OTPTextField as a row of TextField children, one character each and six by default. Text
 * put into one field is filtered and spread across the fields that follow it. The control's text
 * is the fields' texts joined together, and onAction fires once when every field is full. The
 * field helper reads a field by its child index, so the tests rely on the children being the
 * fields in order.
 */
package com.gluonhq.glisten.control;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.robot.Robot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class OTPTextFieldTest {

    @Test
    void pasteSpreadsOneDigitAFieldAndFiresOnActionOnce() {
        app();
        AtomicInteger actions = new AtomicInteger();
        OTPTextField otp = call(OTPTextField::new);
        otp.setOnAction(e -> actions.incrementAndGet());
        // what paste() does with the clipboard's text
        run(() -> field(otp, 0).replaceSelection("123456"));
        for (int i = 0; i < 6; i++) {
            assertEquals(String.valueOf(i + 1), field(otp, i).getText());
        }
        // Six fields filled by one insert fire onAction a single time, not once per field.
        assertEquals(1, actions.get());
    }

    @Test
    void filterRefusesLettersAndKeepsOneCharacterAField() {
        app();
        OTPTextField otp = call(OTPTextField::new);
        TextField first = field(otp, 0);
        run(() -> {
            first.replaceSelection("a");
            // A string that contains a letter is refused as a whole, not kept up to the letter, so
            // the text stays empty after both inserts.
            first.replaceSelection("12a456");
        });
        assertEquals("", call(otp::getText));
        // a second digit typed into a field replaces the first
        run(() -> {
            first.replaceSelection("1");
            first.replaceSelection("2");
        });
        assertEquals("2", call(otp::getText));
    }

    @Test
    void typedCharactersMoveOnAndBackspaceClearsAFilledFieldInPlace() {
        app();
        OTPTextField otp = call(OTPTextField::new);
        // The filter now takes hex digits, so the B key is accepted like a digit.
        otp.setCharacterFilter(c -> "0123456789abcdef".indexOf(c) >= 0);
        showInVBox(otp);
        click(field(otp, 0));
        waitUntil(field(otp, 0)::isFocused);
        // the focus moves on after "b" too; Backspace in the filled last field keeps the focus there
        run(() -> {
            Robot robot = new Robot();
            for (KeyCode key : new KeyCode[] {KeyCode.DIGIT1, KeyCode.B, KeyCode.DIGIT3, KeyCode.DIGIT4,
                    KeyCode.DIGIT5, KeyCode.DIGIT6, KeyCode.BACK_SPACE, KeyCode.DIGIT9}) {
                robot.keyType(key);
            }
        });
        // Traced: 1, b, 3, 4, 5 and 6 fill the six fields; Backspace clears the sixth in place and
        // 9 refills it, which gives 1b3459.
        waitUntil(() -> "1b3459".equals(otp.getText()));
    }

    @Test
    void setLengthMakesThatManyFieldsAndFiresOnActionOnceAllAreFull() {
        app();
        AtomicInteger actions = new AtomicInteger();
        OTPTextField otp = call(OTPTextField::new);
        otp.setOnAction(e -> actions.incrementAndGet());
        run(() -> otp.setLength(4));
        // Four children, down from six, show that the old fields are not kept beside the new ones.
        assertEquals(4, call(() -> otp.getChildren().size()));
        run(() -> field(otp, 0).replaceSelection("123456"));
        // Characters past the last field are dropped: 123456 into four fields gives 1234, and
        // onAction still fires once.
        assertEquals("1234", call(otp::getText));
        assertEquals(1, actions.get());
    }

    @AfterEach
    void restoreView() {
        restoreRoot();
    }

    private static TextField field(OTPTextField otp, int index) {
        return (TextField) otp.getChildren().get(index);
    }
}
