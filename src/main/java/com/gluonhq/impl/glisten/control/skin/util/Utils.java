/*
 * Runs code once a control's skin, or any observable value, first becomes non-null, and uses this
 * to ask a control to scroll an index to the top.
 */
package com.gluonhq.impl.glisten.control.skin.util;

import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollToEvent;

public class Utils {

    public static void scrollToIndex(Control control, int index) {
        // The scroll event is fired only once a skin exists, since before that the event may go
        // unhandled.
        executeOnceWhenPropertyIsNonNull(control.skinProperty(), skin -> {
            Event.fireEvent(control, new ScrollToEvent<>(
                    control,
                    control,
                    ScrollToEvent.scrollToTopIndex(),
                    index
            ));
        });
    }

    /**
     * A null observable does nothing; a value that is already present is passed to the consumer at
     * once, with no listener added.
     */
    public static <T> void executeOnceWhenPropertyIsNonNull(ObservableValue<T> p, Consumer<T> consumer) {
        if (p == null) return;

        T value = p.getValue();
        if (value != null) {
            consumer.accept(value);
        }
        else {
            InvalidationListener listener = new InvalidationListener() {
                @Override public void invalidated(Observable observable) {
                    // Reading the value here revalidates the observable so later invalidations
                    // keep arriving; the listener removes itself before calling the consumer, so
                    // the consumer runs at most once.
                    T value = p.getValue();
                    if (value != null) {
                        p.removeListener(this);
                        consumer.accept(value);
                    }
                }
            };
            p.addListener(listener);
        }
    }
    
}
