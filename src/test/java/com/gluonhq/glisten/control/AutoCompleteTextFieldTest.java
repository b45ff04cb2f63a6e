/*
 * Shows an AutoCompleteTextField over a fixed list of fruit names, types "ap" with the robot and
 * checks when the results popup appears, what it lists and what picking a result does. In
 * SEARCH_AUTOMATICALLY mode typing alone opens the popup; in SEARCH_ON_REQUEST mode only a call to
 * search does. The field sits in a view set as the glass pane root, and after each test the app's
 * normal view is put back.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.control.AutoCompleteTextField.CompleterMode;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.glisten.layout.layer.PopupView;
import com.gluonhq.impl.glisten.application.GlassPaneHelper;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.robot.Robot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class AutoCompleteTextFieldTest {

    /**
     * For the prefix "ap", the completer keeps apple and apricot but not banana, so two results
     * are expected.
     */
    private static final List<String> FRUITS = List.of("apple", "apricot", "banana");

    @Test
    void typingShowsResultsAndPickingOneSetsTextAndValue() {
        AutoCompleteTextField<String> field = showField(CompleterMode.SEARCH_AUTOMATICALLY);
        typeAp(field);
        FxTest.waitUntil(() -> popup() != null);
        PopupView popup = FxTest.call(AutoCompleteTextFieldTest::popup);
        // The popup's children are copied, so later changes to its content don't affect the list
        // the test reads.
        List<Node> results = FxTest.call(() -> List.copyOf(((Pane) popup.lookup(".popup-content")).getChildren()));
        assertEquals(List.of("apple", "apricot"), FxTest.call(() ->
                results.stream().map(n -> ((Label) n).getText()).collect(Collectors.toList())));

        // a layer ignores hide() until its show transition has ended
        FxTest.sleep(300);
        // The second result is apricot; clicking it must set both the text and the value.
        FxTest.click(results.get(1));
        assertEquals("apricot", FxTest.call(field::getText));
        assertEquals("apricot", FxTest.call(field::getValue));
        FxTest.waitUntil(() -> !popup.isShowing());
        // the picked text starts no new search
        FxTest.sleep(500);
        // Half a second after the pick, the popup is still hidden, so setting the text did not
        // start a new search.
        assertFalse(FxTest.call(popup::isShowing));
    }

    @Test
    void onRequestOnlySearchShowsResults() {
        AutoCompleteTextField<String> field = showField(CompleterMode.SEARCH_ON_REQUEST);
        typeAp(field);
        // This wait gives an automatic search time to show its popup, so the null below shows that
        // typing alone started none.
        FxTest.sleep(500);
        assertEquals("ap", FxTest.call(field::getText));
        assertNull(FxTest.call(AutoCompleteTextFieldTest::popup));

        // An explicit search runs the completer on "ap" and opens the popup with its two matches.
        FxTest.run(field::search);
        FxTest.waitUntil(() -> popup() != null);
        PopupView popup = FxTest.call(AutoCompleteTextFieldTest::popup);
        assertEquals(2, FxTest.call(() -> ((Pane) popup.lookup(".popup-content")).getChildren().size()));
        // hide() is retried until it takes, since the layer ignores it while its show transition
        // is still running.
        FxTest.waitUntil(() -> {
            popup.hide();
            return !popup.isShowing();
        });
    }

    @AfterEach
    void restoreView() {
        // Without this, the field's view would stay as the glass pane root for the next test.
        FxTest.restoreRoot();
    }

    /**
     * Starts the app, builds the field on the FX thread with the given mode and a prefix
     * completer, shows it, and waits until its inner text field is laid out.
     */
    private static AutoCompleteTextField<String> showField(CompleterMode mode) {
        FxTest.app();
        AutoCompleteTextField<String> field = FxTest.call(() -> {
            AutoCompleteTextField<String> f = new AutoCompleteTextField<>();
            f.setCompleterMode(mode);
            f.setCompleter(s -> FRUITS.stream().filter(n -> n.startsWith(s)).collect(Collectors.toList()));
            return f;
        });
        FxTest.showAsRoot(() -> {
            View view = new View();
            view.setTop(field);
            return view;
        });
        FxTest.waitUntil(() -> field.lookup(".text-field") != null && field.getWidth() > 0);
        return field;
    }

    /** Types "ap" into the field with the robot, as a user does. */
    private static void typeAp(AutoCompleteTextField<String> field) {
        // The inner TextField is the node that takes focus and key input.
        TextField inner = FxTest.call(() -> (TextField) field.lookup(".text-field"));
        FxTest.click(inner);
        // Keys go to the focused node, so typing waits until the click has focused the field.
        FxTest.waitUntil(inner::isFocused);
        FxTest.run(() -> {
            Robot robot = new Robot();
            robot.keyType(KeyCode.A);
            robot.keyType(KeyCode.P);
        });
        // Waits until the field reads "ap", so callers see both keys applied.
        FxTest.waitUntil(() -> "ap".equals(field.getText()));
    }

    /** The showing auto-complete popup, or null. */
    private static PopupView popup() {
        // Picks the first glass pane layer that has the auto-complete-popup style class and is
        // showing, and casts it to PopupView.
        return (PopupView) GlassPaneHelper.getLayers(AppManager.getInstance().getGlassPane()).stream()
                .filter(l -> l.getStyleClass().contains("auto-complete-popup") && l.isShowing())
                .findFirst().orElse(null);
    }
}
