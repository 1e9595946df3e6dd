/*
 * Fetches a corrective-content package from a device over HTTPS and hands it to the updater.
 * retrieveFromDevice clears ../download/ and ../backup/ and downloads
 * CorrectiveContent.properties. It then compares that file's version fields with the local
 * LambdaVersion.properties through checkVersion. Only when the update is newer does it download a
 * description, show it for confirmation, download the package and start the updater. downloadFile
 * writes every file into ../download/ under its own name, so each later step reads its input back
 * from that directory.
 */
package com.jalnovel.updater;

import com.jalnovel.updater.logging.AuException;
import com.jalnovel.updater.util.AUConstants;
import com.jalnovel.updater.util.AULogUtilities;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.service.filetransfer.mbean.HttpsConnection;
import com.nortelnetworks.eem.util.locale.MessageCatalog;
import com.nortelnetworks.gui.widgets.dialog.MessageDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Contains the logic for the download of a correction.
 */
public class DownloadUpdate {

  /**
   * This method downloads an update from a device and handles a large amount of the logic.
   * 
   * @param accessParams A Properties object that contains all the necessary information in order to
   *        access a device (an IP address, a username and a password).
   * @param pd The progress dialog used in this method.
   * @throws AuException If errors occur during the update from device process.
   */
  public static void retrieveFromDevice(Properties accessParams, ProgressDialog pd)
          throws AuException {

    String address = null;
    String uid = null;
    String password = null;
    String updateName = null;
    String updateExtension = null;

    Properties propertiesUpdate = null;
    Properties propertiesBem = null;

    MessageCatalog mc = MessageCatalog.getCurrent();

    // ../download/ is cleared and then recreated with mkdirs, because downloadFile writes there
    // through FileOutputStream, which fails when the parent directory does not exist.
    File f = new File("../download/");
    AUUtilities.deleteFromPath(f, mc);

    f.mkdirs();

    // ../backup/ is only cleared here; Updater recreates it when it applies a package.
    f = new File("../backup/");
    AUUtilities.deleteFromPath(f, mc);

    // new String(...) throws NullPointerException when a key is missing, so access properties
    // without the address, user or password fail here rather than as an AuException.
    address = new String(accessParams.getProperty("DEVICE_ACCESS_IP_ADDRESS")); //NOPMD
    uid = new String(accessParams.getProperty("DEVICE_ACCESS_USER")); //NOPMD
    password = new String(accessParams.getProperty("DEVICE_ACCESS_PASSWORD")); //NOPMD

    pd.setLabel(mc.resolve("AU_userMessages_checkUpdates"));

    // A failure to fetch the properties file is treated as no update being available: it is logged
    // at info level and the method returns normally instead of throwing.
    try {
      downloadFile(address, "/apps/private/CorrectiveContent/",
              "CorrectiveContent.properties", null, uid, password);
    } catch (Exception ex) {

      AULogUtilities.info(DownloadUpdate.class.getName(), mc //$NON-NLS-1$
              .resolve("AU_infoMessages_propFileNotFound")); //$NON-NLS-1$
      return;
    }

    try {
      propertiesUpdate = AUUtilities.loadPropFromFile("../download/CorrectiveContent.properties");
    } catch (Exception ex) {

      throw new AuException(mc.resolve("AU_errorMessages_readCCProp"), ex); //$NON-NLS-1$
    }

    try {
      propertiesBem = AUUtilities.loadPropFromFile("./LambdaVersion.properties");
    } catch (Exception ex) {
      throw new AuException(mc.resolve("AU_errorMessages_readBEMProp"), ex); //$NON-NLS-1$
    }
    // checkVersion returns true only for a strictly newer update; otherwise nothing more is
    // downloaded, and the properties file fetched above is removed with the rest of ../download/.
    if (checkVersion(propertiesBem, propertiesUpdate)) {
      updateName = propertiesUpdate.getProperty("Corrective_Content_Name");

      updateExtension = propertiesUpdate.getProperty("Corrective_Content_Extension");

      pd.setLabel(mc.resolve("AU_userMessages_downloadDesc"));
      try {
        downloadFile(address, "/apps/private/CorrectiveContent/", updateName + ".txt", null, uid, password);
      } catch (Exception ex) {

        throw new AuException(mc.resolve("AU_errorMessages_downloadDescFail"), ex);
      }

      StringBuffer sb = new StringBuffer();
      try (FileReader fr = new FileReader("../download/" + updateName + ".txt")) {
        char[] buffer = new char[AUConstants.BUFFER];
        int count = 0;
        // Only the count characters of each read are appended, so a short final chunk adds no
        // stale characters left in the buffer from an earlier read.
        while ((count = fr.read(buffer)) != -1) {
          sb.append(buffer, 0, count);
        }
      } catch (Exception ex) {
        throw new AuException(mc.resolve("AU_errorMessages_readDescFail"), ex);
      }

      String updateDescription = sb.toString();
      MessageDialog updateDialog = MessageDialog.showMessage(updateDescription, pd, mc
              .resolve("GUI_msgDlg_notice"), true, AUConstants.UPDATE_DESCRIPTION_MESSAGE, true, //$NON-NLS-1$
              true);

      // A user cancel ends the method before the package itself is downloaded, and is reported
      // through AUConstants.CANCEL_REASON rather than a message key.
      if (updateDialog.isDialogCanceled()) {
        throw new AuException(new Exception(), AUConstants.CANCEL_REASON);
      }

      pd.setLabel(mc.resolve("AU_userMessages_downloadCC")); //$NON-NLS-1$
      try {
        downloadFile(address, "/apps/private/CorrectiveContent/", updateName + updateExtension, null, uid, password); //$NON-NLS-1$
      } catch (Exception ex) {
        throw new AuException(mc.resolve("AU_errorMessages_downloadCCFail"), ex); //$NON-NLS-1$
      }
      pd.setLabel(mc.resolve("AU_userMessages_downloadCCDone")); //$NON-NLS-1$
      // The package now sits at ../download/ plus updateName plus updateExtension, which is the
      // directory where Updater.main resolves its single argument.
      AUUtilities.startUpdater(updateName + updateExtension); //$NON-NLS-1$
    } else {
      // Cleaning up the Download directory.
      f = new File("../download/");
      AUUtilities.deleteFromPath(f, mc);
    }
  }

  /**
   * This method downloads a file on a device.
   * 
   * @param ipAddress The IP address of the destination device.
   * @param directory Not used; the file is always retrieved from the corrective content directory.
   * @param fileName The filename of the file to download.
   * @param message A message to display in a progress dialog.
   * @param uid The username used to gain access to the device.
   * @param password The password used to gain access to the device.
   */
  private static void downloadFile(String ipAddress, String directory, String fileName,
          String message, String uid, String password) throws Exception {

    int totalBytesRead = 0;
    int bytesToDownload = 0;
    InputStream inStream = null;
    OutputStream outStream = null;

    try {

      HttpsConnection httpsConnection = null;

      // Creation du chemin relatif pour telecharger le fichier.
      String downloadRelPath = "../download/" + fileName; //$NON-NLS-1$

      // Data goes to a .temp file and gets the final name only after the loop ends, so an
      // exception during the transfer leaves nothing under the final name for later steps to read.
      String downloadRelPathTemp = downloadRelPath + ".temp"; //$NON-NLS-1$

      MessageCatalog mc = MessageCatalog.getCurrent();

      httpsConnection = new HttpsConnection(ipAddress, "/apps/private/CorrectiveContent/" //$NON-NLS-1$
              + fileName, uid, password);

      httpsConnection.connect();

      inStream = httpsConnection.getInputStream();
      outStream = new FileOutputStream(downloadRelPathTemp);

      bytesToDownload = httpsConnection.getContentLength();

      BufferedInputStream bis = new BufferedInputStream(inStream);
      byte[] buf = new byte[AUConstants.BUFFER];

      // The first chunk is read before the loop, and each pass writes the current chunk and then
      // reads the next, so the loop stops as soon as read returns -1.
      int bytesRead = bis.read(buf, 0, buf.length);

      totalBytesRead = 0;

      // Every call in this class passes a null message, so no dialog is created here and the
      // cancel test in the loop condition always lets the loop continue.
      ProgressDialog pd = null;
      if (message != null) {
        pd = new ProgressDialog(false, false);
        // Create an indeterminate progressdialog.
        pd.create(-1);

        pd.setLabel(message + " - ");
      }

      while (bytesRead >= 0 && (pd == null || !pd.isProgressCancelled())) {
        totalBytesRead += bytesRead;
        outStream.write(buf, 0, bytesRead);
        bytesRead = bis.read(buf, 0, buf.length);
        if (pd != null) {
          // The label is set through PdTextRun on the Swing event thread. Sizes are in units of
          // 1000 bytes with a floor of 1, so 512 of 2,500,000 bytes shows as 1KB of 2500KB.
          SwingUtilities.invokeLater(new PdTextRun(pd, message
                  + Math.max(totalBytesRead / 1000, 1) + "KB of "
                  + Math.max(bytesToDownload / 1000, 1) + "KB"));
        }
      }
      outStream.flush();
      outStream.close();

      try {
        // Holds for one second before the dialog is destroyed, so its last label stays visible.
        Thread.sleep(1000);
      } catch (Exception ignored) {
        // Should never occur.
      }
      AUUtilities.destroyProgressDialog(pd);

      (new File(downloadRelPathTemp)).renameTo(new File(downloadRelPath));

      AULogUtilities.info(DownloadUpdate.class.getName(), mc //$NON-NLS-1$
              .resolve("AU_infoMessages_downloadSuccess", downloadRelPath)); //$NON-NLS-1$

      // Done.
    } finally {
      // Runs on every exit path, including after the normal close above, so streams opened before
      // a failure are still released.
      if (outStream != null) {
        outStream.flush();
        outStream.close();
      }
      if (inStream != null) {
        inStream.close();
      }
    }
  }

  /**
   * This method is used to validate wheter the correction to be downloaded can be used on the
   * current BEM version.
   * 
   * @param bemProperties A Properties file containing the version of the BEM.
   * @param updateProperties A Properties file containing the version of the update and the latest
   *        BEM in wich the update can be applied.
   * @return A boolean reflecting whether the BEM version is validated.
   */
  private static boolean checkVersion(Properties bemProperties, Properties updateProperties)
          throws AuException {

    MessageCatalog mc = MessageCatalog.getCurrent();
    try {
      // Each version field must be present and parse as an integer after trim. A missing key gives
      // NullPointerException and bad text gives NumberFormatException, and both are wrapped in the
      // AuException below.
      int updateMinorVersion = Integer.parseInt(updateProperties.getProperty("minorVersion").trim());
      int updateMajorVersion = Integer.parseInt(updateProperties.getProperty("majorVersion").trim());
      int updateMaintVersion = Integer.parseInt(updateProperties.getProperty("maintenanceVersion").trim());

      int bemMinorVersion = Integer.parseInt(bemProperties.getProperty("minorVersion").trim());
      int bemMajorVersion = Integer.parseInt(bemProperties.getProperty("majorVersion").trim());
      int bemMaintVersion = Integer.parseInt(bemProperties.getProperty("maintenanceVersion").trim());

      // Compares major, then minor, then maintenance, returning true only when the update is
      // strictly newer. Local 2.3.1 against update 2.3.4 gives true at the maintenance step. Local
      // 2.4.0 against 2.3.9 gives false, and equal versions also give false.
      if (bemMajorVersion < updateMajorVersion) {
        return true;
      } else if (bemMajorVersion == updateMajorVersion
              && bemMinorVersion < updateMinorVersion) {
        return true;
      } else if (bemMajorVersion == updateMajorVersion
              && bemMinorVersion == updateMinorVersion
              && bemMaintVersion < updateMaintVersion) {
        return true;
      }

      return false;

    } catch (Exception ex) {
      throw new AuException(mc.resolve("AU_errorMessages_verifyVersion"), ex);
    }
  }

}
