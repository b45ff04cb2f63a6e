package com.gluonhq.glisten.application;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.Node;

/**
 * Fired at views and layers as they are shown and hidden, and at a view that is asked to close.
 * Consuming a CLOSE_REQUEST vetoes the navigation.
 */
public class LifecycleEvent extends Event {

    private static final EventType<LifecycleEvent> ANY = new EventType<>(Event.ANY, "LIFECYCLE");

    public static final EventType<LifecycleEvent> SHOWING = new EventType<>(ANY, "LIFECYCLE_SHOWING");
    public static final EventType<LifecycleEvent> SHOWN = new EventType<>(ANY, "LIFECYCLE_SHOWN");
    public static final EventType<LifecycleEvent> HIDING = new EventType<>(ANY, "LIFECYCLE_HIDING");
    public static final EventType<LifecycleEvent> HIDDEN = new EventType<>(ANY, "LIFECYCLE_HIDDEN");
    public static final EventType<LifecycleEvent> CLOSE_REQUEST = new EventType<>(ANY, "LIFECYCLE_CLOSE_REQUEST");

    /**
     * The event this one was copied from: handlers get copies, and consuming a copy consumes the
     * event that was fired, so the code that fired it can read isConsumed().
     */
    private transient LifecycleEvent original;

    public LifecycleEvent(Node source, EventType<LifecycleEvent> eventType) {
        super(source, source, eventType);
    }

    @Override
    public LifecycleEvent copyFor(Object newSource, EventTarget newTarget) {
        LifecycleEvent copy = (LifecycleEvent) super.copyFor(newSource, newTarget);
        copy.original = this;
        return copy;
    }

    @Override
    public void consume() {
        super.consume();
        if (original != null) {
            original.consume();
        }
    }
}
