/*
 * Abstract base for a displayable message that keeps its text, display time and id as observable
 * JavaFX properties, while subclasses supply show, show(View) and cancel.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.layout.View;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.Duration;

public abstract class Message {
	
	/**
	 * Preset display lengths of 2000 ms and 3500 ms that callers can pass to setDuration.
	 */
	public static final Duration LENGTH_SHORT = new Duration(2000);
	public static final Duration LENGTH_LONG = new Duration(3500);
	
	public Message() {
	}
	
	private final StringProperty  message = new SimpleStringProperty();
	public final void setMessage(String msg) { message.set(msg); }
	public final String getMessage() { return message.get(); }
	public final StringProperty messageProperty() { return message; }	
	
	/**
	 * Starts null because no initial value is given, so a subclass reading it must handle an unset
	 * duration.
	 */
	private final ObjectProperty<Duration> duration = new SimpleObjectProperty<>();
	public final void setDuration(Duration duration) { this.duration.set(duration); }
	public final Duration getDuration() { return duration.get(); }
	public final ObjectProperty<Duration> durationProperty() { return duration; }
	
	private final StringProperty id = new SimpleStringProperty();
	public final StringProperty idProperty() {
		return id;
	}
	public final void setId(String id) {
		this.id.setValue(id);
	}
	public final String getId() {
		return id.get();
	}
	
	public abstract void show();
	/**
	 * Variant that takes a View as an argument.
	 */
	public abstract void show(View view);
	public abstract void cancel();
	
}
