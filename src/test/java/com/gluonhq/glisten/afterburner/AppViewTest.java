/*
 * Checks that an AppView made by AppViewRegistry loads its FXML view into the root SectionManager,
 * with the label's text, its styled font size and an injected service. A Service instance is bound
 * through GluonInstanceProvider into the afterburner Injector before any view is created, and the
 * injector is reset afterwards.
 */
package com.gluonhq.glisten.afterburner;

import com.airhacks.afterburner.injection.Injector;
import com.gluonhq.glisten.afterburner.sample.SamplePresenter;
import com.gluonhq.glisten.application.SectionManager;
import com.gluonhq.glisten.layout.View;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class AppViewTest {

    @Test
    void fxmlViewWithPresenterCssBundleAndInjection() {
        SectionManager root = app().getRootSectionManager();
        var service = new SamplePresenter.Service();
        var provider = new GluonInstanceProvider();
        provider.bindProvider(SamplePresenter.Service.class, () -> service);
        // The injector now asks the provider for instances, so the presenter's @Inject field gets
        // the very service bound above.
        Injector.setInstanceSupplier(provider::apply);
        try {
            AppViewRegistry registry = new AppViewRegistry();
            AppView sample = registry.createView("sample", "Sample", SamplePresenter.class);
            AppView second = registry.createView("second", "Second", SamplePresenter.class);
            sample.registerView(root);
            second.registerView(root);

            // switchView builds and shows the view, so it runs on the FX thread; its Optional
            // holds the presenter.
            var presenter = (SamplePresenter) call(() -> sample.switchView().get());
            View view = call(root::getView);
            assertSame(view, presenter.label.getParent());
            assertEquals("Hello", presenter.label.getText());
            assertSame(service, presenter.service);
            assertEquals(Optional.of(sample), registry.getView(view));
            // The font size comes from styling that may only be applied on a later pulse, so it is
            // polled rather than asserted.
            waitUntil(() -> presenter.label.getFont().getSize() == 31);
            // a @Singleton presenter serves both views
            assertSame(presenter, call(() -> second.switchView().get()));
        } finally {
            // Both resets run even when an assertion fails, so the bound supplier and cached
            // presenters don't carry over to other tests in the same JVM.
            Injector.resetInstanceSupplier();
            Injector.forgetAll();
        }
    }
}
