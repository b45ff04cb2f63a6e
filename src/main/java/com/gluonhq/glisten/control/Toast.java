package com.gluonhq.glisten.control;

import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.impl.glisten.util.ViewTools;

import java.util.LinkedList;
import java.util.List;

import javafx.util.Duration;

/**
 * Toasts shown on one glass pane share a single ToastView and queue behind the one showing.
 */
public class Toast extends Message {

    static final String PENDING_MESSAGE_KEY = "glisten-toast-list";
    static final String TOAST_LAYER = "glisten-toast-layer";

    private GlassPane glassPane = null;

    /**
     * Creates a toast showing a message for a short duration.
     */
    public Toast() {
        this("", Message.LENGTH_SHORT);
    }

    /**
     * Creates a toast with the given {@code message} which is shown for a short
     * duration.
     *
     * @param message the message
     * @see javafx.scene.control.Label
     */
    public Toast(String message) {
        this(message, Message.LENGTH_SHORT);
    }

    /**
     * Creates a toast with the given {@code message} which is shown for the given
     * {@code length}.
     *
     * @param message the message
     * @param length the duration
     * @see javafx.scene.control.Label
     */
    public Toast(String message, Duration length) {
        super();
        setMessage(message);
        setDuration(length);
    }

    /**
     * Shows the message.
     */
    @Override
    public void show() {
        show(null);
    }

    /**
     * Shows the message in the provided {@link View}. This method accesses the
     * {@link ViewTools#getGlassPane(com.gluonhq.glisten.layout.View)}
     * of the provided view and stores a single {@link ToastView} instance as
     * a property within the glass pane, if that instance does not already exist.
     * In addition, it stores a list of {@link Toast} objects that should be shown
     * at a later stage, in case one is already showing.
     *
     *
     * @param view the view where to show the message
     */
    @Override
    public void show(View view) {
        // The pending list and the ToastView live in the glass pane's properties. The unchecked
        // casts depend on only these types being stored under the two keys.
        glassPane = ViewTools.getGlassPane(view);
        List<Toast> pendingMessages = (List<Toast>)
                glassPane.getProperties().computeIfAbsent(PENDING_MESSAGE_KEY, o -> new LinkedList<>());
        ToastView toastView = (ToastView)
                glassPane.getProperties().computeIfAbsent(TOAST_LAYER, o -> new ToastView());

        // Only one toast shows at a time. The others wait in insertion order.
        if (toastView.isShowing()) {
            pendingMessages.add(this);
        } else {
            toastView.show(this, view);
        }
    }

    /**
     * Cancels the message
     */
    @Override
    public void cancel() {
        // A toast that was never shown has no glass pane, so there is nothing to cancel.
        if (glassPane == null) {
            return;
        }
        List<Toast> pendingMessages = (List<Toast>)
                glassPane.getProperties().computeIfAbsent(PENDING_MESSAGE_KEY, o -> new LinkedList<>());
        ToastView toastView = (ToastView)
                glassPane.getProperties().computeIfAbsent(TOAST_LAYER, o -> new ToastView());

        // A queued toast is just dropped from the queue. Otherwise the ToastView is asked to
        // cancel it.
        if (pendingMessages.contains(this)) {
            pendingMessages.remove(this);
        } else {
            toastView.cancel(this);
        }
    }

}
