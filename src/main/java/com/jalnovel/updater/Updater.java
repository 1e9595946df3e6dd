/*
 * Applies a downloaded ZIP package over the installation and then relaunches BEM. main takes one
 * file name, resolved under ../download/, and applies it only when its extension is
 * AUConstants.EXT_ZIP; any other case shows an error dialog. applyZipCorrectiveContent backs up
 * each installed file named by an entry into ../backup/, overwrites it with the entry's bytes
 * while updating a progress bar, and then copies the version fields from
 * CorrectiveContent.properties into LambdaVersion.properties. clean removes ../backup/ and
 * ../download/ only after a successful apply. Whatever the outcome, main runs
 * AUConstants.BEMLauncher, waits five seconds and exits.
 */
package com.jalnovel.updater;

import com.jalnovel.updater.util.AUConstants;
import com.jalnovel.updater.util.AULogUtilities;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.util.locale.MessageCatalog;
import com.nortelnetworks.gui.widgets.dialog.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This is the application launcher. It backs up and then expands the ZIP corrective content over the files of this
 * installation directory. Then restarts BEM.
 */
public class Updater { 

  /**
   * Set at the start of main and read by clean, which takes no parameters, so clean depends on
   * main having run first.
   */
  private static MessageCatalog mc;
  
  /**
   * Main.
   * 
   * @param args Input arguments.
   */
  public static void main(String[] args) {
    AULogUtilities.info(Updater.class.getName(), "Updater was started"); //$NON-NLS-1$
    File patch = null;

    mc = MessageCatalog.getCurrent();

    // Any argument count other than exactly one leaves patch null and goes to the no-package
    // branch.
    if (args != null && args.length == 1) {
      patch = new File("../download/" + args[0]); //$NON-NLS-1$
    }

    if (patch != null) {
      // ====================================================================================
      // Checking extension / File name.
      // ====================================================================================
      boolean success = false;

      // Only the extension is checked here; a file with the ZIP extension that is not a readable
      // archive fails later in ZipFile and is reported by applyZipCorrectiveContent.
      String extension = AUUtilities.getExtension(patch);
      if (AUConstants.EXT_ZIP.equals(extension)) { //$NON-NLS-1$
        AULogUtilities.info(Updater.class.getName(), "Checking update extension");
        success = applyZipCorrectiveContent(patch, mc);
      } else {

        JFrame owner = new JFrame();
        owner.setIconImage(AUUtilities.createImage("com/nortelnetworks/eem/service/client/impl/app.gif", mc));
        MessageDialog.showMessage(mc.resolve("AU_infoMessages_zipCC"), owner, mc.resolve("GUI_msgDlg_error"), true, 0, // $NON-NLS-1$
                true, false); //$NON-NLS-1$

        owner.dispose();
        AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_zipCC"));
      }
      // After a failed apply, clean is skipped, so the copies in ../backup/ and the package in
      // ../download/ are kept.
      if (success) {
        clean();
      }

    } else {

      AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_noCC"));

      JFrame owner = new JFrame();
      owner.setIconImage(AUUtilities.createImage("com/nortelnetworks/eem/service/client/impl/app.gif", mc));
      MessageDialog.showMessage(mc.resolve("AU_infoMessages_noCC"), owner, mc.resolve("GUI_msgDlg_error"), true, 0, //$NON-NLS-1$
              true, false);

      owner.dispose();
    }

    // ====================================================================================
    // Now Re-starting the Bem
    // ====================================================================================
    try {
      AULogUtilities.info(Updater.class.getName(), "Start BEM");
      // The relaunch runs after every branch above, including a rejected or failed update.
      Runtime.getRuntime().exec(AUConstants.BEMLauncher); //$NON-NLS-1$
      AULogUtilities.info(Updater.class.getName(), "BEM was started");
    } catch (Exception ex) {
      ex.printStackTrace();

      AULogUtilities.error(Updater.class.getName(), "Could not start BEM", ex);

      JFrame owner = new JFrame();
      owner.setIconImage(AUUtilities.createImage("com/nortelnetworks/eem/service/client/impl/app.gif", mc));
      MessageDialog.showMessage(mc.resolve("AU_errorMessages_lax"), owner, mc.resolve("GUI_msgDlg_error"), true, 0, // $NON-NLS-1$
              true, false); //$NON-NLS-1$
      owner.dispose();
    }

    // time wait to allow BEM to restart then exit!!
    try {
      // wait 5 seconds before kill
      Thread.sleep(5000);
    } catch (Exception ignored) {
      // Should never occur.
    }
    Runnable exit = new Runnable() {
      public void run() {
        System.exit(0);
      }
    };
    // System.exit is queued on the Swing event thread after the five-second wait, so events
    // already queued there run before the process ends.
    SwingUtilities.invokeLater(exit);
    // Done.
  }

  /**
   * This method backs up each file of the installation directory that is in the ZIP file, then
   * expands the ZIP file over the installation directory.
   * 
   * @param correctiveContent A file representing A Zip file containing the correction files.
   * @param mc The messageCatalog.
   * @return A boolean representing whether the correction was applied or not.
   */
  private static boolean applyZipCorrectiveContent(File correctiveContent, MessageCatalog mc) {

    ProgressDialog pd = null;

    try {

      pd = new ProgressDialog(mc.resolve("AU_userMessages_applyCC"), true, true, false, false);
      AUUtilities.setProgressDialogIcon(pd, "com/nortelnetworks/eem/service/client/impl/app.gif", mc);
      // ZipFile throws IOException for a missing or unreadable archive, and the catch at the end
      // turns that into an error dialog and a false result.
      ZipFile zipFile = new ZipFile(correctiveContent);

      // Progress is measured against this total of uncompressed entry sizes, not against the size
      // of the archive on disk.
      long uncompressedSize = AUUtilities.getUncompressedSize(zipFile);

      byte[] data = new byte[AUConstants.BUFFER];

      FileOutputStream tempFos = null;

      int count = 0;
      long unzippedSize = 0;

      pd.create(100, -1, false);
      pd.setLabel(mc.resolve("AU_userMessages_extractingCC"));

      File tempFile = null;
      File backupDir = null;

      String tempEntryName = null;

      Enumeration entries = zipFile.entries();

      ZipEntry tempEntry = null;
      InputStream tempInEntry = null;

      while (entries.hasMoreElements()) {

        tempEntry = (ZipEntry) entries.nextElement();
        tempEntryName = tempEntry.getName();

        // Both roots are checked because each entry is written under ../ and its backup under
        // ../backup/. An entry that escapes either one throws IOException and stops the whole
        // apply, and entries processed before it stay as written.
        checkEntryPath("../", tempEntryName);
        checkEntryPath("../backup/", tempEntryName);

        tempFile = new File("../" + tempEntryName);

        // The backup directory is set up once, on the first entry, so an archive with no entries
        // creates no backup directory.
        if (backupDir == null) {
          backupDir = new File("../backup/");

          if (backupDir.exists()) {
            backupDir.delete();
          }
          backupDir.mkdirs();
        }

        // Directory entries are created in both trees, but they are never backed up and never
        // counted toward progress.
        if (tempEntry.isDirectory()) {
          if (!tempFile.exists()) {
            tempFile.mkdirs();
            AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_dirCC", tempEntryName));
          }
          new File("../backup/" + tempEntry.getName()).mkdirs();
          continue;
        }

        // The backup is taken before the entry is opened for writing, because new FileOutputStream
        // truncates the installed file at once.
        AUUtilities.copyFile("../" + tempEntryName, "../backup/" + tempEntryName, mc);

        AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_backupBemFile", tempEntryName));
        tempInEntry = zipFile.getInputStream(tempEntry);

        tempFos = new FileOutputStream(tempFile);
        while ((count = tempInEntry.read(data)) != -1) {
          tempFos.write(data, 0, count);
          unzippedSize += count;
          // The percentage is the share of uncompressed bytes written so far: 250,000 of 1,000,000
          // gives 25.
          pd.setProgressBarValue((int) (((double) unzippedSize / uncompressedSize) * 100d));
        }
        tempFos.close();
        tempInEntry.close();

        AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_itemCCApplied", tempEntryName));
      }

      zipFile.close();

      AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_bemCCApplied"));

      pd.setLabel(mc.resolve("AU_userMessages_done"));
      // wait before ending
      try {
        Thread.sleep(1000);
      } catch (Exception ignored) {
        // Should never occur.
      }
      AUUtilities.destroyProgressDialog(pd);

      // We now update the LambdaVersion.Properties file with the newly applied
      // CorrectiveContent.properties
      try {
        // A failure here is only logged, and the method still returns true, so clean still runs
        // and the extracted files stay in place.
        Properties propertiesUpdate = AUUtilities.loadPropFromFile("../download/CorrectiveContent.properties");
        Properties propertiesBem = AUUtilities.loadPropFromFile("./LambdaVersion.properties");
        propertiesBem.setProperty("majorVersion", propertiesUpdate.getProperty("majorVersion"));
        propertiesBem.setProperty("minorVersion", propertiesUpdate.getProperty("minorVersion"));
        propertiesBem.setProperty("maintenanceVersion", propertiesUpdate.getProperty("maintenanceVersion"));
        AUUtilities.storePropToFile(propertiesBem, "./LambdaVersion.properties", mc);
      } catch (Exception e) {
        AULogUtilities.error(Updater.class.getName(), mc.resolve("AU_errorMessages_modifyVersion"), e);
      }
      return true;

    } catch (IOException e) {

      // Only IOException is handled, and that includes the exception thrown by checkEntryPath, so
      // a rejected entry is reported like a read or write failure.
      AULogUtilities.error(Updater.class.getName(), mc.resolve("AU_errorMessages_applyCC"), e);

      MessageDialog.showMessage(mc.resolve("AU_errorMessages_applyCC"), pd, mc.resolve("GUI_msgDlg_error"), true, 0, // $NON-NLS-1$
              true, false); //$NON-NLS-1$
      AUUtilities.destroyProgressDialog(pd);
      return false;
    }
  }

  /**
   * Ensures that a ZIP entry name resolves to a location inside the given directory.
   * 
   * @param baseDir The directory the entry is extracted into.
   * @param entryName The name of the ZIP entry.
   * @throws IOException If the entry resolves to a location outside of the directory.
   */
  private static void checkEntryPath(String baseDir, String entryName) throws IOException {
    // Canonical paths resolve .. segments and symbolic links, so an entry such as lib/../../x.jar
    // is judged by where it really lands.
    String basePath = new File(baseDir).getCanonicalPath();
    String targetPath = new File(baseDir + entryName).getCanonicalPath();
    // The separator is added so that a sibling sharing the text of the base path does not match:
    // with base /opt/app the prefix is /opt/app/, and /opt/app2/x is rejected.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
      throw new IOException("ZIP entry is outside of the target directory: " + entryName);
    }
  }

  /**
   * This method is used to clean up the backup and download directories.
   */
  private static void clean() {
    // Removes ../backup/ first and then ../download/, both through the catalog held in mc.
    File f = new File("../backup/");

    // Cleaning up the Backup directory.
    AUUtilities.deleteFromPath(f, mc);

    f = new File("../download/");

    // Cleaning up the Download directory.
    AUUtilities.deleteFromPath(f, mc);
  }
}
