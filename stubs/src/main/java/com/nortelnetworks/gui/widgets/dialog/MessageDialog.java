package com.nortelnetworks.gui.widgets.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host GUI framework's message dialog: a message of one or more lines, an OK
 * button (the default one) and, when asked for, a Cancel button (Alt+C).
 */
public class MessageDialog extends JDialog {

  private boolean canceled = false;

  /**
   * Constructor.
   * 
   * @param owner The owner window, or null.
   * @param title The title.
   * @param modal Whether the dialog blocks until answered.
   */
  private MessageDialog(Window owner, String title, boolean modal) {
    super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
  }

  /**
   * Shows a message.
   * 
   * @param message The message.
   * @param owner The component the dialog belongs to, or null.
   * @param title The title.
   * @param modal Whether the call returns only once the dialog is answered.
   * @param messageId The identifier of the message; unused.
   * @param flag Unused.
   * @param withCancel Whether a Cancel button is shown.
   * @return The dialog.
   */
  public static MessageDialog showMessage(String message, Component owner, String title, boolean modal,
          int messageId, boolean flag, boolean withCancel) {
    Window window = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
    final MessageDialog dialog = new MessageDialog(window, title, modal);
    JTextArea text = new JTextArea(message);
    text.setEditable(false);
    text.setFocusable(false);
    text.setOpaque(false);
    text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> dialog.dispose());
    buttons.add(ok);
    if (withCancel) {
      JButton cancel = new JButton("Cancel");
      cancel.setMnemonic(KeyEvent.VK_C);
      cancel.addActionListener(e -> {
        dialog.canceled = true;
        dialog.dispose();
      });
      buttons.add(cancel);
    }
    dialog.getRootPane().setDefaultButton(ok);
    dialog.add(text, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(window);
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * Tells whether Cancel was chosen.
   * 
   * @return true when the user chose Cancel.
   */
  public boolean isDialogCanceled() {
    return canceled;
  }
}
