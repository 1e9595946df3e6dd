package com.jalnovel.updater.util;

import java.io.File;
import java.util.Properties;

/**
 *
 * Definition of useful constants
 */
public class AUConstants {

	// --- General ---

   /** Size of the buffer used to read/write files */
	public static final int BUFFER              		= 10240;

	/** The BEMLauncher path and arguments, used for starting the Updater */
	public static String BEMLauncher						= null;


   // --- Files ---

	/** Default location for download from ViewServer */
	public static final String DOWNLOAD_LOCATION = "../download/";

	/** Default location for downloaded file during the apply patch process */
	public static final String APPLYPATCH_LOCATION = "../";

	/** Default location for backup file during the apply patch process */
	public static final String BACKUP_LOCATION = "../backup/";

   /** Default location for corrective content files */
   public static final String BCM_UPDATE_PATH = "/apps/private/CorrectiveContent/";

   /** Name of the file which contains the information about the corrective update */
   public static final String AU_PATCH_PROPERTIES = "CorrectiveContent.properties";

	/** Extension of the file which contains the update description */
	public static final String UPDATE_DESCRIPTION_EXTENSION = ".txt";

	/** Corrective Content Name key */
	public static final String KEY_UPDATE_NAME = "Corrective_Content_Name";

	/** Corrective Content Extension key */
	public static final String KEY_UPDATE_EXTENSION = "Corrective_Content_Extension";

	/** Lambda Version file path */
	public static final String LAMBDA_PROP_FILE_PATH = "./LambdaVersion.properties";

   /** The temporary file extension */
	public static final String TEMP_FILE_EXTENSION = ".temp";

   /** Separator in the log messages */
   public static final String TEXT_SEPARATOR = " - ";

   /** Download progress units  */
   public static final String DOWNLOAD_UNIT = "KB";

   /** Download progress part  */
   public static final String DOWNLOAD_PART = "KB of ";

   /** Minor version key in the LambdaVersion.properties file */
   public static final String MINOR_VERSION_KEY = "minorVersion";

   /** Major version key in the LambdaVersion.properties file */
   public static final String MAJOR_VERSION_KEY = "majorVersion";

   /** Maintenance version key in the LambdaVersion.properties file */
   public static final String MAINT_VERSION_KEY = "maintenanceVersion";

	// --- User decision ---

	/** User decision - NO - RETRY LATER  */
	public static final int CANCEL_REASON        		= 0;

	/** User decision - YES - CONTINUE  */
	public static final int CONTINUE_UPDATE     	 		= -1;

   /** Message ID - Update description  */
   public static final int UPDATE_DESCRIPTION_MESSAGE = 123;

   // --- Extensions ---

   /** Exe file extension */
   public static final String EXT_EXE = "exe";

   /** Zip file extension */
   public static final String EXT_ZIP = "zip";

   /** Empty file extension */
   public static final String EXT_VETO = "";


  // --- Configurations ---

   /** Minor versions configuration file */
   public static final String PROPERTIES_FILE_NAME = "./Properties.txt";

   /** The file name where the remote patch location is saved */
	public static final String PATCHES_SUMMARY_FILE_NAME = "patches_summary.txt";

   /** The Summary file extension */
   public static final String SUMMARY_EXTENSION = "txt";

	/** Extension of the Lax file */
	public static final String LAX_EXTENSION = "lax";

	// --- LAX properties ---

	/** Command line arguments key in the Lax file */
	public static final String LAX_COMMANDLINE_ARGS_KEY = "lax.command.line.args";

	/** Command line arguments value in the Lax file */
	public static String LAX_COMMANDLINE_ARGS_VALUE	= null;

	/** Main class key in the Lax file */
	public static final String LAX_MAIN_CLASS_KEY = "lax.main.class";

	/** Main class value in the Lax file */
	public static String LAX_MAIN_CLASS_VALUE	= null;

	/** Java virtual machine key in the Lax file */
	public static final String LAX_JVM_KEY = "lax.nl.current.vm";

	/** Java virtual machine value in the Lax file */
	public static String LAX_JVM_VALUE	= null;

	/** Classpath key in the Lax file */
	public static final String LAX_CLASSPATH_KEY = "lax.class.path";

	/** Classpath value in the Lax file */
	public static String LAX_CLASSPATH_VALUE	= null;

   /** Optional arguments key in the Lax file */
	public static final String LAX_OPTIONAL_ARGS_KEY = "lax.nl.java.option.additional";

   /** Optional arguments value in the Lax file */
	public static String LAX_OPTIONAL_ARGS_VALUE	= null;

	// Read the Lax file and save the parameters
	static {
		// This block runs after the field initializers above it, so the null defaults are set
		// first and the values read here stay. An initializer declared below this block would
		// overwrite them. Only the current working directory is searched, without recursion. If
		// several .lax files exist, the first one listed wins, and that listing order is not
		// fixed.
		File laxFile = AUUtilities.searchFileOnLocal("." , LAX_EXTENSION);
		// With no .lax file, every LAX_*_VALUE and BEMLauncher stay null.
		if (laxFile!=null) {
			Properties laxProps = null;
			// Catching everything keeps a read error from failing class initialization, which
			// would make every later use of AUConstants throw. Values assigned before the failure
			// keep their values.
			try {
				laxProps						= AUUtilities.loadPropFromFile(laxFile.getAbsolutePath());
				// A key missing from the file gives null for that value.
				LAX_COMMANDLINE_ARGS_VALUE	= laxProps.getProperty(LAX_COMMANDLINE_ARGS_KEY);
				LAX_MAIN_CLASS_VALUE			= laxProps.getProperty(LAX_MAIN_CLASS_KEY);
				LAX_JVM_VALUE					= laxProps.getProperty(LAX_JVM_KEY);
				LAX_CLASSPATH_VALUE			= laxProps.getProperty(LAX_CLASSPATH_KEY);
				LAX_OPTIONAL_ARGS_VALUE		= laxProps.getProperty(LAX_OPTIONAL_ARGS_KEY);
				// BEMLauncher is built only when all five keys are present; otherwise it stays
				// null even though the other values are set.
				if (LAX_COMMANDLINE_ARGS_VALUE!=null &&
					 LAX_MAIN_CLASS_VALUE!=null &&
					 LAX_JVM_VALUE!=null &&
					 LAX_CLASSPATH_VALUE!=null &&
                LAX_OPTIONAL_ARGS_VALUE!=null) {
					// Parts are joined with single spaces, the JVM options before the main class, for
					// example "java -Xmx256m -cp a.jar;b.jar com.X arg".
					BEMLauncher = (LAX_JVM_VALUE  +  " " +
                              LAX_OPTIONAL_ARGS_VALUE + " -cp " +
										LAX_CLASSPATH_VALUE	+ " " +
										LAX_MAIN_CLASS_VALUE + " " +
										LAX_COMMANDLINE_ARGS_VALUE);
				}
			} catch (Exception ex) {
				AULogUtilities.error(AUConstants.class.getName(), "The .lax file could not be read", ex);
			}
		}
	}

}
