/*
 * Drives the TimePicker dialog by clicking its clock face. show opens the dialog with showAndWait
 * through Platform.runLater and returns a future that completes with the dialog's result. The
 * tests click hour or minute elements, the .minutes, .am and .pm nodes and the OK or CANCEL
 * buttons, then read that future. Each pick starts from the picker's current time, so a later show
 * in the same test starts from the time chosen before. The tests cover 12-hour conversion, a press
 * on the tick beside the hand, and any way of hiding the dialog ending the wait.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;

import java.time.LocalTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimePickerTest {

    @Test
    void picksHoursMinutesAndHalfOnTheClock() throws Exception {
        FxTest.app();
        TimePicker picker = FxTest.call(() -> new TimePicker(LocalTime.of(9, 30)));

        CompletableFuture<Optional<LocalTime>> shown = show(picker);
        // The hours face comes first, so 4 sets the hour; clicking .minutes switches the face
        // before 45 is picked.
        clickElement(picker, "4");
        FxTest.click(node(picker, ".minutes"));
        clickElement(picker, "45");
        FxTest.click(button(picker, "OK"));
        assertEquals(Optional.of(LocalTime.of(4, 45)), shown.get(10, TimeUnit.SECONDS));

        shown = show(picker);
        FxTest.click(node(picker, ".pm"));
        FxTest.click(button(picker, "OK"));
        // Only the half changes: 4:45 with P.M. becomes 16:45.
        assertEquals(Optional.of(LocalTime.of(16, 45)), shown.get(10, TimeUnit.SECONDS));

        // shown again, the dialog has no result left from the last time
        shown = show(picker);
        FxTest.click(button(picker, "CANCEL"));
        assertEquals(Optional.empty(), shown.get(10, TimeUnit.SECONDS));
    }

    @Test
    void keepsTheStartingHalfAndReadsTwelveAsOnA12HourClock() throws Exception {
        FxTest.app();
        TimePicker picker = FxTest.call(() -> new TimePicker(LocalTime.of(15, 40)));

        CompletableFuture<Optional<LocalTime>> shown = show(picker);
        FxTest.click(button(picker, "OK"));
        // 15:40 opens in P.M., so OK alone returns it unchanged.
        assertEquals(Optional.of(LocalTime.of(15, 40)), shown.get(10, TimeUnit.SECONDS));

        // 12 in P.M. is noon; 1 picked in P.M. stays 1 in A.M.; 12 in A.M. is midnight
        shown = show(picker);
        clickElement(picker, "12");
        FxTest.click(button(picker, "OK"));
        assertEquals(Optional.of(LocalTime.of(12, 40)), shown.get(10, TimeUnit.SECONDS));

        shown = show(picker);
        clickElement(picker, "1");
        FxTest.click(node(picker, ".am"));
        FxTest.click(button(picker, "OK"));
        assertEquals(Optional.of(LocalTime.of(1, 40)), shown.get(10, TimeUnit.SECONDS));

        shown = show(picker);
        clickElement(picker, "12");
        // The hours label reads 12, not 0, even though the result below is hour 0.
        assertEquals("12", FxTest.call(() -> ((Label) node(picker, ".hours")).getText()));
        FxTest.click(button(picker, "OK"));
        assertEquals(Optional.of(LocalTime.of(0, 40)), shown.get(10, TimeUnit.SECONDS));
    }

    @Test
    void aPressOnTheTickNextToTheHandMovesIt() throws Exception {
        FxTest.app();
        TimePicker picker = FxTest.call(() -> new TimePicker(LocalTime.of(9, 30)));

        CompletableFuture<Optional<LocalTime>> shown = show(picker);
        FxTest.click(node(picker, ".minutes"));
        // The hand rests at 30, so 31 is the tick right beside it; the result shows the press
        // picked that tick.
        clickElement(picker, "31");
        FxTest.click(button(picker, "OK"));
        assertEquals(Optional.of(LocalTime.of(9, 31)), shown.get(10, TimeUnit.SECONDS));
    }

    @Test
    void anyHideEndsTheWait() throws Exception {
        FxTest.app();
        TimePicker picker = FxTest.call(() -> new TimePicker(LocalTime.of(9, 30)));

        CompletableFuture<Optional<LocalTime>> shown = show(picker);
        // A click near the corner of the glass pane hides the dialog and gives an empty result.
        FxTest.click(FxTest.app().getGlassPane(), 5, 5);
        assertEquals(Optional.empty(), shown.get(10, TimeUnit.SECONDS));

        shown = show(picker);
        FxTest.run(() -> {
            // A result set just before hide() is the value the future receives.
            picker.setResult(LocalTime.NOON);
            picker.hide();
        });
        assertEquals(Optional.of(LocalTime.NOON), shown.get(10, TimeUnit.SECONDS));
    }

    /** showAndWait blocks in a nested loop, so it is called from runLater; waits until laid out. */
    private static CompletableFuture<Optional<LocalTime>> show(TimePicker picker) {
        CompletableFuture<Optional<LocalTime>> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(picker.showAndWait()));
        // Waits until the dialog's root is in a scene and has width, then sleeps 100 ms before the
        // caller's first click.
        FxTest.waitUntil(() -> picker.rootNode.getScene() != null && picker.rootNode.getWidth() > 0);
        FxTest.sleep(100);
        return result;
    }

    private static Node node(TimePicker picker, String selector) {
        return FxTest.call(() -> picker.rootNode.lookup(selector));
    }

    private static Button button(TimePicker picker, String text) {
        // Buttons are matched by exact text, and orElseThrow fails the test if none matches.
        return picker.getButtons().stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Presses the current (unclipped) face in the middle of the element, label or minute dot,
     * whose user data is that value.
     */
    private static void clickElement(TimePicker picker, String value) {
        // A one-slot array lets the lambda hand the found node out to the click below.
        Node[] found = new Node[1];
        // Only unclipped faces are searched, and only nodes whose parent is at full opacity count.
        // The search is retried until a match appears, and findFirst stops the stream so that peek
        // stores just that first match.
        FxTest.waitUntil(() -> picker.rootNode.lookupAll(".clock-face").stream()
                .filter(face -> !face.getStyleClass().contains("clipped"))
                .flatMap(face -> ((Parent) face).lookupAll("*").stream())
                .filter(n -> value.equals(String.valueOf(n.getUserData()))
                        && n.getParent().getOpacity() == 1)
                .peek(n -> found[0] = n)
                .findFirst().isPresent());
        FxTest.click(found[0]);
    }
}
