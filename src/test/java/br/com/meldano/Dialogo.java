package br.com.meldano;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the next Swing input dialog from a thread of its own, as a user who types the text and
 * presses OK.
 */
class Dialogo {

    static void responder(String text) {
        Thread t = new Thread(() -> {
            try {
                boolean respondido = false;
                for (int i = 0; i < 300; i++) {
                    boolean aberto = false;
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            aberto = true;
                            respondido = true;
                            JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                            SwingUtilities.invokeLater(() -> {
                                pane.setInputValue(text);
                                pane.setValue(JOptionPane.OK_OPTION);
                            });
                        }
                    }
                    // the dialog clears an answer given before it was shown, so answer until it closes
                    if (respondido && !aberto) {
                        return;
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

}
