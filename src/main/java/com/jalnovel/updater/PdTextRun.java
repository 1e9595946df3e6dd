/*
 * Holds a progress dialog and a label text so the label can be set later, as downloadFile does
 * through SwingUtilities.invokeLater to change the dialog on the Swing event thread.
 */
package com.jalnovel.updater;

import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;

/**
 * This class is an implementation of the Runnable interface, used to update a progressdialog pd
 */

public class PdTextRun implements Runnable {

  private String text = null;
  private ProgressDialog pd = null;
  
  /**
   * Constructor
   * 
   * @param pd The progressdialog that will be updated
   * @param text The text that will be set in the PD
   */
  public PdTextRun(ProgressDialog pd, String text) {
    this.text = text;
    this.pd = pd;
  }

  /**
   * Run method of the runnable object
   */
  public void run() {
    pd.setLabel(text);
  }
}
