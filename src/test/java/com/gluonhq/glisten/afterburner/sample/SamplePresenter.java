/*
 * Sample presenter, kept as one instance by @Singleton, whose label comes from FXML and service
 * from injection.
 */
package com.gluonhq.glisten.afterburner.sample;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SamplePresenter {

    public static class Service {
    }

    @FXML
    public Label label;

    @Inject
    public Service service;
}
