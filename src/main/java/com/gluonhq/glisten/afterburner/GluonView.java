/*
 * Loads a screen from FXML found by naming convention next to its presenter class, and adds the
 * matching resource bundle and stylesheet when they exist. The constructor resolves the FXML URL
 * and the bundle. getView then loads the layout, attaches the CSS and returns it as a View.
 */
package com.gluonhq.glisten.afterburner;

import com.airhacks.afterburner.views.FXMLView;
import com.gluonhq.glisten.layout.View;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.scene.Parent;

public class GluonView extends FXMLView {
    public static final String PRESENTER_ENDING = "presenter";
    private final Class<?> presenter;

    public GluonView(Class<?> presenter) {
        // Assigned first because getConventionalName, used by loadResource and by the bundle name,
        // reads this field.
        this.presenter = presenter;
        resource = loadResource(presenter);

        // For com.example.HomePresenter this gives the bundle name com.example.home.
        bundleName = presenter.getPackage().getName() + "." + getConventionalName();
        try {
            bundle = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException mre) {
            // look the bundle up in the non-system modules of the boot layer
            bundle = ModuleLayer.boot().modules().stream()
                    .filter(m -> !isSystemModule(m.getName()))
                    .map(m -> {
                        try {
                            // Modules without the bundle map to null and are dropped; if no module
                            // has it, bundle stays null.
                            return ResourceBundle.getBundle(bundleName, m);
                        } catch (MissingResourceException e) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
        }
    }

    @Override
    public View getView() {
        try {
            Parent parent = super.getView();
            addCSSIfAvailable(parent);
            // If the root is not a View the cast fails, and that, like any load failure, is
            // printed and null is returned.
            return (View) parent;
        } catch (Exception e) {
            System.out.println("FATAL exception loading a View:");
            e.printStackTrace();
            return null;
        }
    }

    void addCSSIfAvailable(Parent parent) {
        if (presenter == null) {
            return;
        }
        // For HomePresenter this looks for home.css beside the class; a missing file adds nothing.
        final URL uri = presenter.getResource(getConventionalName(".css"));
        if (uri == null) {
            return;
        }
        final String uriToCss = uri.toExternalForm();

        parent.getStylesheets().add(uriToCss);
    }

    @Override
    protected final String getConventionalName() {
        if (presenter == null) {
            return super.getConventionalName();
        }
        final String clazz = presenter.getSimpleName().toLowerCase();
        return stripEnding(clazz);
    }

    /**
     * The view suffix is checked before presenter, so homepresenter becomes home, mainview becomes
     * main and loginviewpresenter becomes loginview. Other names are kept as they are.
     */
    static String stripEnding(String clazz) {
        if (clazz.endsWith("view")) {
            int viewIndex = clazz.lastIndexOf("view");
            return clazz.substring(0, viewIndex);
        }
        if (clazz.endsWith(GluonView.PRESENTER_ENDING)) {
            int presenterIndex = clazz.lastIndexOf(GluonView.PRESENTER_ENDING);
            return clazz.substring(0, presenterIndex);
        }
        return clazz;
    }

    private URL loadResource(final Class<?> presenter) {
        final String conventionalName = getConventionalName(".fxml");
        final URL resource = presenter.getResource(conventionalName);
        if (resource == null) {
            // Missing FXML stops construction, and the message names the expected path, such as
            // com/example/home.fxml.
            throw new IllegalStateException("Cannot load " + getPackageName(presenter) + "/" + conventionalName);
        }
        return resource;
    }

    private String getPackageName(Class<?> clazz) {
        return clazz.getPackage().getName().replace(".", "/");
    }

    /**
     * Matched by name prefix only.
     */
    private static boolean isSystemModule(String moduleName) {
        return moduleName.startsWith("java.") ||
                moduleName.startsWith("javax.") ||
                moduleName.startsWith("javafx.") ||
                moduleName.startsWith("jdk.") ||
                moduleName.startsWith("oracle.");
    }
}
