/*
 * Displays an overlay pane inside a glass pane and drives its show and hide lifecycle. show()
 * picks the glass pane, fires SHOWING, registers the layer in that pane's layer list and marks it
 * showing. hide() fires HIDING and requests layout. The actual transition starts in
 * layoutChildren, which consumes the two require flags, so both calls depend on a following layout
 * pass. When a transition stops, SHOWN or HIDDEN is fired, and hiding also clears the showing
 * flag, which turns visibility off. Calls made while already in the target state or while either
 * transition runs are ignored.
 */
package com.gluonhq.glisten.layout;

import com.gluonhq.glisten.animation.NoTransition;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.application.LifecycleEvent;
import com.gluonhq.impl.glisten.application.GlassPaneHelper;
import com.gluonhq.impl.glisten.util.ViewTools;

import java.util.Optional;
import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.layout.Pane;

public class Layer extends Pane {

    /**
     * show() sets this flag and the next layoutChildren clears it and starts the show transition.
     * requiresHideAnimation works the same way for hide().
     */
    private boolean requiresShowAnimation;

    private boolean requiresHideAnimation;

    /**
     * Holds the last started transition so isAnimating can check its status and its STOPPED
     * listener can detach itself.
     */
    private Transition showTransition;

    private Transition hideTransition;

    /**
     * The last entry in the glass pane's layer list when this layer was first added to it, or null
     * if the list was empty. Used to cascade hiding in hide-all mode.
     */
    private Layer parentLayer;

    /**
     * Set by the latest show(). The hide listener reads it to check the pane's hide-all mode.
     */
    protected GlassPane glassPane;

    public Layer() {
        // With pick on bounds off, mouse events over empty areas of the layer fall through to
        // nodes below, so only its painted children catch clicks.
        setPickOnBounds(false);
    }

    public final ReadOnlyBooleanProperty showingProperty() {
        return showingProperty;
    }

    public final boolean isShowing() {
        return showingProperty.get();
    }

    /**
     * Visibility mirrors this flag. The layer becomes visible before the show transition starts
     * and stays visible until the hide transition stops, so both animations can be seen.
     */
    private final BooleanProperty showingProperty = new SimpleBooleanProperty(this, "showing", false) {
        @Override
        protected void invalidated() {
            setVisible(get());
        }
    };

    public final BooleanProperty autoHideProperty() {
        return autoHide;
    }

    public final boolean isAutoHide() {
        return autoHide.get();
    }

    public final void setAutoHide(boolean value) {
        autoHide.set(value);
    }

    private final BooleanProperty autoHide = new SimpleBooleanProperty(this, "autoHide", true);

    /**
     * When null, getShowTransition falls back to a NoTransition. Otherwise the function is called
     * with this layer on every show.
     */
    private final ObjectProperty<Function<Layer,Transition>> showTransitionFactory = new SimpleObjectProperty<>(this, "showTransitionFactory");

    public final ObjectProperty<Function<Layer,Transition>> showTransitionFactoryProperty() {
        return showTransitionFactory;
    }

    public final Function<Layer,Transition> getShowTransitionFactory() {
        return showTransitionFactory.get();
    }

    public final void setShowTransitionFactory(Function<Layer,Transition> value) {
        showTransitionFactory.set(value);
    }

    private final ObjectProperty<Function<Layer,Transition>> hideTransitionFactory = new SimpleObjectProperty<>(this, "hideTransitionFactory");

    public final ObjectProperty<Function<Layer,Transition>> hideTransitionFactoryProperty() {
        return hideTransitionFactory;
    }

    public final Function<Layer,Transition> getHideTransitionFactory() {
        return hideTransitionFactory.get();
    }

    public final void setHideTransitionFactory(Function<Layer,Transition> value) {
        hideTransitionFactory.set(value);
    }

    public final DoubleProperty backgroundFadeProperty() {
        return backgroundFade;
    }

    public final void setBackgroundFade(double level) {
        backgroundFade.set(level);
    }

    public final double getBackgroundFade() {
        return backgroundFade.get();
    }

    private final DoubleProperty backgroundFade = new SimpleDoubleProperty(0.0);

    public final ObjectProperty<EventHandler<LifecycleEvent>> onShowingProperty() {
        return onShowing;
    }

    public final void setOnShowing(EventHandler<LifecycleEvent> value) {
        onShowing.set(value);
    }

    public final EventHandler<LifecycleEvent> getOnShowing() {
        return onShowing.get();
    }

    /**
     * Each lifecycle handler property installs its value as the node's handler for the matching
     * LifecycleEvent type, so the Event.fireEvent calls in this class reach it. Setting null
     * removes that handler.
     */
    private final ObjectProperty<EventHandler<LifecycleEvent>> onShowing = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onShowing") {
        @Override
        protected void invalidated() {
            setEventHandler(LifecycleEvent.SHOWING, get());
        }
    };

    public final ObjectProperty<EventHandler<LifecycleEvent>> onShownProperty() {
        return onShown;
    }

    public final void setOnShown(EventHandler<LifecycleEvent> value) {
        onShown.set(value);
    }

    public final EventHandler<LifecycleEvent> getOnShown() {
        return onShown.get();
    }

    private final ObjectProperty<EventHandler<LifecycleEvent>> onShown = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onShown") {
        @Override
        protected void invalidated() {
            setEventHandler(LifecycleEvent.SHOWN, get());
        }
    };

    public final ObjectProperty<EventHandler<LifecycleEvent>> onHidingProperty() {
        return onHiding;
    }

    public final void setOnHiding(EventHandler<LifecycleEvent> value) {
        onHiding.set(value);
    }

    public final EventHandler<LifecycleEvent> getOnHiding() {
        return onHiding.get();
    }

    private final ObjectProperty<EventHandler<LifecycleEvent>> onHiding = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onHiding") {
        @Override
        protected void invalidated() {
            setEventHandler(LifecycleEvent.HIDING, get());
        }
    };

    public final ObjectProperty<EventHandler<LifecycleEvent>> onHiddenProperty() {
        return onHidden;
    }

    public final void setOnHidden(EventHandler<LifecycleEvent> value) {
        onHidden.set(value);
    }

    public final EventHandler<LifecycleEvent> getOnHidden() {
        return onHidden.get();
    }

    private final ObjectProperty<EventHandler<LifecycleEvent>> onHidden = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onHidden") {
        @Override
        protected void invalidated() {
            setEventHandler(LifecycleEvent.HIDDEN, get());
        }
    };

    /**
     * Shows this layer in the application's glass pane.
     */
    public void show() {
        show(null);
    }

    /**
     * Shows this layer in the glass pane holding the given view. If null,
     * the application's glass pane is used.
     */
    public void show(View view) {
        // A repeated call while showing, or any call while a transition runs, returns without
        // firing SHOWING again.
        if (isShowing() || isAnimating()) {
            return;
        }

        if (view == null) {
            glassPane = AppManager.getInstance().getGlassPane();
        } else {
            glassPane = ViewTools.getGlassPane(view);
        }

        Event.fireEvent(this, new LifecycleEvent(this, LifecycleEvent.SHOWING));

        // The transition is not started here. layoutChildren picks up this flag on its next run.
        requiresShowAnimation = true;

        // register this layer before the show animation runs
        final ObservableList<Layer> layers = GlassPaneHelper.getLayers(glassPane);
        // A layer already in the list keeps its earlier parentLayer. Otherwise the current last
        // entry becomes its parent: with layers [A, B], showing C sets parentLayer to B and the
        // list becomes [A, B, C].
        if (!layers.contains(this)) {
            if (layers.size() > 0 ) {
                parentLayer = layers.get(layers.size() - 1);
            }
            layers.add(this);
        }

        // Setting this makes the layer visible through the property's invalidated hook.
        showingProperty.setValue(true);
    }

    /**
     * Hides this layer with an animation.
     */
    public void hide() {
        if (!isShowing() || isAnimating()) {
            return;
        }

        // The showing flag stays true until the hide transition stops, so the layer remains
        // visible while it animates out.
        requiresHideAnimation = true;

        Event.fireEvent(this, new LifecycleEvent(this, LifecycleEvent.HIDING));

        // Forces a layout pass so layoutChildren starts the hide transition.
        requestLayout();
    }

    @Override
    public void layoutChildren() {
        // Each flag is cleared before its transition is built, so a later layout pass does not
        // start the same animation again.
        if (requiresShowAnimation) {
            requiresShowAnimation = false;
            showTransition = getShowTransition();
            // Fires SHOWN once the transition stops, then removes itself, so a factory that
            // returns the same Transition each time does not build up listeners that repeat the
            // event.
            showTransition.statusProperty().addListener(new ChangeListener<Animation.Status>() {
                @Override
                public void changed(ObservableValue<? extends Animation.Status> observable, Animation.Status oldValue, Animation.Status newValue) {
                    if (newValue == Animation.Status.STOPPED) {
                        Event.fireEvent(Layer.this, new LifecycleEvent(Layer.this, LifecycleEvent.SHOWN));
                        showTransition.statusProperty().removeListener(this);
                    }
                }
            });
            showTransition.play();
        }

        if (requiresHideAnimation) {
            requiresHideAnimation = false;
            hideTransition = getHideTransition();
            // On stop: clear the showing flag, fire HIDDEN and detach. Then, in hide-all mode,
            // hide the parent layer, which repeats the same steps. With layers A, B, C, hiding C
            // hides B and then A in turn, and A stops the chain because its parentLayer is null.
            hideTransition.statusProperty().addListener(new ChangeListener<Animation.Status>() {
                @Override
                public void changed(ObservableValue<? extends Animation.Status> observable, Animation.Status oldValue, Animation.Status newValue) {
                    if (newValue == Animation.Status.STOPPED) {
                        showingProperty.setValue(false);
                        Event.fireEvent(Layer.this, new LifecycleEvent(Layer.this, LifecycleEvent.HIDDEN));
                        hideTransition.statusProperty().removeListener(this);
                        if (GlassPaneHelper.isHideAllLayers(glassPane) && parentLayer != null && parentLayer.isShowing()) {
                            parentLayer.hide();
                        }
                    }
                }
            });
            hideTransition.play();
        }
    }

    private Transition getShowTransition() {
        // The factory is called anew on every show or hide, so it may hand back a fresh transition
        // each time. Without a factory, a NoTransition is used.
        return Optional.ofNullable(getShowTransitionFactory())
                .map(f -> f.apply(this))
                .orElse(new NoTransition());
    }

    private Transition getHideTransition() {
        return Optional.ofNullable(getHideTransitionFactory())
                .map(f -> f.apply(this))
                .orElse(new NoTransition());
    }

    private boolean isAnimating() {
        // True only while a transition's status is RUNNING, so a paused or stopped transition does
        // not block show or hide.
        return (showTransition != null && showTransition.getStatus() == Animation.Status.RUNNING) ||
               (hideTransition != null && hideTransition.getStatus() == Animation.Status.RUNNING);
    }
}
