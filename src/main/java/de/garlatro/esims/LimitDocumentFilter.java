package de.garlatro.esims;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets a text field hold at most the given number of characters; typed or pasted text past the
 * limit is cut off.
 */
public class LimitDocumentFilter extends DocumentFilter {
    private final int limit;

    public LimitDocumentFilter(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        // Inserting is a replace of nothing, so typing and pasting share the same cut.
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // Platz, der nach dem Entfernen der Auswahl noch frei ist
        int room = limit - (fb.getDocument().getLength() - length);
        if (text != null && text.length() > room) {
            // Room is negative when the text is already over the limit; clamping to 0 keeps
            // substring from throwing and inserts nothing.
            text = text.substring(0, Math.max(room, 0));
        }
        super.replace(fb, offset, length, text, attrs);
    }
}
