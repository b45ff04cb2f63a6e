package com.gluonhq.glisten.control;

import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.impl.glisten.util.ViewTools;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * All snackbars shown over one glass pane share one layer and one queue, both kept in the glass
 * pane's properties, so only one is visible at a time and the others wait in order.
 */
public class Snackbar extends Message {

    static final String PENDING_MESSAGE_KEY = "glisten-snackbar-list";
    static final String SNACKBAR_LAYER = "glisten-snackbar-layer";
    private GlassPane glassPane = null;

    /**
     * Constructs a new Snackbar with the given message and no event handler to
     * respond to user interaction with the action button.
     *
     * @param message the message
     */
    public Snackbar(String message) {
        // Empty action text makes the layer hide the action button.
        this(message, "", null);
    }

    /**
     * Constructs a new Snackbar with the given message and text for the action
     * button, along with an event handler to respond to user interaction with
     * the action button.
     *
     * @param message the message
     * @param actionText the text of the button for the action
     * @param eventHandler event handler to call when the button is selected
     */
    public Snackbar(String message, String actionText, EventHandler<ActionEvent> eventHandler) {
        setMessage(message);
        setActionText(actionText);
        setOnAction(eventHandler);
        // Duration defaults to LENGTH_LONG; calling setDuration before show changes how long this
        // snackbar stays up.
        setDuration(LENGTH_LONG);
    }

    private final StringProperty actionText = new SimpleStringProperty(this, "actionText");

    /**
     * The text for the action button.
     *
     * @return A {@code StringProperty} containing the text for the action
     * button.
     */
    public final StringProperty actionTextProperty() {
        return actionText;
    }

    public final String getActionText() {
        return actionText.get();
    }

    public final void setActionText(String value) {
        actionText.set(value);
    }

    private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

    /**
     * An event handler to respond to user interaction with the action button.
     *
     * @return An {@code ObjectProperty} containing the {@code EventHandler} to
     * be called when the action button is selected.
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return onAction;
    }

    public final EventHandler<ActionEvent> getOnAction() {
        return onAction.get();
    }

    public final void setOnAction(EventHandler<ActionEvent> value) {
        onAction.set(value);
    }

    @Override
    public void show() {
        show(null);
    }

    @Override
    public void show(View view) {
        // Kept so that cancel can reach the same queue and layer that show used.
        glassPane = ViewTools.getGlassPane(view);

        List<Snackbar> pendingMessages = 
                (List<Snackbar>) glassPane.getProperties().computeIfAbsent(PENDING_MESSAGE_KEY, (Object o) -> new LinkedList<>());
        SnackbarLayer snackBarLayer = 
                (SnackbarLayer) glassPane.getProperties().computeIfAbsent(SNACKBAR_LAYER, (Object o) -> new SnackbarLayer());

        // While another snackbar is showing, this one waits at the end of the queue until the
        // layer shows it after the current one hides.
        if (snackBarLayer.isShowing()) {
            pendingMessages.add(this);
        } else {
            snackBarLayer.show(this, view);
        }
    }

    @Override 
    public void cancel() {
        // Cancelling a snackbar that was never shown does nothing.
        if (glassPane == null) {
            return;
        }
        List<Snackbar> pendingMessages = 
                (List<Snackbar>) glassPane.getProperties().get(PENDING_MESSAGE_KEY);
        SnackbarLayer snackBarLayer = 
                (SnackbarLayer) glassPane.getProperties().get(SNACKBAR_LAYER);
        // A queued snackbar is simply removed from the queue; otherwise the layer hides it only if
        // it is the one showing.
        if (pendingMessages.contains(this)) {
            pendingMessages.remove(this);
        } else {
            snackBarLayer.cancel(this);
        }
    }
}
