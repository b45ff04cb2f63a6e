package com.gluonhq.impl.glisten.util;

import com.gluonhq.glisten.application.AppManager;
import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.View;

public final class ViewTools {

    /**
     * AppViewRegistry reads the name under the same key.
     */
    private static final String VIEW_NAME = "gls-view-name";
    private static final String GLASS_PANE = "gls-glass-pane";

    private ViewTools() {
    }

    public static String findViewName(View view) {
        return view == null ? null : (String) view.getProperties().get(VIEW_NAME);
    }

    public static void storeViewName(View view, String name) {
        view.getProperties().put(VIEW_NAME, name);
    }

    /**
     * The glass pane holding the view, or the application's one for a null view. A view switched
     * away gives the glass pane it was last found in, so messages queued for it still show there.
     */
    public static GlassPane getGlassPane(View view) {
        if (view != null && view.getParent() != null) {
            view.getProperties().put(GLASS_PANE, view.getParent());
        }
        return view == null ? AppManager.getInstance().getGlassPane() : (GlassPane) view.getProperties().get(GLASS_PANE);
    }
}
