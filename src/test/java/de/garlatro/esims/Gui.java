/*
 * Starts the application and finds its components by the label or button text a user sees. Every
 * Swing access goes through onEdt, which runs on the event dispatch thread and returns the result
 * or rethrows the exception. waitFor repeats such calls until something appears, and
 * pressForDialog handles clicks that open modal dialogs.
 */
package de.garlatro.esims;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program as a user does and finds its parts by what the user sees. */
final class Gui {
    private Gui() {
    }

    static JFrame start() throws Exception {
        ESIMSFormular.main(new String[0]);
        // The frame may appear only after main returns, so the code polls for a showing
        // ESIMSFormular instead of looking once.
        return waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f instanceof ESIMSFormular)
                .map(JFrame.class::cast).findFirst());
    }

    static void closeAll() throws Exception {
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    /**
     * This must be called from outside the event thread. Checked exceptions are rethrown
     * unchanged, but an Error such as a failed assertion is not caught and surfaces wrapped in an
     * InvocationTargetException.
     */
    static <T> T onEdt(Callable<T> action) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static <T> T waitFor(Callable<Optional<T>> probe) throws Exception {
        // 100 tries, 50 ms apart, allow about five seconds before failing.
        for (int i = 0; i < 100; i++) {
            Optional<T> found = onEdt(probe);
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nicht erschienen");
    }

    static <T extends Component> Optional<T> find(Container root, Class<T> type, Predicate<T> test) {
        // The search goes depth-first in component order. The first match wins, and the children
        // of a matching container are not searched.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return Optional.of(type.cast(c));
            }
            if (c instanceof Container) {
                Optional<T> inner = find((Container) c, type, test);
                if (inner.isPresent()) {
                    return inner;
                }
            }
        }
        return Optional.empty();
    }

    /** The component placed right after the label with this text. */
    static <T extends Component> T field(Container root, String label, Class<T> type) throws Exception {
        JLabel l = find(root, JLabel.class, x -> label.equals(x.getText())).orElseThrow();
        Container parent = l.getParent();
        // The field is the next sibling of the label in the same parent. A wrong type throws
        // ClassCastException.
        return type.cast(parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(l) + 1));
    }

    static JButton button(Container root, String text) {
        return find(root, JButton.class, b -> text.equals(b.getText())).orElseThrow();
    }

    /** Presses the button as a user does and returns the message of the modal dialog it opens. */
    static String pressForDialog(JButton button) throws Exception {
        // This uses invokeLater rather than onEdt, because doClick blocks while its modal dialog
        // is open and invokeAndWait would not return.
        SwingUtilities.invokeLater(button::doClick);
        JDialog dialog = waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()).map(JDialog.class::cast).findFirst());
        return onEdt(() -> {
            JOptionPane pane = find(dialog, JOptionPane.class, p -> true).orElseThrow();
            // Disposing the dialog ends its modal loop, so the queued click can return.
            dialog.dispose();
            return String.valueOf(pane.getMessage());
        });
    }
}
