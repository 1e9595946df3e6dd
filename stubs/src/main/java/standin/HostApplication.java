package standin;

import com.jalnovel.updater.DownloadUpdate;
import com.jalnovel.updater.logging.AuException;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;

import java.util.Properties;

/**
 * Stand-in for the host application's part in an update, and no more: it asks the device for an
 * update through DownloadUpdate.retrieveFromDevice, then ends.
 */
public class HostApplication {

  /**
   * Checks the device for an update.
   * 
   * @param args The device's address (host:port), the user name and the password.
   */
  public static void main(String[] args) {
    Properties accessParams = new Properties();
    accessParams.setProperty("DEVICE_ACCESS_IP_ADDRESS", args[0]);
    accessParams.setProperty("DEVICE_ACCESS_USER", args[1]);
    accessParams.setProperty("DEVICE_ACCESS_PASSWORD", args[2]);
    ProgressDialog pd = new ProgressDialog("Update", false, false, false, false);
    pd.create(-1);
    try {
      DownloadUpdate.retrieveFromDevice(accessParams, pd);
      System.out.println("No update was applied.");
    } catch (AuException ex) {
      System.out.println("Update stopped: " + ex.getMessage() + " (reason " + ex.getReason() + ")");
    }
    AUUtilities.destroyProgressDialog(pd);
    System.exit(0);
  }
}
