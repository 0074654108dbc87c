/*
 * Shows the PNG files in the share folder as a table of name, size and modification time, newest
 * first. The table is filled when the panel is built and again on each press of the refresh
 * button.
 */
package de.garlatro.esims;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ESIMSStatus extends JPanel {

    private DefaultTableModel model;
    private JTable table;
    /**
     * Uses the same property and default path as the form, so the table lists the folder that the
     * form writes to.
     */
    private final String folderPath = System.getProperty("esims.share", "\\\\203.0.113.10\\1Submitted$");

    public ESIMSStatus() {
        setLayout(new BorderLayout());

        // Tabelle vorbereiten
        String[] columnNames = { "Dateiname", "Größe", "Letzte Änderung" };
        model = new DefaultTableModel(columnNames, 0);
        table = new JTable(model);
        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);

        // Refresh-Button
        JButton refreshButton = new JButton("Aktualisieren");
        refreshButton.addActionListener(e -> loadFiles());
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottomPanel.add(refreshButton);
        add(bottomPanel, BorderLayout.SOUTH);

        loadFiles();
    }

    private void loadFiles() {
        // Emptying the model first keeps repeated refreshes from adding duplicate rows; every
        // early return below leaves an empty table.
        model.setRowCount(0); // Tabelle leeren

        File folder = new File(folderPath);
        // A share that cannot be reached simply shows no rows, without a message.
        if (!folder.exists() || !folder.isDirectory()) {
            return;
        }

        // The suffix check ignores case, so ".PNG" files appear too, while ".part" files in
        // transit do not.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (files == null || files.length == 0) {
            return;
        }

        // Nach Änderungsdatum absteigend sortieren (neueste zuerst)
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());

        for (File file : files) {
            String name = file.getName();
            String size = readableSize(file.length());
            String lastModified = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm")
                    .format(file.lastModified());
            model.addRow(new Object[] { name, size, lastModified });
        }
    }

    /**
     * The exponent picks the unit: 1536 bytes gives exp 1 and "1.5 KB"; 5,000,000 bytes gives exp
     * 2 and about "4.8 MB", with the decimal sign of the default locale.
     */
    private static String readableSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String unit = "KMGTPE".charAt(exp - 1) + "B";
        return String.format("%.1f %s", bytes / Math.pow(1024, exp), unit);
    }
}
