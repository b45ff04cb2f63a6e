/*
 * Adds a completion popup to a text field skin. In SEARCH_AUTOMATICALLY mode, typing restarts a
 * pause of the control's wait duration, and when it ends the control's search is called. The
 * ON_SEARCH handler runs the completer on a daemon thread and fills the popup with one node per
 * result. Pressing a node writes its text into the field, stores the chosen item in the field's
 * properties under SET_VALUE and hides the popup. The isSelection flag stops that text change from
 * starting another search. The popup also closes when the field loses focus.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.AutoCompleteTextField;
import com.gluonhq.glisten.layout.layer.PopupView;

import java.util.Collections;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class AutoCompleteTextFieldSkin<T> extends TextFieldSkin {

    /**
     * Key under which the chosen result is stored in the control's properties.
     */
    public static final String SET_VALUE = "setValue";
    /**
     * User-data marker; result nodes carrying it get padding matched to the field's.
     */
    public static final String DEFAULT_RESULT_NODE_FACTORY = "defaultResultNodeFactory";

    private final PopupView autoCompletePopup;
    private final VBox autoCompleteContent;
    private boolean isSelection;
    private Task<List<T>> searchTask;

    public AutoCompleteTextFieldSkin(AutoCompleteTextField control) {
        super(control);
        
        // The wait duration is read once, when the skin is built.
        final PauseTransition waitTransition = new PauseTransition(control.getCompleterWaitDuration());
        waitTransition.setOnFinished(e -> {
            control.search();
        });

        autoCompleteContent = new VBox();
        autoCompleteContent.getStyleClass().add("popup-content");
        autoCompletePopup = new PopupView(control, autoCompleteContent) {
            @Override
            protected boolean useContentSize() {
                return false;
            }
        };
        autoCompletePopup.getStyleClass().add("auto-complete-popup");

        autoCompletePopup.setOnShown(e -> {
            // Results may arrive late from the background thread, so a popup that opens over empty
            // text or an unfocused field closes at once.
            if (innerTextControl.getText().isEmpty() || !innerTextControl.isFocused()) {
                autoCompletePopup.hide();
            }
        });

        innerTextControl.textProperty().addListener((observable, oldValue, newValue) -> {
            // Text set by picking a result is skipped, since isSelection is true during that
            // setText.
            if (!isSelection && control.getCompleterMode() == AutoCompleteTextField.CompleterMode.SEARCH_AUTOMATICALLY) {
                waitTransition.playFromStart();
            }
        });

        innerTextControl.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                autoCompletePopup.hide();
            }
        });
        control.addEventHandler(AutoCompleteTextField.AutoCompleteEvent.ON_SEARCH, e -> {
            // The same guard covers ON_SEARCH events fired while a result is being applied.
            if (!isSelection) {
                onSearch();
            }
        });
    }

    private void onSearch() {
        final AutoCompleteTextField<T> textField = (AutoCompleteTextField<T>) control;

        // An empty text returns an empty list without calling the completer. The text is read
        // once, here on the FX thread. The Task's handlers run on the FX thread.
        final String text = textField.getText();
        final Task<List<T>> task = new Task<List<T>>() {
            @Override
            protected List<T> call() {
                return text.isEmpty() ? Collections.emptyList() : textField.getCompleter().apply(text);
            }
        };
        // A newer search replaces one still running, so its results never show
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = task;

        // A cancelled task never reaches this handler, so only the latest search can fill the
        // popup.
        task.setOnSucceeded(evt -> {
            if (task.getValue().isEmpty()) {
                autoCompletePopup.hide();
            } else {
                showAutoComplete(textField, task.getValue());
            }
        });
        task.setOnFailed(evt -> {
            autoCompletePopup.hide();
            task.getException().printStackTrace();
        });

        final Thread thread = new Thread(task);
        // Daemon, so a search still running does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void showAutoComplete(AutoCompleteTextField<T> textField, List<T> results) {
        autoCompleteContent.getChildren().clear();

        // The popup sits below the control and matches its width: for a width of 240 and a height
        // of 40, the offset is 40 and the width 240.
        final double width = control.getBoundsInLocal().getWidth();
        final double height = control.prefHeight(width);

        autoCompletePopup.setVerticalOffset(height);
        autoCompletePopup.setPrefWidth(width);

        for (T result : results) {
            Node node = textField.getResultNodeFactory().apply(result);
            if (DEFAULT_RESULT_NODE_FACTORY.equals(node.getUserData())) {
                Insets textFieldPadding = innerTextControl.getPadding();
                // Aligns the text with the field's: with left and right padding of 8 the style
                // reads "-fx-padding: 0 7.0 0 9.0;".
                node.setStyle("-fx-padding: 0 " + (textFieldPadding.getRight() - 1) + " 0 " + (textFieldPadding.getLeft() + 1) + ";");
            }
            node.setOnMousePressed(event -> {
                // The flag is raised around setText, so the text listener and the ON_SEARCH
                // handler both ignore this change.
                isSelection = true;
                StringConverter<T> converter = textField.getConverter();
                // Without a converter the result's toString supplies the text.
                textField.setText(converter == null ? result.toString() : converter.toString(result));
                textField.getProperties().put(SET_VALUE, result);
                autoCompletePopup.hide();
                isSelection = false;
            });
            autoCompleteContent.getChildren().add(node);
        }
        autoCompletePopup.show();
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Preferred width comes from the inner text control alone, plus the insets.
        return leftInset + innerTextControl.prefWidth(-1) + rightInset;
    }
}
