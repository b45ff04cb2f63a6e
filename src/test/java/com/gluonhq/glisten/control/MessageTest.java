/*
 * Drives the snackbar and toast queues that hang off the app's glass pane. Each test gets or
 * creates the shared layer stored in the glass pane's properties and records the label text each
 * time that layer fires LifecycleEvent.SHOWN. It then queues messages and clicks or cancels them
 * to move the queue on. The recorded list gives the order in which messages came up, and the
 * layer's isShowing tells when the queue has drained. Each test ends by queuing messages for a
 * View that is then replaced as root, and they still show in turn.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.LifecycleEvent;
import com.gluonhq.glisten.layout.View;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageTest {

    /**
     * A snackbar's button runs its handler and hides it, and the snackbar queued meanwhile
     * shows after it.
     */
    @Test
    void snackbar() {
        AppManager app = FxTest.app();
        List<String> shown = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // computeIfAbsent reuses a layer already stored under SNACKBAR_LAYER, so the SHOWN events
        // recorded below come from the layer the messages actually use.
        SnackbarLayer layer = FxTest.call(() -> (SnackbarLayer) app.getGlassPane().getProperties()
                .computeIfAbsent(Snackbar.SNACKBAR_LAYER, o -> new SnackbarLayer()));
        HBox box = (HBox) layer.getChildren().get(0);
        Label label = (Label) box.getChildren().get(0);
        // The test depends on the HBox child order: index 0 is the message label and index 2 is
        // the action button.
        Button button = (Button) box.getChildren().get(2);
        Snackbar second = new Snackbar("b");
        // Both snackbars are queued in the same run, so b waits behind a until a is hidden.
        FxTest.run(() -> {
            layer.addEventHandler(LifecycleEvent.SHOWN, e -> shown.add(label.getText()));
            app.showMessage("a", "UNDO", e -> ran.add("UNDO"));
            second.show();
        });
        FxTest.waitUntil(() -> shown.size() == 1);
        assertTrue(FxTest.call(() -> "UNDO".equals(button.getText()) && button.isVisible()));

        // The click must both run the UNDO handler and hide a; only then does b come up, and b has
        // no action, so its button is hidden.
        FxTest.click(button);
        assertEquals(List.of("UNDO"), ran);
        FxTest.waitUntil(() -> shown.size() == 2);
        assertEquals(List.of("a", "b"), shown);
        assertFalse(FxTest.call(button::isVisible));

        // b has no action to click, so it is cancelled to empty the queue.
        FxTest.run(second::cancel);
        FxTest.waitUntil(() -> !layer.isShowing());

        // one queued for a view that is then switched away still shows
        View view = FxTest.showAsRoot(View::new);
        List<Snackbar> more = List.of(new Snackbar("c"), new Snackbar("d"));
        FxTest.run(() -> more.forEach(s -> s.show(view)));
        FxTest.waitUntil(() -> shown.size() == 3);
        FxTest.restoreRoot();
        // Cancelling c after its view has gone as root must still let d take its place.
        FxTest.run(more.get(0)::cancel);
        FxTest.waitUntil(() -> shown.size() == 4 && layer.isShowing());
        assertEquals(List.of("a", "b", "c", "d"), shown);
        FxTest.run(more.get(1)::cancel);
        FxTest.waitUntil(() -> !layer.isShowing());
    }

    /**
     * A toast shows its message; a queued toast that is cancelled never shows.
     */
    @Test
    void toast() {
        AppManager app = FxTest.app();
        List<String> shown = new ArrayList<>();
        ToastView view = FxTest.call(() -> (ToastView) app.getGlassPane().getProperties()
                .computeIfAbsent(Toast.TOAST_LAYER, o -> new ToastView()));
        Label label = (Label) view.getChildren().get(0);
        Toast first = new Toast("t1");
        Toast second = new Toast("t2");
        FxTest.run(() -> {
            view.addEventHandler(LifecycleEvent.SHOWN, e -> shown.add(label.getText()));
            first.show();
            second.show();
            // t2 is cancelled while it is still waiting in the queue, so only t1 is ever recorded
            // from this batch.
            second.cancel();
        });
        FxTest.waitUntil(() -> shown.size() == 1);
        // The label is visible and the view is at full opacity while t1 is up.
        assertTrue(FxTest.call(() -> label.isVisible() && view.getOpacity() == 1));

        FxTest.run(first::cancel);
        // the next toast would show at once when the fade-out ends
        FxTest.waitUntil(() -> !view.isShowing());
        assertEquals(List.of("t1"), shown);

        // one queued for a view that is then switched away still shows
        View root = FxTest.showAsRoot(View::new);
        List<Toast> more = List.of(new Toast("t3"), new Toast("t4"));
        FxTest.run(() -> more.forEach(t -> t.show(root)));
        FxTest.waitUntil(() -> shown.size() == 2);
        FxTest.restoreRoot();
        // Cancelling t3 after its view is gone must still let t4 show.
        FxTest.run(more.get(0)::cancel);
        FxTest.waitUntil(() -> shown.size() == 3);
        assertEquals(List.of("t1", "t3", "t4"), shown);
        FxTest.run(more.get(1)::cancel);
        FxTest.waitUntil(() -> !view.isShowing());
    }
}
