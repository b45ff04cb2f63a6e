package com.gluonhq.glisten.application;

import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.glisten.layout.View;
import com.gluonhq.impl.glisten.application.GlassPaneHelper;
import com.gluonhq.impl.glisten.util.CachedFactory;
import com.gluonhq.impl.glisten.util.ViewTools;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.event.Event;
import javafx.scene.Node;

/**
 * Owns one glass pane, the named view factories and a back stack of view names for one navigation
 * area.
 */
public class SectionManager {

    public static final String HOME_VIEW = "home";

    private final CachedFactory<View> viewFactory = new CachedFactory<>();
    private final CachedFactory<Layer> layerFactory = new CachedFactory<>();

    /**
     * Names of previous views, most recent on top; switchToPreviousView() pops from here.
     */
    private final Deque<String> viewStack = new ArrayDeque<>();

    private GlassPane glassPane;

    public SectionManager() {
        this(null);
    }

    public SectionManager(Consumer<Node> consumer) {
        if (glassPane == null) {
            glassPane = new GlassPane();
            glassPane.postInit();
        }
        // The consumer lets the caller place the glass pane in its own parent. Non-root managers
        // need this, or install(), before switchView(String) will accept them.
        if (consumer != null) {
            consumer.accept(glassPane);
        }
    }

    public void install(Consumer<Node> consumer) {
        if (consumer != null) {
            consumer.accept(glassPane);
        }
    }

    public final GlassPane getGlassPane() {
        return glassPane;
    }

    /**
     * The current view for this section. This is a read-only property, meaning
     * you cannot set the view directly, but instead must use one of the
     * {@link SectionManager#switchView(String)} variant methods such that visual navigation
     * history can be kept. This is shown inside the GlassPane.
     * 
     * @see SectionManager#switchView(String)
     *
     * @return the current view
     */
    public final ReadOnlyObjectProperty<View> viewProperty() {
        return viewProperty.getReadOnlyProperty();
    }

    private void setView(View view) {
        viewProperty.set(view);
    }

    public final View getView() {
        return viewProperty.get();
    }

    private final ReadOnlyObjectWrapper<View> viewProperty = new ReadOnlyObjectWrapper<View>(null, "view") {
        // Weak so the property does not keep a replaced view alive just to fire HIDDEN on it
        // later.
        private WeakReference<View> viewRef = null;

        @Override
        public void invalidated() {
            View oldView = viewRef == null ? null : viewRef.get();
            View newView = get();
            // Setting the same instance again fires no lifecycle events.
            if (oldView != null && oldView == newView) {
                return;
            }
            
            if (oldView != null) {
                // Together with doSwitchView the order is HIDING on the old view, then HIDDEN,
                // then SHOWING on the new one.
                Event.fireEvent(oldView, new LifecycleEvent(oldView, LifecycleEvent.HIDDEN));
            }

            viewRef = new WeakReference<>(newView);

            if (newView != null) {
                glassPane.setRoot(newView);
                // get() already returns newView here, so when it has a non-null name this call
                // stops at the same-view check and changes nothing.
                doSwitchView(ViewTools.findViewName(newView), ViewStackPolicy.USE);

                Event.fireEvent(newView, new LifecycleEvent(newView, LifecycleEvent.SHOWING));
            }
        }
    };

    public final <T extends View> Optional<T> switchView(String viewName) {
        // Only this overload checks registration and installation; it also needs AppManager to be
        // initialized, or getInstance() is null.
        checkSMRegisteredAndGPInstalled();
        return switchView(viewName, ViewStackPolicy.USE);
    }

    /**
     * Navigates to the desired view.
     * 
     * @param viewName
     *            The name of the new view.
     * @param viewStackPolicy
     *            The navigation policy.
     * @param <T> the type of the new view
     * @return An Optional containing the new view, if everything went fine.
     */
    public final <T extends View> Optional<T> switchView(String viewName, ViewStackPolicy viewStackPolicy) {
        if (getView() != null) {
            Event onCloseRequest = new LifecycleEvent(getView(), LifecycleEvent.CLOSE_REQUEST);
            Event.fireEvent(getView(), onCloseRequest);
            // A consumed close request vetoes navigation; the stack and current view stay
            // untouched.
            if (onCloseRequest.isConsumed()) {
                return Optional.empty();
            }
        }

        return doSwitchView(viewName, viewStackPolicy);
    }
    
    /**
     * Navigates to the previous view. If the current view requests not to close,
     * by consuming the event, then navigation will not take place and this
     * method will return {@code Optional.empty()}.<br/> If there is no
     * previous view then it also returns {@code Optional.empty()}.<br/> If the
     * navigation is successful then its returns an Optional containing the previous view.
     *
     * @param <T> the type of the previous view
     * @return an {@code Optional} containing the previous view, or an empty one if the close
     * request is consumed or if there is no previous view.
     */
    public final <T extends View> Optional<T> switchToPreviousView() {
        if (getView() != null) {
            LifecycleEvent onCloseRequest = new LifecycleEvent(getView(), LifecycleEvent.CLOSE_REQUEST);
            Event.fireEvent(getView(), onCloseRequest);
            if (onCloseRequest.isConsumed()) {
                return Optional.empty();
            }
        }
        // The close request is fired even when there is no previous view to go back to.
        if (viewStack.isEmpty()) {
            return Optional.empty();
        }

        // The name is popped before the lookup, so if no factory matches it, that entry is lost.
        // SKIP keeps the current view from being pushed back.
        String viewName = viewStack.pop();
        return Optional.ofNullable(viewName).flatMap(vn -> doSwitchView(vn, ViewStackPolicy.SKIP));
    }

    /**
     * Navigates to the "home" view, clearing the view stack. This is a convenience method for
     * <pre>{@code switchView("home", ViewStackPolicy.CLEAR)}</pre>
     *
     * @param <T> the type of the destination view
     * @return Optional containing the "home" view
     */
    public final <T extends View> Optional<T> goHome() {
        return switchView(HOME_VIEW, ViewStackPolicy.CLEAR);
    }

    public final Optional<View> retrieveView(String viewName) {
        return viewFactory.get(viewName);
    }

    public final void addViewFactory(String viewName, Supplier<View> supplier) {
        // Duplicate names throw rather than replace the existing factory.
        if (viewFactory.containsKey(viewName)) {
            throw new IllegalArgumentException("View with name '" + viewName + "' already exists - names must be unique");
        }
        viewFactory.put(viewName, supplier);
    }
    public final boolean removeViewFactory(String viewName) {
        if (viewFactory.containsKey(viewName)) {
            viewFactory.remove(viewName);
            return true;
        }
        return false;
    }    
    public final boolean isViewPresent(String viewName) {
        return viewFactory.containsKey(viewName);
    }

    public final void setAutoHideLayers(boolean value) {
        GlassPaneHelper.setAutoHideLayers(glassPane, value);
    }

    private void checkSMRegisteredAndGPInstalled() {
        if (!AppManager.getInstance().getSectionManagers().contains(this)) {
            throw new RuntimeException("Error: this SectionManager is not registered yet");
        }
        // The root manager is exempt because AppManager.start() puts its glass pane into the scene
        // itself.
        if (!AppManager.getInstance().getRootSectionManager().equals(this) && glassPane.getParent() == null) {
            throw new RuntimeException("Error: the GlassPane from this SectionManager is not installed yet");
        }
    }
    
    private boolean existsPreviousView() {
        return !viewStack.isEmpty();
    }

    private <T extends View> Optional<T> doSwitchView(String viewName, ViewStackPolicy viewStackPolicy) {
        // CLEAR skips the same-view check and fires no HIDING. The stack is cleared only when the
        // factory yields a view.
        if (ViewStackPolicy.CLEAR == viewStackPolicy) {
            return viewFactory.get(viewName).map(newView -> {
                if (ViewTools.findViewName(newView) == null || ViewTools.findViewName(newView).isEmpty()) {
                    ViewTools.storeViewName(newView, viewName);
                }
                viewStack.clear();
                setView(newView);
                return (T) newView;
            });
        }
        
        View currentView = getView();
        String currentViewName = ViewTools.findViewName(currentView);

        // Names match case-insensitively, so "Home" and "home" count as the same view. The result
        // is empty, not the current view.
        if (currentView != null && currentViewName != null && currentViewName.equalsIgnoreCase(viewName)) {
            // in case the new view is the same as the current view, avoid changing
            return Optional.empty();
        }
        
        return viewFactory.get(viewName).map(newView -> {
            String newViewName = ViewTools.findViewName(newView);
            // Storing the requested name lets findViewName(), the same-view check and stack
            // entries use it later.
            if (newViewName == null || newViewName.isEmpty()) {
                // in case the view has no name store the name assigned by the developer
                ViewTools.storeViewName(newView, viewName);
            }
            // Only USE records the current view for back navigation; SKIP and CLEAR leave the
            // stack as is.
            if (ViewStackPolicy.USE == viewStackPolicy && currentView != null) {
                viewStack.push(currentViewName);
            }

            if (currentView != null) {
                Event.fireEvent(currentView, new LifecycleEvent(currentView, LifecycleEvent.HIDING));
            }
            
            setView(newView);
            return (T) newView;
        });            
    }
}
