package com.gluonhq.glisten.control;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

/**
 * A specialized TextField for entering One-Time Passwords (OTP) or verification codes.
 * <p>
 * The OTPTextField provides a series of individual TextFields to facilitate the input of OTPs. 
 * It allows customization of the number of fields and a character filter to define acceptable input characters.
 * </p>
 *
 * <p>
 * The default length of the OTP input fields is 6 characters, and the default character filter restricts
 * input to numeric digits. Users can customize both the length and character filter through corresponding properties.
 * </p>
 *
 * <p>
 * Actions performed on the control, such as entering a complete OTP, can be handled
 * by setting an {@link EventHandler} for an {@link ActionEvent}.
 * </p>
 * 
 * <pre>
 * {@code
 * OTPTextField otpField = new OTPTextField();
 * otpField.setOnAction(e -> System.out.println("OTP entered: " + otpField.getText()));
 * }
 * </pre>
 *
 */
public class OTPTextField extends HBox {

    /**
     * The default number of OTP fields.
     */
    private final static int DEFAULT_LENGTH = 6;
    private javafx.scene.control.TextField[] otpFields;


    /**
     * Number of OTP input fields.
     */
    private final IntegerProperty length = new SimpleIntegerProperty(this, "length", DEFAULT_LENGTH);
    /**
     * Filter for allowed characters in each OTP field.
     */
    private final ObjectProperty<Predicate<Character>> characterFilter = new SimpleObjectProperty<>(this, "characterFilter", Character::isDigit);
    /**
     * Handles the action event when the OTP input is complete.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

    private static final String DEFAULT_STYLE_CLASS = "otp-input-field";

    /**
     * Constructs a new OTPTextField with the default length and character filter.
     */
    public OTPTextField() {
        createOtpFields();
        length.addListener(o -> createOtpFields());

        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    /**
     * Makes the OTP fields anew, empty, one for each of the current length.
     */
    private void createOtpFields() {
        otpFields = new javafx.scene.control.TextField[getLength()];
        getChildren().clear();
        for (int i = 0; i < getLength(); i++) {
            otpFields[i] = createOtpTextField(i);
            getChildren().add(otpFields[i]);
        }
    }

    /**
     * Gets the full OTP text by concatenating the text of all OTP fields.
     * @return The complete OTP as a {@link String}.
     */
    public String getText() {
        return Arrays.stream(otpFields)
                     .map(TextInputControl::getText)
                     .collect(Collectors.joining());
    }

    /**
     * Property representing the number of OTP fields.
     * @return The length property.
     */
    public final IntegerProperty lengthProperty() {
        return length;
    }

    /**
     * Gets the number of OTP fields.
     * @return The number of fields.
     */
    public final int getLength() {
        return length.get();
    }

    /**
     * Sets the number of OTP fields.
     * @param value The desired number of fields.
     */
    public final void setLength(int value) {
        this.length.set(value);
    }

    /**
     * Property representing the character filter for each OTP field.
     * @return The character filter property.
     */
    public final ObjectProperty<Predicate<Character>> characterFilterProperty() {
        return characterFilter;
    }

    /**
     * Gets the character filter for validating input.
     * @return The character filter.
     */
    public final Predicate<Character> getCharacterFilter() {
        return characterFilter.get();
    }

    /**
     * Sets the character filter for input validation.
     * @param value The new character filter.
     */
    public final void setCharacterFilter(Predicate<Character> value) {
        this.characterFilter.set(value);
    }

    /**
     * The onAction EventHandler, triggered when the OTP is completely entered.
     * @return The onAction property.
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return onAction;
    }

    /**
     * Gets the current EventHandler for onAction events.
     * @return The onAction EventHandler.
     */
    public final EventHandler<ActionEvent> getOnAction() {
        return onActionProperty().get();
    }

    /**
     * Sets the EventHandler for onAction events.
     * @param value The EventHandler to set.
     */
    public final void setOnAction(EventHandler<ActionEvent> value) {
        onActionProperty().set(value);
    }

    /**
     * Creates an individual OTP field with input filtering, auto-advancing,
     * and paste handling capabilities.
     * @param index The index of the field in the OTP sequence.
     * @return The created {@link javafx.scene.control.TextField}.
     */
    private javafx.scene.control.TextField createOtpTextField(int index) {

        javafx.scene.control.TextField textField = new javafx.scene.control.TextField();

        textField.setPromptText("*");

        // TAB is left alone so focus traversal works. Backspace clears a filled field, or moves
        // back when the field is already empty; a filter, so it sees the text before the field deletes.
        textField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.TAB) {
                return;
            } else if (event.getCode() == KeyCode.BACK_SPACE) {
                if (textField.getText().isEmpty()) {
                    focusPreviousField();
                } else {
                    textField.clear();
                }
            }
        });

        // Runs after the field has taken the typed character: focus moves on when the filter accepts it.
        textField.setOnKeyTyped(event -> {
            if (textField.getText().length() == 1 && getCharacterFilter().test(event.getCharacter().charAt(0))) {
                focusNextField(textField);
            }
        });

        // Each field holds at most one character. Empty text and a single character that passes
        // the filter are accepted, and a paste whose characters all pass. Any other change is
        // rejected.
        textField.setTextFormatter(new TextFormatter<String>(change -> {
            String controlNewText = change.getControlNewText();
            if (controlNewText.isEmpty()) {
                return change;
            } else if (controlNewText.length() == 1 && getCharacterFilter().test(controlNewText.charAt(0))) {
                return change;
            } else if (controlNewText.length() == 2 && change.getText().length() == 1 && getCharacterFilter().test(change.getText().charAt(0))) {
                change.setRange(0, 1);
                return change;
            } else if (change.getText().length() > 1 && change.getText().chars().allMatch(c -> getCharacterFilter().test((char) c))) {
                // a paste: the text listener spreads it over the fields
                return change;
            }
            return null;
        }));

        // This check runs after every change in any field. Once all fields are filled, onAction
        // fires again each time a character is replaced.
        textField.textProperty().addListener((observable, oldText, newText) -> {
            if (newText.length() > 1) {
                // Spreads the characters across this field and the ones after it; those fields
                // check for a full input themselves, so onAction fires once.
                distributePastedText(newText, index);
            } else if (getText().length() == getLength() && getOnAction() != null) {
                getOnAction().handle(new ActionEvent(this, null));
            }
        });

        return textField;
    }

    /**
     * Moves focus to the next OTP field.
     */
    private void focusNextField(javafx.scene.control.TextField currentField) {
        // Matched by identity. When the current field is the last one, focus stays where it is.
        for (int i = 0; i < otpFields.length; i++) {
            if (otpFields[i] == currentField) {
                if (i + 1 < otpFields.length) {
                    otpFields[i + 1].requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Moves focus to the previous OTP field.
     */
    private void focusPreviousField() {
        // Starts at 1 because the first field has no previous field, so backspace there does
        // nothing.
        for (int i = 1; i < otpFields.length; i++) {
            if (otpFields[i].isFocused()) {
                otpFields[i - 1].requestFocus();
                break;
            }
        }
    }

    /**
     * Distributes pasted text across multiple OTP fields,
     * starting from the specified index.
     * @param text The pasted text.
     * @param startIndex The starting index in the OTP fields.
     */
    private void distributePastedText(String text, int startIndex) {
        // Characters beyond the last field are dropped. For example, "1234" from index 4 of 6
        // fills fields 4 and 5 with "1" and "2".
        int currentIndex = startIndex;
        for (char c : text.toCharArray()) {
            if (currentIndex < getLength()) {
                otpFields[currentIndex].setText(String.valueOf(c));
                currentIndex++;
            }
        }
        if (currentIndex > 0) {
            // Focus goes to the last field written, which is never past the final field.
            int focusIndex = Math.min(currentIndex - 1, getLength() - 1);
            otpFields[focusIndex].requestFocus();
        }
    }

}
