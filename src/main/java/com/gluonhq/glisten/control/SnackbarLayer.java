/*
 * Shows one Snackbar at a time as a popup along the bottom edge, holding a label, a growing spacer
 * and an optional action button. Each show fills these controls and starts a pause of the
 * snackbar's duration that hides the layer. It also installs a hide transition whose end shows the
 * next Snackbar from the glass pane's pending list. Snackbar keeps that list and this layer in the
 * glass pane's properties, and adds to the list while the layer is showing.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.animation.FadeOutDownBigTransition;
import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.glisten.layout.layer.SidePopupView;
import com.gluonhq.impl.glisten.util.ViewTools;

import java.util.List;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.Transition;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Duration;

class SnackbarLayer extends SidePopupView {

    private final HBox rootHBox;
    private final Label label;
    private final Button actionButton;
    private Transition autoHideTransition;
    private Message currentSnackbar;

    SnackbarLayer() {
        super(new HBox(), Side.BOTTOM, false);
        // Outside taps must not close it; only the timer or cancel hides the layer.
        setAutoHide(false);

        label = new Label();
        actionButton = new Button();
        actionButton.getStyleClass().add("flat");

        final Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // The HBox handed to the superclass is read back as its first child.
        rootHBox = (HBox) getChildren().get(0);
        rootHBox.getStyleClass().setAll("snackbar");
        rootHBox.setAlignment(Pos.CENTER);
        rootHBox.getChildren().addAll(label, spacer, actionButton);
    }

    public void show(Snackbar snackbar) {
        show(snackbar, null);
    }

    public void show(Snackbar snackbar, View view) {
        this.currentSnackbar = snackbar;

        final String buttonText = snackbar.getActionText();
        label.setText(snackbar.getMessage());
        actionButton.setText(buttonText);
        actionButton.setOnAction(event -> {
            if (snackbar.getOnAction() != null) {
                snackbar.getOnAction().handle(event);
            }
            cancel(snackbar);
        });
        // With null or empty text the button is hidden and unmanaged, so it takes no space in the
        // row.
        actionButton.setVisible(buttonText != null && !buttonText.isEmpty());
        actionButton.setManaged(actionButton.isVisible());

        setHideTransitionFactory((Layer layer) -> {
            final Transition hideTransition = new FadeOutDownBigTransition(rootHBox, false);
            hideTransition.setDelay(Duration.ZERO);
            hideTransition.setOnFinished(event -> {
                // Chaining here means the next queued message appears only after this one has
                // fully faded out.
                showNext(view);
            });
            return hideTransition;
        });

        autoHideTransition = new PauseTransition(snackbar.getDuration());
        autoHideTransition.setOnFinished(event -> hide());

        show(view);
        autoHideTransition.playFromStart();
    }

    public void cancel(Snackbar snackbar) {
        if (snackbar.equals(currentSnackbar)) {
            // The hide runs only while the timer is running; once the timer has finished, its own
            // handler has already started the hide, so hide is not called twice.
            if (autoHideTransition != null && autoHideTransition.getStatus() == Animation.Status.RUNNING) {
                autoHideTransition.stop();
                hide();
            }
        }
    }

    private void showNext(View view) {
        GlassPane glassPane = ViewTools.getGlassPane(view);

        List<Snackbar> pendingMessages = 
                (List<Snackbar>) glassPane.getProperties().get(Snackbar.PENDING_MESSAGE_KEY);
        if (!pendingMessages.isEmpty()) {
            // remove(0) takes the oldest entry, so queued messages show in the order they were
            // added.
            show(pendingMessages.remove(0), view);
        }
    }
}
