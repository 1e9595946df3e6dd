package com.nortelnetworks.eem.gui.viewengine.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Stand-in for the host GUI framework's progress dialog: a non-modal dialog, owned by a hidden
 * frame of its own, with a label and a progress bar.
 */
public class ProgressDialog extends JDialog {

  private final JLabel label = new JLabel(" ");

  private final JProgressBar bar = new JProgressBar();

  private volatile boolean cancelled = false;

  /**
   * Constructor. The flags are the host's display options; this stand-in does not use them.
   * 
   * @param title The title of the dialog.
   * @param flag1 Unused.
   * @param flag2 Unused.
   * @param flag3 Unused.
   * @param flag4 Unused.
   */
  public ProgressDialog(String title, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
    super(new Frame(), title, false);
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(label, BorderLayout.NORTH);
    panel.add(bar, BorderLayout.CENTER);
    setContentPane(panel);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelled = true;
      }
    });
  }

  /**
   * Constructor without a title. The flags are unused.
   * 
   * @param flag1 Unused.
   * @param flag2 Unused.
   */
  public ProgressDialog(boolean flag1, boolean flag2) {
    this(null, flag1, flag2, false, false);
  }

  /**
   * Shows the dialog.
   * 
   * @param max The maximum of the progress bar, or -1 for an indeterminate one.
   * @param initial Unused.
   * @param flag Unused.
   */
  public void create(int max, int initial, boolean flag) {
    bar.setIndeterminate(max == -1);
    bar.setMaximum(Math.max(max, 0));
    setSize(420, 110);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /**
   * Shows the dialog.
   * 
   * @param max The maximum of the progress bar, or -1 for an indeterminate one.
   */
  public void create(int max) {
    create(max, -1, false);
  }

  /**
   * Sets the text of the label.
   * 
   * @param text The text.
   */
  public void setLabel(String text) {
    label.setText(text);
  }

  /**
   * Sets the value of the progress bar.
   * 
   * @param value The value.
   */
  public void setProgressBarValue(int value) {
    bar.setValue(value);
  }

  /**
   * Tells whether the user closed the dialog.
   * 
   * @return true once the user closed it.
   */
  public boolean isProgressCancelled() {
    return cancelled;
  }

  /**
   * Marks the progress as complete.
   */
  public void complete() {
    bar.setIndeterminate(false);
    bar.setValue(bar.getMaximum());
  }

  /**
   * Returns the hidden frame that owns this dialog, to be disposed with it.
   * 
   * @return The owner frame.
   */
  public Window getOwnerToDisposeOnClose() {
    return getOwner();
  }
}
