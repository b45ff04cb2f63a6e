package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.AutoCompleteTextFieldSkin;

import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.MapChangeListener;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * A text field that shows the results of its completer for the typed text in a popup. Picking a
 * result puts it into the field as text and makes it the field's value.
 */
public class AutoCompleteTextField<T> extends TextInput {

    /**
     * When the completer runs: after typing stops for the wait duration, or only on
     * {@link #search()}.
     */
    public enum CompleterMode {
        SEARCH_AUTOMATICALLY,
        SEARCH_ON_REQUEST
    }

    /**
     * Fired at the field to ask its skin to run the completer on the current text.
     */
    public static class AutoCompleteEvent extends Event {

        public static final EventType<AutoCompleteEvent> ON_SEARCH = new EventType<>(Event.ANY, "ON_SEARCH");

        public AutoCompleteEvent(EventType<? extends Event> eventType) {
            super(eventType);
        }
    }

    public AutoCompleteTextField() {
        getStyleClass().add("auto-complete-text-field");
        // The skin puts a picked result under SET_VALUE: it becomes the value.
        getProperties().addListener((MapChangeListener<Object, Object>) change -> {
            if (change.wasAdded() && AutoCompleteTextFieldSkin.SET_VALUE.equals(change.getKey())) {
                value.set((T) change.getValueAdded());
            }
        });
    }

    /**
     * Runs the completer on the current text and shows its results.
     */
    public void search() {
        fireEvent(new AutoCompleteEvent(AutoCompleteEvent.ON_SEARCH));
    }

    /**
     * Gives the results for a text. It runs on a background thread.
     */
    private final ObjectProperty<Function<String, List<T>>> completer = new SimpleObjectProperty<>(this, "completer");
    public final ObjectProperty<Function<String, List<T>>> completerProperty() { return completer; }
    public final Function<String, List<T>> getCompleter() { return completer.get(); }
    public final void setCompleter(Function<String, List<T>> value) { completer.set(value); }

    /**
     * How long typing must stop before a search runs. The skin reads it once, when it is made.
     */
    private final ObjectProperty<Duration> completerWaitDuration = new SimpleObjectProperty<>(this, "completerWaitDuration", Duration.millis(250));
    public final ObjectProperty<Duration> completerWaitDurationProperty() { return completerWaitDuration; }
    public final Duration getCompleterWaitDuration() { return completerWaitDuration.get(); }
    public final void setCompleterWaitDuration(Duration value) { completerWaitDuration.set(value); }

    private final ObjectProperty<CompleterMode> completerMode = new SimpleObjectProperty<>(this, "completerMode", CompleterMode.SEARCH_AUTOMATICALLY);
    public final ObjectProperty<CompleterMode> completerModeProperty() { return completerMode; }
    public final CompleterMode getCompleterMode() { return completerMode.get(); }
    public final void setCompleterMode(CompleterMode value) { completerMode.set(value); }

    /**
     * Makes the node shown for a result. The default is a Label of the converted result.
     */
    private final ObjectProperty<Function<T, Node>> resultNodeFactory = new SimpleObjectProperty<>(this, "resultNodeFactory", result -> {
        StringConverter<T> converter = getConverter();
        Label label = new Label(converter == null ? result.toString() : converter.toString(result));
        label.setMaxWidth(Double.MAX_VALUE);
        label.setUserData(AutoCompleteTextFieldSkin.DEFAULT_RESULT_NODE_FACTORY);
        return label;
    });
    public final ObjectProperty<Function<T, Node>> resultNodeFactoryProperty() { return resultNodeFactory; }
    public final Function<T, Node> getResultNodeFactory() { return resultNodeFactory.get(); }
    public final void setResultNodeFactory(Function<T, Node> value) { resultNodeFactory.set(value); }

    /**
     * Turns a result into text; without one, its toString() is used.
     */
    private final ObjectProperty<StringConverter<T>> converter = new SimpleObjectProperty<>(this, "converter");
    public final ObjectProperty<StringConverter<T>> converterProperty() { return converter; }
    public final StringConverter<T> getConverter() { return converter.get(); }
    public final void setConverter(StringConverter<T> value) { converter.set(value); }

    /**
     * The result last picked from the popup.
     */
    private final ReadOnlyObjectWrapper<T> value = new ReadOnlyObjectWrapper<>(this, "value");
    public final ReadOnlyObjectProperty<T> valueProperty() { return value.getReadOnlyProperty(); }
    public final T getValue() { return value.get(); }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new AutoCompleteTextFieldSkin<>(this);
    }
}
