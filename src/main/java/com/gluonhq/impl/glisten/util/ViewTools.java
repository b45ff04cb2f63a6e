package com.gluonhq.impl.glisten.util;

import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.View;

public final class ViewTools {

    /**
     * AppViewRegistry reads the name under the same key.
     */
    private static final String VIEW_NAME = "gls-view-name";

    private ViewTools() {
    }

    public static String findViewName(View view) {
        return view == null ? null : (String) view.getProperties().get(VIEW_NAME);
    }

    public static void storeViewName(View view, String name) {
        view.getProperties().put(VIEW_NAME, name);
    }

    /**
     * The glass pane holding the view, or the application's one for a null view.
     */
    public static GlassPane getGlassPane(View view) {
        return view == null ? AppManager.getInstance().getGlassPane() : (GlassPane) view.getParent();
    }
}
