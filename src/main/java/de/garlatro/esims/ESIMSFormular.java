/*
 * Builds a window with two tabs: a sample-submission form and a table of files already submitted.
 * Every text field gets a LimitDocumentFilter with its own limit. A structure image is taken from
 * the system clipboard into a white box, once when the form is built and again on each press of
 * the refresh button. On send, the whole form panel is painted into an image and written as a PNG
 * named after the sample in the working directory. That PNG is then copied to a network share
 * under a timestamped name, first as a .part file and then renamed.
 */
package de.garlatro.esims;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

public class ESIMSFormular extends JFrame {
    public ESIMSFormular() {
        setTitle("ESI/APCI-MS Probenformular");
        setSize(500, 825);
        // Closing the window ends the whole JVM, not only this frame.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
        ImageIcon icon = new ImageIcon("C:\\Users\\Public\\kurs1618\\workspace\\ESIMSFormular\\src\\de\\mec\\esims\\ESIMSFormular.png"); // Pfad zur Datei
        this.setIconImage(icon.getImage());
 
       
        JTabbedPane tabbedPane = new JTabbedPane();
        
        //Custom Paneldesign
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        // One GridBagConstraints object is reused for every cell; each add sets only gridx/gridy,
        // so anchor, fill, weightx and insets set here carry over until something changes them.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(8, 8, 8, 8);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // Passing row++ hands the current row to addField and then advances it, so Name lands in
        // row 0 and Tel. in row 1.
        int row = 0;
        // Panel überhaupt einen Titel:
        Font titleFont = new Font("Arial", Font.BOLD, 16);  // Größer und fett
        // This replaces the empty border set above, so the panel ends up with only the titled,
        // etched border.
        panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            "ESI/APCI-MS Auftrag",
            TitledBorder.CENTER,
            TitledBorder.TOP,
            titleFont,
            Color.BLUE.darker()
        ));


        // Name
        JTextField txtName = new JTextField(10);
        ((AbstractDocument) txtName.getDocument()).setDocumentFilter(new LimitDocumentFilter(20));
        addField(panel, gbc, row++, "Name:", txtName);
        
    
        // Telefonnummer
        JTextField textTel = new JTextField(10);
        ((AbstractDocument) textTel.getDocument()).setDocumentFilter(new LimitDocumentFilter(10));
        addField(panel, gbc, row++, "Tel.:", textTel);

        // Arbeitskreis
        JTextField textAk = new JTextField(10);
        ((AbstractDocument) textAk.getDocument()).setDocumentFilter(new LimitDocumentFilter(5));
        addField(panel, gbc, row++, "AK:", textAk);

        // Probenname
        JTextField txtProbenname = new JTextField(10);
        ((AbstractDocument) txtProbenname.getDocument()).setDocumentFilter(new LimitDocumentFilter(20));
        addField(panel, gbc, row++, "Probenname:", txtProbenname);

        // Summenformel
        JTextField txtFormel = new JTextField(10);
        ((AbstractDocument) txtFormel.getDocument()).setDocumentFilter(new LimitDocumentFilter(20));
        addField(panel, gbc, row++, "Summenformel:", txtFormel);

        // MW
        JTextField txtMW = new JTextField(10);
        ((AbstractDocument) txtMW.getDocument()).setDocumentFilter(new LimitDocumentFilter(10));
        addField(panel, gbc, row++, "MW:", txtMW);

        // Ladung
        JCheckBox chkLadung = new JCheckBox("Ja");
        // A checkbox goes through addField like a text field, because addField accepts any
        // JComponent.
        addField(panel, gbc, row++, "Ladung:", chkLadung);

        // Lösungsmittel
        JTextField txtLösungsmittel = new JTextField(10);
        ((AbstractDocument) txtLösungsmittel.getDocument()).setDocumentFilter(new LimitDocumentFilter(10));
        addField(panel, gbc, row++, "Lösungsmittel:", txtLösungsmittel);
        
        // Strukturformel
        gbc.gridx = 0;
        // Counting the eight addField rows above (0 to 7), the structure label sits in row 8, the
        // refresh button in row 9, Bemerkungen in row 10, the analysis boxes in row 11 and the
        // send button in row 12.
        gbc.gridy = row;
        panel.add(new JLabel("Strukturformel:"), gbc);
        
        gbc.gridx = 1;
        
        
        // The constructor already reads the clipboard, so an image copied before startup appears
        // without a click.
        ClipboardImagePanel whiteBox = new ClipboardImagePanel();
        panel.add(whiteBox, gbc);
        row++;
        
        // „Bild aktualisieren“ unter der weißen Box
        gbc.gridx = 1;
        gbc.gridy = row++;
        JButton btnRefresh = new JButton("Bild aktualisieren");
        btnRefresh.addActionListener(e -> whiteBox.refreshImage());
        panel.add(btnRefresh, gbc);
        
        // Bemerkungen
        JTextField txtBemerkungen = new JTextField(10);
        ((AbstractDocument) txtBemerkungen.getDocument()).setDocumentFilter(new LimitDocumentFilter(40));
        addField(panel, gbc, row++, "Bemerkungen:", txtBemerkungen);
        
        // Checkbox-Gruppe
        gbc.gridx = 0;
        gbc.gridy = row;
        panel.add(new JLabel("Analysearten:"), gbc);
        gbc.gridx = 1;
        // Zero rows and one column stack the three checkboxes vertically, adding rows as needed.
        JPanel analysePanel = new JPanel(new GridLayout(0, 1));
        JCheckBox chkÜbersichtsMS = new JCheckBox("Nur Übersichts-MS");
        JCheckBox chkIsotopen = new JCheckBox("Isotopenverteilung");
        JCheckBox chkFragmentierung = new JCheckBox("Gezielte Fragmentierung (Tochterionen)");
        analysePanel.add(chkÜbersichtsMS);
        analysePanel.add(chkIsotopen);
        analysePanel.add(chkFragmentierung);
        panel.add(analysePanel, gbc);
        row++;
        
        // Absenden-Button
        gbc.gridx = 1;
        gbc.gridy = row;
        // These settings come last because gbc is never reset: they apply only to the send button,
        // and any cell added after it would inherit them.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        JButton btnAbsenden = new JButton("Absenden");
        panel.add(btnAbsenden, gbc);
        
        // Bild mit screenshot einfügen
        
        btnAbsenden.addActionListener(e -> {
            try {
            	
                // Auftragstext zusammenstellen (Ergebnis wird nicht weiter verwendet)
                String.format(
                    "Name: %s\nTel.: %s\nAK: %s\nProbenname: %s\nSummenformel: %s\nMW: %s\n" +
                    "Ladung: %s\nLösungsmittel: %s\nStrukturformel: [Bild eingefügt]\nBemerkungen: %s\nAnalysearten:\n%s%s%s",
                    txtName.getText(), textTel.getText(), textAk.getText(), txtProbenname.getText(),
                    txtFormel.getText(), txtMW.getText(), chkLadung.isSelected() ? "Ja" : "Nein",
                    txtLösungsmittel.getText(), txtBemerkungen.getText(),
                    chkÜbersichtsMS.isSelected() ? "- Nur Übersichts-MS\n" : "",
                    chkIsotopen.isSelected() ? "- Isotopenverteilung\n" : "",
                    chkFragmentierung.isSelected() ? "- Gezielte Fragmentierung\n" : ""
                );
                    
                // Screenshot des Panels
                BufferedImage screenshot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = screenshot.createGraphics();
                // printAll paints the panel with all its children, so the typed field contents,
                // the ticked boxes and the clipboard image all end up in the PNG.
                panel.printAll(g2);
                g2.dispose();

                // Screenshot lokal speichern
                String probenname = txtProbenname.getText().trim();
                // A blank or whitespace-only name stops the send before any file is written; the
                // return leaves only the listener.
                if (probenname.isEmpty()) {
                	JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Probenname ein.", "Fehler", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Dateinamen bereinigen (Sonderzeichen entfernen)
                String safeProbenname = probenname.replaceAll("[^a-zA-Z0-9_\\-]", "_");
                // This relative path resolves against the working directory, and a later send with
                // the same name overwrites it.
                File screenshotFile = new File(safeProbenname + ".png");
                ImageIO.write(screenshot, "png", screenshotFile);
                
                // Pfad für Kopie in UNC (Remote-Pfad), beachten: Windows requirement "SMB 1.0 in Windows-Features aktivieren"
                String zielOrdnerUNC = System.getProperty("esims.share", "\\\\203.0.113.10\\1Submitted$");  // UNC-Pfad
                // Zieldatei mit eindeutigem Zeitstempel
                String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
                String zielDateiName = safeProbenname + "_" + ts + ".png";
                Path quelle = screenshotFile.toPath();
                // Readers of the share see the final name only after the copy is complete, because
                // the data first lands under a .part name.
                Path zielTemp = Paths.get(zielOrdnerUNC, zielDateiName + ".part");
                Path zielFinal = Paths.get(zielOrdnerUNC, zielDateiName);

                // Screenshot zuerst als temporäre .part-Datei kopieren, dann umbenennen
                // Atomar verschieben (wenn möglich)
                Files.copy(quelle, zielTemp, StandardCopyOption.REPLACE_EXISTING);
                try {
                    // An atomic rename is tried first, so the finished file appears all at once.
                    Files.move(zielTemp, zielFinal, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException ex) {
                    // Fallback, wenn atomic move nicht unterstützt wird
                	Files.move(zielTemp, zielFinal, StandardCopyOption.REPLACE_EXISTING);
                }
                
                // The message shows the cleaned sample name, not the timestamped name used on the
                // share.
                JOptionPane.showMessageDialog(
                        this,
                        "Datei erfolgreich gesendet:\n" + safeProbenname,
                        "Erfolg",
                        JOptionPane.INFORMATION_MESSAGE
                    );
                } catch (Exception ex) {
                    ex.printStackTrace();
                    
                    // This error text gets a dialog naming its cause; every other failure shows its
                    // own message, so the user knows the form did not arrive.
                    if (ex.getMessage() != null && ex.getMessage().contains("Der Netzwerkname wurde nicht gefunden")) {
                    	String problem = "Der Netzwerkname wurde nicht gefunden: SMB 1.0 in Windows-Features aktivieren";
                        JOptionPane.showMessageDialog(
                        		this,
                        		"Fehler beim Senden: " + problem,
                        		"Fehler",
                        		JOptionPane.ERROR_MESSAGE);
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(
                        		this,
                        		"Fehler beim Senden: " + ex.getMessage(),
                        		"Fehler",
                        		JOptionPane.ERROR_MESSAGE);
                    }
                }
        });
        ESIMSStatus statusPanel = new ESIMSStatus();
        
        tabbedPane.addTab("Formular", panel);
        tabbedPane.addTab("Statusanzeige", statusPanel);
        add(tabbedPane);
        setVisible(true);
    }

    /**
     * Puts the label in column 0 and the field in column 1 of the given row; afterwards gbc keeps
     * gridx = 1.
     */
    private void addField(JPanel panel, GridBagConstraints gbc, int row, String label, JComponent field) {
        gbc.gridx = 0;
        gbc.gridy = row;
        panel.add(new JLabel(label), gbc);

        gbc.gridx = 1;
        panel.add(field, gbc);
    }

    public static void main(String[] args) {
        // The frame is built on the event dispatch thread, and its constructor makes it visible
        // itself.
        SwingUtilities.invokeLater(ESIMSFormular::new);
    }

    /**
     * Inner class, so each instance is tied to the enclosing frame; the label in its centre shows
     * either the scaled clipboard image or a placeholder text.
     */
    class ClipboardImagePanel extends JPanel {
        private JLabel imageLabel;

        public ClipboardImagePanel() {
            setPreferredSize(new Dimension(300, 200));
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createLineBorder(Color.GRAY));
            setLayout(new BorderLayout());

            imageLabel = new JLabel("Kein Bild", SwingConstants.CENTER);
            add(imageLabel, BorderLayout.CENTER);

            refreshImage(); // Direkt beim Start versuchen, das Bild zu laden
        }

        /**
         * Returns the raw clipboard image, or null when the clipboard has no image flavor or
         * reading it throws.
         */
        public java.awt.Image getImage() {
            try {
                Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                if (t == null || !t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                    return null;
                }
                return (java.awt.Image) t.getTransferData(DataFlavor.imageFlavor);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Every call replaces the label's icon or text, so it always shows the clipboard's state
         * at the time of the call.
         */
        public void refreshImage() {
            try {
                Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                if (t != null && t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                    java.awt.Image original = (java.awt.Image) t.getTransferData(DataFlavor.imageFlavor);
                    
                    int targetWidth = 300;
                    int targetHeight = 150;
                    
                    // Scaling to a fixed 300×150 ignores the aspect ratio: a 600×600 image is
                    // drawn squashed to 300×150.
                    java.awt.Image scaled = original.getScaledInstance(targetWidth, targetHeight, java.awt.Image.SCALE_SMOOTH);
                    imageLabel.setIcon(new ImageIcon(scaled));
                    // Clears the placeholder text so only the icon remains.
                    imageLabel.setText("");
                } else {
                    imageLabel.setIcon(null);
                    // HTML text lets the message span two centred lines.
                    imageLabel.setText("<html><div style='text-align: center;'>Kein Bild!<br>(nur PNG Format)</div></html>");
                    imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageLabel.setIcon(null);
                imageLabel.setText("Fehler beim Einfügen");
            }
        }
    }
}
