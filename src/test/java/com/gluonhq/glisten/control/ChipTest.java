/*
 * Checks the Chip control in a shown VBox. A deletable chip shows its text and a delete node, and
 * clicking that node runs the delete handler; changing the text or the deletable flag then updates
 * those same nodes. A stylesheet that sets -fx-graphic gives the chip a graphic URL and a loaded
 * image, and clearing the stylesheet takes both away. After each test, restoreView calls
 * restoreRoot.
 */
package com.gluonhq.glisten.control;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.gluonhq.glisten.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

class ChipTest {

    // an 8x8 PNG
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4ammKFTEMLQkASbdUwUI6TT0AAAAASUVORK5CYII=";

    @Test
    void deletableChipShowsTextAndDeleteButton() {
        app();
        AtomicInteger deleted = new AtomicInteger();
        Chip chip = call(() -> new Chip("Java", true));
        chip.setOnDeleteAction(e -> deleted.incrementAndGet());
        showInVBox(chip);
        Label text = (Label) call(() -> chip.lookup(".chip-text"));
        Node delete = call(() -> chip.lookup(".chip-delete"));
        assertEquals("Java", call(text::getText));
        // A label width at or above its preferred width means the label got room for its whole
        // text next to the delete node.
        assertTrue(call(() -> delete.isVisible() && text.getWidth() >= text.prefWidth(-1)));
        click(delete);
        assertEquals(1, deleted.get());

        // The checks below read the label and delete node looked up earlier, so the chip must
        // update those nodes in place for them to pass.
        run(() -> {
            chip.setText("FX");
            chip.setDeletable(false);
        });
        assertEquals("FX", call(text::getText));
        assertFalse(call(delete::isVisible));
    }

    @Test
    void stylesheetGraphicGivesTheChipItsImage() throws Exception {
        app();
        // The image and the stylesheet are written to temp files so that the CSS can point at the
        // image by its file URI.
        Path png = Files.write(Files.createTempFile("chip", ".png"), Base64.getDecoder().decode(PNG));
        Path css = Files.writeString(Files.createTempFile("chip", ".css"), ".chip { -fx-graphic: url(\"" + png.toUri() + "\"); }");
        Chip chip = call(() -> new Chip("Duke"));
        chip.getStylesheets().add(css.toUri().toString());
        showInVBox(chip);
        ImageView image = (ImageView) call(() -> chip.lookup(".chip-graphic"));
        // Only the URL's ending is checked, against the temp file's name.
        assertTrue(call(() -> chip.getGraphic().getUrl()).endsWith(png.getFileName().toString()));
        assertEquals(8, call(() -> image.getImage().getWidth()));

        // without the stylesheet the image goes
        run(() -> chip.getStylesheets().clear());
        // This is polled rather than asserted at once, and both the graphic and the loaded image
        // must end up null.
        waitUntil(() -> chip.getGraphic() == null && image.getImage() == null);
    }

    @AfterEach
    void restoreView() {
        restoreRoot();
    }
}
