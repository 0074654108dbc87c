/*
 * Checks the status tab, which lists the PNG files of the esims.share folder in a table with name,
 * size and date columns. Each test sets the property before starting the form and reads the rows
 * back as strings on the event thread.
 */
package de.garlatro.esims;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ESIMSStatusTest {

    @AfterEach
    void close() throws Exception {
        Gui.closeAll();
    }

    /**
     * Writes `size` zero bytes and then sets the modification time, so the test controls both the
     * sort order and the date column.
     */
    private static File file(Path share, String name, int size, long modified) throws Exception {
        File f = Files.write(share.resolve(name), new byte[size]).toFile();
        f.setLastModified(modified);
        return f;
    }

    private static String[][] rows(JFrame frame) throws Exception {
        return Gui.onEdt(() -> {
            JTable table = Gui.find(frame.getContentPane(), JTable.class, t -> true).orElseThrow();
            String[][] rows = new String[table.getRowCount()][3];
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < 3; c++) {
                    rows[r][c] = (String) table.getValueAt(r, c);
                }
            }
            return rows;
        });
    }

    @Test
    void listsSharePngsNewestFirst(@TempDir Path share) throws Exception {
        long now = System.currentTimeMillis();
        File older = file(share, "Probe_a.png", 100, now - 7_200_000);
        // 1536 bytes should show as 1.5 KB. The .PNG ending checks that the extension match
        // ignores case, while the .png.part and .txt files must be left out.
        File newer = file(share, "Probe_b.PNG", 1536, now - 3_600_000);
        file(share, "Probe_c.png.part", 10, now);
        file(share, "notiz.txt", 10, now);
        System.setProperty("esims.share", share.toString());
        JFrame frame = Gui.start();

        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String[][] rows = rows(frame);
        assertEquals(2, rows.length);
        // String.format uses the default locale, so its decimal separator matches the table's. The
        // newer file comes first.
        assertEquals(String.join("|", "Probe_b.PNG", String.format("%.1f KB", 1.5), date.format(newer.lastModified())),
                String.join("|", rows[0]));
        assertEquals(String.join("|", "Probe_a.png", "100 B", date.format(older.lastModified())),
                String.join("|", rows[1]));

        file(share, "Probe_d.png", 10, now);
        Gui.onEdt(() -> {
            // Aktualisieren must reread the folder, and the newest file moves to the top.
            Gui.button(frame, "Aktualisieren").doClick();
            return null;
        });
        rows = rows(frame);
        assertEquals(3, rows.length);
        assertEquals("Probe_d.png", rows[0][0]);
    }

    @Test
    void missingShareGivesEmptyTable(@TempDir Path share) throws Exception {
        // A missing folder gives an empty table, not an error.
        System.setProperty("esims.share", share.resolve("fehlt").toString());
        assertEquals(0, rows(Gui.start()).length);
    }
}
