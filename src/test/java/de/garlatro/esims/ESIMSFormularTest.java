package de.garlatro.esims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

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
        Map<String, Integer> limits = Map.of("Name:", 20, "Tel.:", 10, "AK:", 5, "Probenname:", 20,
                "Summenformel:", 20, "MW:", 10, "Lösungsmittel:", 10, "Bemerkungen:", 40);
        Gui.onEdt(() -> {
            for (Map.Entry<String, Integer> limit : limits.entrySet()) {
                JTextField field = Gui.field(frame, limit.getKey(), JTextField.class);
                field.replaceSelection("x".repeat(50));
                assertEquals(limit.getValue(), field.getText().length(), limit.getKey());
            }
            JTextField ak = Gui.field(frame, "AK:", JTextField.class);
            ak.setText("ABC");
            // Einfügen aus der Zwischenablage wird auf den freien Platz gekürzt
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("defgh"), null);
            ak.paste();
            assertEquals("ABCde", ak.getText());
            // eine ersetzte Auswahl gibt ihren Platz frei
            ak.select(1, 3);
            ak.replaceSelection("xyz");
            assertEquals("Axyde", ak.getText());
            return null;
        });
    }

    @Test
    void structureBoxShowsClipboardImage() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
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
            assertEquals(300, icon.getIconWidth());
            assertEquals(150, icon.getIconHeight());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Text"), null);
            Gui.button(frame, "Bild aktualisieren").doClick();
            assertNull(box.getIcon());
            assertTrue(box.getText().contains("Kein Bild!"), box.getText());
            return null;
        });
    }
}
