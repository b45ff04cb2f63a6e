/*
 * Describes one screen of the app (an id, a title, a presenter class and flags) and lets that
 * screen be registered with a SectionManager and switched to. An AppViewRegistry creates each
 * instance and sets its registry link. registerView then installs a factory that builds the view
 * and records its presenter in the registry. So getPresenter and switchView only find a presenter
 * after that factory has run.
 */
package com.gluonhq.glisten.afterburner;

import com.gluonhq.glisten.application.SectionManager;
import com.gluonhq.glisten.application.ViewStackPolicy;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;

public final class AppView {
    
    public enum Flag {HOME_VIEW, SKIP_VIEW_STACK}

    private final String id;
    private final Class<?> presenterClass;
    private final EnumSet<Flag> flags;
    private final ViewStackPolicy defaultViewStackPolicy;
    private final String title;

    AppViewRegistry registry = null;
    SectionManager sectionManager = null;

    AppView(String id, String title, Class<?> presenterClass, Flag... flags) {

        Objects.requireNonNull(id);
        this.presenterClass = Objects.requireNonNull(presenterClass);
        this.title = Objects.requireNonNull(title);
        // Null or empty flags give an empty set, and duplicate flags collapse: HOME_VIEW,
        // HOME_VIEW becomes one entry.
        this.flags = flags == null || flags.length == 0 ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(Arrays.asList(flags));
        this.defaultViewStackPolicy = this.flags.contains(Flag.SKIP_VIEW_STACK) ? ViewStackPolicy.SKIP : ViewStackPolicy.USE;
        boolean isHomeView = this.flags.contains(Flag.HOME_VIEW);
        // the home view always uses the fixed "home" id
        this.id = isHomeView ? "home" : id + "_VIEW";
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getPresenterClass() {
        return presenterClass;
    }

    public Optional<Object> getPresenter() {
        return registry.getPresenter(this);
    }

    /**
     * Allowed once per view. The factory runs each time the manager needs the view, and it
     * overwrites the stored presenter with the new one.
     */
    public void registerView(SectionManager sectionManager) {

        if (this.sectionManager != null) {
            throw new UnsupportedOperationException("View is already registered with a SectionManaeger");
        }

        this.sectionManager = sectionManager;

        sectionManager.addViewFactory(id, () -> {
            GluonView view = new GluonView(presenterClass);
            registry.getPresenterMap().put(id, view.getPresenter());
            return view.getView();
        });
    }

    public Optional<Object> switchView() {
        if (sectionManager != null) {
            // The policy comes from the view being left, not the target: leaving a SKIP_VIEW_STACK
            // view passes SKIP, and an unknown current view gives USE.
            ViewStackPolicy viewStackPolicy = registry.getView(sectionManager.getView())
                    .map(appView -> appView.defaultViewStackPolicy)
                    .orElse(ViewStackPolicy.USE);
            sectionManager.switchView(id, viewStackPolicy);
            return getPresenter();
        }

        return Optional.empty();
    }

    public Optional<Object> switchView(ViewStackPolicy viewStackPolicy) {
        if (sectionManager != null) {
            sectionManager.switchView(id, viewStackPolicy);
            return getPresenter();
        }
        return Optional.empty();
    }
}
