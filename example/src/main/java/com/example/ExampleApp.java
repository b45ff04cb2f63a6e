/*
 * Starts the app by registering a home view and a second view with the app manager's root section
 * manager. It then builds a navigation drawer whose two items switch between those views, and
 * hands a 400 by 640 stage to the app manager. The drawer lives in a static field so presenters
 * can open it through openDrawer, which works only after start has run.
 */
package com.example;

import com.gluonhq.glisten.afterburner.AppView;
import com.gluonhq.glisten.afterburner.AppViewRegistry;
import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.control.NavigationDrawer;
import com.gluonhq.glisten.control.NavigationDrawer.ViewItem;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.stage.Stage;

/**
 * A small app on the library: two FXML views with an app bar, a navigation drawer between them
 * and a message.
 */
public class ExampleApp extends Application {

    /**
     * Stays null until start assigns it, so calling openDrawer earlier throws a
     * NullPointerException.
     */
    private static NavigationDrawer drawer;

    @Override
    public void start(Stage stage) {
        AppManager appManager = AppManager.initialize();

        AppViewRegistry registry = new AppViewRegistry();
        AppView home = registry.createView("home", "Home", HomePresenter.class, AppView.Flag.HOME_VIEW);
        AppView second = registry.createView("second", "Second", SecondPresenter.class);
        home.registerView(appManager.getRootSectionManager());
        second.registerView(appManager.getRootSectionManager());

        // Each item's action ignores the id it receives and switches to the view captured in its
        // own lambda, so the ids only label the items.
        drawer = new NavigationDrawer(new NavigationDrawer.Header("Example", "A small app"),
                new NavigationDrawer.Footer("Glisten example"),
                FXCollections.observableArrayList(
                        new ViewItem(home.getTitle(), home.getId(), id -> home.switchView()),
                        new ViewItem(second.getTitle(), second.getId(), id -> second.switchView())));

        // The window size is set on the stage before it goes to appManager.start.
        stage.setWidth(400);
        stage.setHeight(640);
        appManager.start(stage);
        appManager.setTitle("Glisten example");
    }

    /**
     * Opens the drawer; the app bars' nav icons call it.
     */
    static void openDrawer() {
        drawer.open();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
