/*
 * Keeps every AppView made through createView, keyed by its derived id in creation order, along
 * with the presenter last built for each id. Views are found by id or by the name stored in a
 * layout View's properties.
 */
package com.gluonhq.glisten.afterburner;

import com.gluonhq.glisten.layout.View;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class AppViewRegistry {

    private static final String VIEW_NAME = "gls-view-name";

    private final Map<String, AppView> viewMap = new LinkedHashMap<>();
    private final Map<String, Object> presenterMap = new HashMap<>();

    public AppView createView(String id, String title, Class<?> presenterClass, AppView.Flag... flags) {
        AppView view = new AppView(id, title, presenterClass, flags);
        // Keyed by the derived id, so a second view with the same id replaces the first in the
        // map.
        viewMap.put(view.getId(), view);
        view.registry = this;
        return view;
    }

    Map<String, Object> getPresenterMap() {
        return presenterMap;
    }

    public Optional<Object> getPresenter(AppView view) {
        return Optional.ofNullable(presenterMap.get(view.getId()));
    }

    public Collection<AppView> getViews() {
        return Collections.unmodifiableCollection(viewMap.values());
    }

    public Optional<AppView> getView(View view) {
        if (view == null) {
            return Optional.empty();
        }
        // A View without that property yields a null key and so an empty result.
        return Optional.ofNullable(viewMap.get(view.getProperties().get(VIEW_NAME)));
    }

    public Optional<AppView> getView(String id) {
        if (id == null || id.isEmpty()) {
            return Optional.empty();
        }
        for (AppView v : getViews()) {
            if (v.getId().equals(id)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }
}
