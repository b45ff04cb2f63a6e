package com.gluonhq.glisten.application;

import com.gluonhq.glisten.control.Snackbar;
import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.impl.glisten.application.GlassPaneHelper;
import com.gluonhq.impl.glisten.util.CachedFactory;
import com.gluonhq.impl.glisten.util.GlistenSettings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Main class for managing an application.
 * It provides methods and properties to customize the application,
 * like the title.
 * <p>
 * When started a {@link GlassPane} will be set as root node of the
 * primary stage, so an advanced layout can be achieved by interacting
 * with the internal layers the GlassPane handles.
 */
public final class AppManager {

    /**
     * The single instance, which stays null until initialize() runs, so getInstance() returns null
     * before that.
     */
    private static AppManager APPLICATION_MANAGER;

    private final Consumer<Scene> postInit;
    private Stage primaryStage;
    private Scene primaryScene;
    private GlassPane rootGlassPane;

    public static AppManager getInstance() {
        return APPLICATION_MANAGER;
    }

    private final SectionManager rootSectionManager = new SectionManager();
    private final Set<SectionManager> sectionManagers = new HashSet<>();

    private final CachedFactory<Layer> layerFactory = new CachedFactory<>();
    
    private static final GlistenSettings settings = new GlistenSettings();

    /**
     * Static method used to initialize the application.
     * 
     * @param postInit an optional callback invoked with the primary scene before the stage is shown
     * @return The instance of the AppManager
     */
    public static AppManager initialize(Consumer<Scene> postInit) {
        // Initialization is one-shot: a second call throws rather than replacing the instance
        // other code already holds.
        if (APPLICATION_MANAGER != null) {
            throw new RuntimeException("The AppManager was initialized already.");
        }
        APPLICATION_MANAGER = new AppManager(postInit);
        return APPLICATION_MANAGER;
    }

    public static AppManager initialize() {
        return initialize(null);
    }

    private AppManager(Consumer<Scene> postInit) {
        this.postInit = postInit;

        // The root manager is always registered, so continueInit() switches it home and its own
        // registration check passes.
        sectionManagers.add(rootSectionManager);
    }

    /**
     * The title to use on the window/stage.
     * 
     * @return the <code>StringProperty</code> for the title
     */
    public StringProperty titleProperty() {
        // Valid only after start(): before it primaryStage is null and this throws a
        // NullPointerException.
        return primaryStage.titleProperty();
    }

    /**
     * Sets the title to use on the window/stage.
     * 
     * @param title
     *            the title to use
     */
    public void setTitle(final String title) {
        primaryStage.setTitle(title);
    }

    /**
     * Gets the title to use on the window/stage.
     * 
     * @return the title to use on the window/stage
     */
    public String getTitle() {
        return primaryStage.getTitle();
    }

    public void register(SectionManager... sectionManagers) {
        // Set.of throws on a null or duplicated argument; a manager that is already registered is
        // simply kept once by the HashSet.
        this.sectionManagers.addAll(Set.of(sectionManagers));
    }

    /**
     * Sets up the scene of the primary <code>Stage</code> with the root
     * <code>GlassPane</code> and then shows the application window on screen.
     * 
     * @param primaryStage
     *            the primary <code>Stage</code> of your application; must not
     *            be null
     */
    public void start(final Stage primaryStage) {
        start(primaryStage, null);
    }

    /**
     * Sets up the scene of the primary <code>Stage</code> with the root
     * <code>GlassPane</code> and then shows the application window on screen.
     * 
     * @param primaryStage
     *            the primary <code>Stage</code> of your application; must not
     *            be null
     * @param root
     *            the root <code>Node</code> to show inside the
     *            <code>GlassPane</code>; this value may be null, in which case
     *            the <code>GlassPane</code> root is left unchanged
     */
    public void start(final Stage primaryStage, final Parent root) {
        this.primaryStage = primaryStage;

        rootGlassPane = rootSectionManager.getGlassPane();
        // A node can be the root of only one Scene, so if start() runs again the existing scene is
        // reused and its showing layers are hidden instead of wrapping the pane in a new Scene.
        if (rootGlassPane.getScene() != null) {
            hideLayers();
            primaryScene = rootGlassPane.getScene();
        } else {
            primaryScene = new Scene(rootGlassPane);
        }

        String stylesheet = getClass().getResource("/glisten.css").toExternalForm();
        // The check keeps repeated start() calls from adding the stylesheet twice.
        if (!primaryScene.getStylesheets().contains(stylesheet)) {
            primaryScene.getStylesheets().add(stylesheet);
        }

        primaryStage.setScene(primaryScene);
        // With a null root the glass pane keeps whatever content it already has.
        if (root != null) {
            rootGlassPane.setRoot(root);
        }

        continueInit();
    }

    public GlassPane getGlassPane() {
        return rootGlassPane;
    }
    
    public SectionManager getRootSectionManager() {
        return rootSectionManager;
    }

    public Collection<SectionManager> getSectionManagers() {
        return sectionManagers;
    }

    public void addLayerFactory(String layerName, Supplier<Layer> supplier) {
        // Names are unique; registering the same name twice throws instead of overwriting.
        if (layerFactory.containsKey(layerName)) {
            throw new IllegalArgumentException("Layer with name '" + layerName + "' already exists - names must be unique");
        }
        layerFactory.put(layerName, supplier);
    }

    public boolean removeLayerFactory(String layerName) {
        if (layerFactory.containsKey(layerName)) {
            layerFactory.remove(layerName);
            return true;
        }
        return false;
    }

    public boolean isLayerPresent(String layerName) {
        return layerFactory.containsKey(layerName);
    }

    public void showLayer(String layerName) {
        // An unknown name is silently ignored; the layer id is reset to its name on every show.
        layerFactory.get(layerName).ifPresent(layer -> {
            layer.setId(layerName);
            layer.show();
        });
    }

    public void hideLayer(String layerName) {
        layerFactory.get(layerName).ifPresent(l -> l.hide());
    }

    public void hideLayers() {
        // Covers every layer in the root glass pane, including ones not created by this factory.
        ObservableList<Layer> layers = GlassPaneHelper.getLayers(rootGlassPane);
        for (Layer layer : layers) {
            if (layer.isShowing()) {
                layer.hide();
            }
        }
    }

    public void setAutoHideLayers(boolean value) {
        GlassPaneHelper.setAutoHideLayers(rootGlassPane, value);
    }

    /**
     * Gets the height of the screen.
     * 
     * @return the height of the screen
     * 
     */
    public double getScreenHeight() {
        return Screen.getPrimary().getVisualBounds().getHeight();
    }

    /**
     * Gets the width of the screen.
     * 
     * @return the width of the screen
     * 
     */
    public double getScreenWidth() {
        return Screen.getPrimary().getVisualBounds().getWidth();
    }

    /**
     * Shows a message to let the user know something has happened.
     * @param message the message to show.
     */
    public void showMessage(String message) {
        showMessage(message, null, null);
    }
    
    /**
     * Shows a message to let the user know something has happened.
     * @param message the message to show.
     * @param buttonText an optional text for the button.
     * @param evtHandler an optional event handler for the button.
     */
    public void showMessage(String message, String buttonText, EventHandler<ActionEvent> evtHandler) {
        Snackbar snackbar = new Snackbar(message, buttonText, evtHandler);
        snackbar.show();
    }

    private void continueInit() {
        // An exception from the callback is only printed, so the stage is still shown and views
        // are still switched.
        try {
            if (postInit != null) {
                postInit.accept(primaryScene);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        primaryStage.show();
        
        // Runs after show(). It goes through the checking switchView(String), so a registered
        // manager whose glass pane is not in a parent makes start() throw here. A manager with no
        // "home" factory is left without a view.
        sectionManagers.forEach(sm -> sm.switchView(SectionManager.HOME_VIEW));
    }

}
