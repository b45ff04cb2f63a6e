package com.gluonhq.glisten.control;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.TextField;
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
        assertEquals(1, actions.get());
    }

    @Test
    void filterRefusesLettersAndKeepsOneCharacterAField() {
        app();
        OTPTextField otp = call(OTPTextField::new);
        TextField first = field(otp, 0);
        run(() -> {
            first.replaceSelection("a");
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

    private static TextField field(OTPTextField otp, int index) {
        return (TextField) otp.getChildren().get(index);
    }
}
