package com.jalnovel.updater.util;

import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.service.client.impl.FrameContext;
import com.nortelnetworks.eem.util.locale.MessageCatalog;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 *
 * AUUtilities contains a set of static methods used by different classes.
 *
 */
public class AUUtilities {

   /**
    * Copies a file.
    *
    * @param fileSource Source of the file
    * @param fileDestination Where the file must be copied
    * @param mc Error messages catalog
    */
   public static void copyFile(String fileSource, String fileDestination, MessageCatalog mc) {
      // Every failure is logged, not thrown, so callers cannot tell whether the copy happened.
      try {
         File f = new File(fileSource);
         // A missing source or a directory only logs "not found" and leaves the destination
         // untouched.
         if (f.exists() && f.isFile()) {
            // This creates the destination or truncates an existing one; its parent directory must
            // already exist. Both streams are closed, even when a read or write fails.
            try (FileInputStream fis = new FileInputStream(f);
                 FileOutputStream fos = new FileOutputStream(fileDestination)) {
               byte[] buffer = new byte[AUConstants.BUFFER];
               int count = 0;
               // Only count bytes are written, because the last read may fill just part of the
               // buffer.
               while ((count = fis.read(buffer)) != -1) {
                  fos.write(buffer, 0, count);
               }
            }
            AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_fileCopied", fileSource, fileDestination));
         } else {
            AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_fileNotFound", fileSource));
         }
      } catch (Exception ex) {
       AULogUtilities.error(AUUtilities.class.getName(), mc.resolve("AU_errorMessages_cannotCopy"), ex);
      }
   }


	/**
   * Returns the uncompressed size of the zip file, i.e. the total space necessary to unzip
	 * the archive.
	 *
	 * @param 	zipFile		ZipFile to check.
	 * @return				Unzipped size.
	 */
	public static long getUncompressedSize(ZipFile zipFile) {
		// This sums each entry's declared uncompressed size, so entries of 100 and 250 bytes give
		// 350. A long total is not limited to 2 GB.
		Enumeration entries 		= zipFile.entries();
		ZipEntry tempEntry 		= null;
		long size					= 0L;
		while (entries.hasMoreElements()) {
			tempEntry	= (ZipEntry)entries.nextElement();
         size			+= tempEntry.getSize();
		}
		return size;
	}


	/**
    * Deletes the content of a directory. The deletion is recursive so it can
    * be used with a complex directory tree.
    *
    * @param f Start point to delete
    * @param mc Error messages catalog
    */
   public static void deleteFromPath(File f, MessageCatalog mc) {
      // A path that does not exist is ignored, with nothing logged.
      if (f.exists()) {
			boolean	result = false;
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				// Children go first, because File.delete fails on a directory that still has
				// contents.
				// A directory that cannot be listed gives null; its contents are left.
				for(int i = 0; files != null && i < files.length; i++){
					deleteFromPath(files[i], mc);
				}
				result = f.delete();
				// The result is only logged, so one failed delete does not stop the rest of the
				// walk.
				AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_deletedFileDir", Boolean.toString(result), f.getAbsolutePath()));
			} else if (f.isFile()) {
				result = f.delete();
				AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_deletedFileDir", Boolean.toString(result), f.getAbsolutePath()));
			}
		}
	}


	/**
	 * Searches files with specified extension on local.
	 *
	 * @param searchPath		Directory from where to start searching.
	 * @param extension			The searched extension.
	 * @return						The first file with the specified extension, or null.
	 */
	public static File searchFileOnLocal(String searchPath, String extension) {
		File f							= new File(searchPath);
		File tempFile					= null;
		File file						= null;
		File[] list						= null;
      boolean found                 = false;
		if ((list=f.listFiles())!=null) {
         // The loop stops at the first match.
         for (int i=0; i<list.length && !found; i++) {
				tempFile		= list[i];
				String tempExtension = getExtension(tempFile);
				// getExtension lowercases, so the extension passed in must be lowercase, such as
				// "lax".
				if (tempExtension != null && tempExtension.equals(extension)) {
               found          = true;
					file				= tempFile;
				}
			}
		}
		return file;
	}

	/**
	 * Returns the extension of a file.
	 *
	 * @param f		File to check.
	 * @return		String representing the extension of the file.
	 */
	public static String getExtension(File f) {
		if (f.isFile() && f.exists()) {
			String ext = null;
			String name = f.getName();
			int dotIndex = name.lastIndexOf('.');
			// dotIndex > 0 skips names like ".profile", and the upper bound skips a trailing dot.
			// "Setup.LAX" gives "lax", while "a." and "readme" give null.
			if (dotIndex > 0 && dotIndex < name.length() - 1) {
				ext = name.substring(dotIndex + 1).toLowerCase();
			}
			return ext;
		}
		// Directories and missing paths give "", while a file with no extension gives null.
		return "";
	}


   /**
	 * Sets the Icon to the ProgressDialog.
	 *
	 * @param dialog			ProgressDialog to work with.
	 * @param iconSourcePath 	String representing the icon.
    * @param mc Error messages catalog
	 */
	public static void setProgressDialogIcon(JDialog dialog, String iconSourcePath, MessageCatalog mc) {
		// The dialog's owner must be a Frame, or this cast throws ClassCastException.
		Frame parent = (Frame)dialog.getOwner();
		parent.setIconImage(createImage(iconSourcePath, mc));
	}


   /**
    * Helper method to obtain the Image of the icon from resource.
    *
    * @param iconSourcePath 	String representing the icon path.
    * @param mc Error messages catalog
    *
    * @return Image The Image of the icon.
    */
	public static Image createImage(String iconSourcePath, MessageCatalog mc) {
		Image image = null;
		try {
			// The path is resolved from the classpath root, without a leading slash.
			InputStream is = AUUtilities.class.getClassLoader().getResourceAsStream(iconSourcePath);
			image = FrameContext.getImage(is);
			is.close();
		} catch (Exception ex) {
			// A missing resource or an unreadable image is logged, and the method returns null.
			AULogUtilities.error(mc.resolve("AU_errorMessages_putIcon"), ex);
      }
		return image;
	}


	/**
	 * Runs again the updater with the new patches and shuts down BEM.
	 *
	 * @param updateFileName Name of the downloaded file
	 */
	public static void startUpdater(final String updateFileName) {
		AULogUtilities.info(AUUtilities.class.getName(), "Starting the Updater");
		// This thread is not started here; it runs only as a shutdown hook when the JVM exits.
		Thread autoupdateThread =
			new Thread() {
				public void run() {
					try {
						//Restart autoupdate with the current look and feel
						String currentLAF = UIManager.getLookAndFeel().getClass().getName();
						// The new process inherits the current look and feel. File.pathSeparator joins the
						// classpath entries, and relative paths assume the working directory these launcher files
						// use. Each argument is passed whole, so a file name may hold spaces. exec does not wait
						// for the child process.
						Runtime.getRuntime().exec(new String[] {AUConstants.LAX_JVM_VALUE,
														"-Dswing.defaultlaf=" + currentLAF,
														"-cp",
														"../updater/autoupdate.jar" + File.pathSeparator +
														"../server/default/lib/eem.jar" + File.pathSeparator +
														"../server/default/lib/client.jar" + File.pathSeparator +
														"../lib/loglib.jar" + File.pathSeparator +
														"../lib/j2ee.jar" + File.pathSeparator +
														"../lib/log4j-minimal.jar" + File.pathSeparator +
														"../lib/oro.jar" + File.pathSeparator +
                                          "../server/default/conf",
														"com.jalnovel.updater.Updater", updateFileName});
						AULogUtilities.info(AUUtilities.class.getName(), "The Updater was started");
					} catch (Exception ex) {
						AULogUtilities.error(AUUtilities.class.getName(), "The Updater could not be started", ex);
					}
				}
		};
		// fire up updater when BEM terminates
		Runtime.getRuntime().addShutdownHook(autoupdateThread);
		//Shutdown BEM
		FrameContext bem = FrameContext.getCurrent();
		// The hook is registered before either path begins shutdown, so it runs whether the frame
		// context shuts down or System.exit is called.
		if (bem != null) {
			AULogUtilities.info(AUUtilities.class.getName(), "Shutting down BEM");
			bem.shutdown();
		}
		else {
			System.exit(0);
		}
	}


   /**
    * Loads a properties file.
    *
    * @param filePath String representing the full path name.
    * @return Properties The Properties to return.
    *
    *
    * @throws FileNotFoundException
    * @throws IOException
    */
	public static Properties loadPropFromFile(String filePath) throws FileNotFoundException, IOException {
		 Properties properties 	= new Properties();
		 // A missing file throws FileNotFoundException. Properties.load reads the stream as
		 // ISO-8859-1.
		 try (FileInputStream fis	= new FileInputStream(filePath)) {
			 properties.load(fis);
		 }
		 return properties;
	}


   /**
    * Stores a properties to a file.
    *
    * @param prop Properties to be stored.
    * @param filePath     String representing the file path.
    * @param mc Error messages catalog
    *
    * @throws FileNotFoundException
    * @throws IOException
    */
	public static void storePropToFile(Properties prop, String filePath, MessageCatalog mc) throws FileNotFoundException, IOException {
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			// A null comment means only the timestamp line is written above the entries.
			prop.store(out, null);
		}
		AULogUtilities.info(AUUtilities.class.getName(), mc.resolve("AU_infoMessages_propModified", filePath));
   }

   /**
    * Takes care of disposing the progress dialog.
    *
    * @param pd 	ProgressDialog to dispose.
    */
   public static void destroyProgressDialog(ProgressDialog pd) {
      // A null dialog is ignored.
      if (pd != null) {
         pd.complete();
         // The owner is fetched before the dialog is disposed, and it is disposed after the
         // dialog.
         Window ownerToDispose = pd.getOwnerToDisposeOnClose();
         pd.dispose();
		   if (ownerToDispose != null) {
         ownerToDispose.dispose();
         }
		}
	}
}
