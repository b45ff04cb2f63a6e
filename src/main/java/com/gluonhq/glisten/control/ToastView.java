/*
 * Shows one toast message at a time as a layer over the glass pane, centred horizontally near its
 * bottom edge. `show` sets the text, installs a fade-out hide transition and starts a pause that
 * lasts as long as the toast's duration. When the pause ends the layer hides, and the fade-out's
 * finish handler shows the next toast from the pending list kept in the glass pane's properties.
 * `cancel` ends the pause early through the same hide path. The layer lets mouse input pass
 * through to the view below.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.animation.FadeInTransition;
import com.gluonhq.glisten.animation.FadeOutTransition;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.impl.glisten.util.ViewTools;

import java.util.List;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.Transition;
import javafx.scene.control.Label;
import javafx.util.Duration;

class ToastView extends Layer {

    private final Label message;
    private final GlassPane glassPane;

    private FadeInTransition showTransition;
    private Toast currentToast;
    private Transition autoHideTransition;

    ToastView() {
        this.message = new Label();
        this.glassPane = AppManager.getInstance().getGlassPane();
        setAutoHide(false);
        setMouseTransparent(true);
        // The fade-in is built on the first show and reused for every later toast, starting with
        // no delay.
        setShowTransitionFactory(gp -> {
            if (showTransition == null) {
                showTransition = new FadeInTransition(this);
                showTransition.setDelay(Duration.ZERO);
            }
            return showTransition;
        });
        getChildren().add(message);
        getStyleClass().add("toast");
        setAutoHide(false);
    }

    @Override
    public void layoutChildren() {
        final boolean isShowing = isShowing();
        // While the layer is not showing, the label is hidden and layout stops here.
        message.setVisible(isShowing);
        if (!isShowing) {
            return;
        }
        final double glassPaneWidth = glassPane.getWidth();
        final double glassPaneHeight = glassPane.getHeight();
        final double toastPrefWidth = message.prefWidth(-1);
        final double toastPrefHeight = message.prefHeight(toastPrefWidth);
        // Centres the label: with a 400-wide glass pane and a 120-wide label, x = 200 - 60 = 140.
        // The label's top sits at 90% of the pane height, e.g. 720 for an 800-high pane.
        final double x = snapPositionX(glassPaneWidth / 2 - toastPrefWidth / 2);
        final double y = snapPositionY(glassPaneHeight * 0.9);
        final double width = snapSizeX(toastPrefWidth);
        final double height = snapSizeY(toastPrefHeight);

        message.resizeRelocate(x, y, width, height);
        super.layoutChildren();
    }

    void show(Toast toast, View view) {
        this.currentToast = toast;
        this.message.setText(toast.getMessage());
        // A new factory per toast lets the finish handler capture this call's view, which locates
        // the pending list.
        setHideTransitionFactory(gp -> {
            Transition hideTransition = new FadeOutTransition(this);
            hideTransition.setOnFinished(e -> {
                // Opacity stays at zero after the fade-out, so the next toast's fade-in starts
                // from transparent.
                setOpacity(0);
                showNextOrDispose(view);
            });
            return hideTransition;
        });
        autoHideTransition = new PauseTransition(toast.getDuration());
        autoHideTransition.setOnFinished(e -> {
            // The fade-in is stopped so it cannot keep raising opacity while the fade-out runs.
            showTransition.stop();
            hide();
        });
        show();
        autoHideTransition.playFromStart();
    }

    void cancel(Toast toast) {
        // Only the toast on screen can be cancelled, and only while its pause still runs; pending
        // or already hiding toasts are left alone.
        if (toast.equals(currentToast) && autoHideTransition != null && autoHideTransition.getStatus() == Animation.Status.RUNNING) {
            showTransition.stop();
            autoHideTransition.stop();
            hide();
        }
    }

    /**
     * Takes the first entry of the pending list, so pending toasts come out in list order. An
     * empty list ends the chain.
     */
    private void showNextOrDispose(View view) {
        // The pending list must already be stored under `PENDING_MESSAGE_KEY` in the glass pane
        // found for this view.
        final GlassPane glassPane = ViewTools.getGlassPane(view);
        @SuppressWarnings("unchecked")
        List<Toast> pendingMessages = (List<Toast>) glassPane.getProperties().get(Toast.PENDING_MESSAGE_KEY);
        if (!pendingMessages.isEmpty()) {
            show(pendingMessages.remove(0), view);
        }
    }

}
