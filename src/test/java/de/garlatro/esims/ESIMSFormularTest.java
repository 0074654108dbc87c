/*
 * Drives the sample form through Gui the way a user would, checking field limits, the structure
 * image box and what "Absenden" writes. Each test starts a fresh window, and the AfterEach hook
 * disposes every window afterwards. Tests that send first set the esims.share property to a
 * temporary folder. That property is never cleared, so each test that relies on it sets its own.
 */
package de.garlatro.esims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ESIMSFormularTest {

    @AfterEach
    void close() throws Exception {
        Gui.closeAll();
    }

    @Test
    void startOpensFormWithBothTabs() throws Exception {
        JFrame frame = Gui.start();
        Gui.onEdt(() -> {
            assertEquals("ESI/APCI-MS Probenformular", frame.getTitle());
            JTabbedPane tabs = Gui.find(frame.getContentPane(), JTabbedPane.class, t -> true).orElseThrow();
            assertEquals(2, tabs.getTabCount());
            assertEquals("Formular", tabs.getTitleAt(0));
            assertEquals("Statusanzeige", tabs.getTitleAt(1));
            return null;
        });
    }

    @Test
    void fieldsTakeNoMoreThanTheirLimit() throws Exception {
        JFrame frame = Gui.start();
        // Maximum length for each field, keyed by the label text shown before it. Gui.field finds
        // each field as the component right after that label.
        Map<String, Integer> limits = Map.of("Name:", 20, "Tel.:", 10, "AK:", 5, "Probenname:", 20,
                "Summenformel:", 20, "MW:", 10, "Lösungsmittel:", 10, "Bemerkungen:", 40);
        Gui.onEdt(() -> {
            for (Map.Entry<String, Integer> limit : limits.entrySet()) {
                JTextField field = Gui.field(frame, limit.getKey(), JTextField.class);
                // Fifty characters exceed every limit here, so a field that starts empty must keep
                // exactly its limit.
                field.replaceSelection("x".repeat(50));
                assertEquals(limit.getValue(), field.getText().length(), limit.getKey());
            }
            JTextField ak = Gui.field(frame, "AK:", JTextField.class);
            ak.setText("ABC");
            // Einfügen aus der Zwischenablage wird auf den freien Platz gekürzt
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("defgh"), null);
            // The limit is 5 and "ABC" is already present, so the free room is 5 - 3 = 2 and only
            // "de" of "defgh" may be inserted.
            ak.paste();
            assertEquals("ABCde", ak.getText());
            // eine ersetzte Auswahl gibt ihren Platz frei
            ak.select(1, 3);
            // Indexes 1 to 3 select "BC". Removing it leaves 3 characters, so the room is 5 - 3 =
            // 2. "xyz" is cut to "xy", which gives "A" + "xy" + "de" = "Axyde".
            ak.replaceSelection("xyz");
            assertEquals("Axyde", ak.getText());
            return null;
        });
    }

    @Test
    void structureBoxShowsClipboardImage() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        // The image goes onto the clipboard before the form starts, because the box is expected to
        // load it at start-up. This Transferable offers only imageFlavor.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Image getTransferData(DataFlavor flavor) {
                return image;
            }
        }, null);
        JFrame frame = Gui.start();
        JLabel box = Gui.onEdt(() -> Gui.find(
                Gui.field(frame, "Strukturformel:", ESIMSFormular.ClipboardImagePanel.class), JLabel.class, l -> true)
                .orElseThrow());
        Gui.onEdt(() -> {
            // beim Start geladen, auf 300x150 skaliert
            Icon icon = box.getIcon();
            // 300x150 keeps the 2:1 aspect ratio of the 40x20 source.
            assertEquals(300, icon.getIconWidth());
            assertEquals(150, icon.getIconHeight());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Text"), null);
            // Once the clipboard holds only text, refreshing must drop the old icon and show the
            // "Kein Bild!" text.
            Gui.button(frame, "Bild aktualisieren").doClick();
            assertNull(box.getIcon());
            assertTrue(box.getText().contains("Kein Bild!"), box.getText());
            return null;
        });
    }

    @Test
    void absendenCopiesFormAsPngToShare(@TempDir Path share) throws Exception {
        System.setProperty("esims.share", share.toString());
        JFrame frame = Gui.start();
        Component form = Gui.onEdt(() -> {
            Gui.field(frame, "Name:", JTextField.class).setText("Meier");
            Gui.field(frame, "Summenformel:", JTextField.class).setText("C6H6");
            Gui.field(frame, "Probenname:", JTextField.class).setText("Probe 1");
            return Gui.find(frame.getContentPane(), JTabbedPane.class, t -> true).orElseThrow()
                    .getComponentAt(0);
        });
        // The click opens a modal message, so it needs pressForDialog. The expected name shows the
        // space in "Probe 1" turned into an underscore.
        String message = Gui.pressForDialog(Gui.button(frame, "Absenden"));
        assertTrue(message.startsWith("Datei erfolgreich gesendet") && message.endsWith("Probe_1"), message);
        assertTrue(new File("Probe_1.png").isFile());
        File[] sent = share.toFile().listFiles();
        assertEquals(1, sent.length);
        // The share must hold only this one file: the sample name followed by a group of eight
        // digits and a group of six digits.
        assertTrue(sent[0].getName().matches("Probe_1_\\d{8}_\\d{6}\\.png"), sent[0].getName());
        BufferedImage png = ImageIO.read(sent[0]);
        // The PNG must have the pixel size of form tab 0, which was captured before sending.
        assertEquals(form.getWidth(), png.getWidth());
        assertEquals(form.getHeight(), png.getHeight());
    }

    @Test
    void absendenWithoutProbennameWritesNothing(@TempDir Path share) throws Exception {
        System.setProperty("esims.share", share.toString());
        JFrame frame = Gui.start();
        Gui.onEdt(() -> {
            // A name made only of spaces must count as missing.
            Gui.field(frame, "Probenname:", JTextField.class).setText("   ");
            return null;
        });
        assertEquals("Bitte geben Sie einen Probenname ein.", Gui.pressForDialog(Gui.button(frame, "Absenden")));
        assertEquals(0, share.toFile().list().length);
        assertFalse(new File(".png").exists());
    }

    @Test
    void absendenToMissingShareShowsError(@TempDir Path dir) throws Exception {
        // The share points to a folder that does not exist, so sending must fail, and the error
        // must still name the attempted Probe_2_ file.
        System.setProperty("esims.share", dir.resolve("fehlt").toString());
        JFrame frame = Gui.start();
        Gui.onEdt(() -> {
            Gui.field(frame, "Probenname:", JTextField.class).setText("Probe 2");
            return null;
        });
        String message = Gui.pressForDialog(Gui.button(frame, "Absenden"));
        assertTrue(message.startsWith("Fehler beim Senden: ") && message.contains("Probe_2_"), message);
    }
}
