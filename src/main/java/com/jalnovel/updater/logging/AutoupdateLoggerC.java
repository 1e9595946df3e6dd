package com.jalnovel.updater.logging;

import com.jalnovel.mft.logging.LoggerC;
import com.jalnovel.mft.logging.LoggerI;

/**
 * An extension to the com.jalnovel.mft.logging defaults
 * that adds a package specific context.
 */
public class AutoupdateLoggerC  extends LoggerC {

	private final static String PREFIX_PROPERTY = "com.jalnovel.mft.logging.AutoupdateLoggerC.prefix";

	private final static String DEFAULT_PREFIX = "autoupdate";

	/**
	 * This is read once, when the class loads, so setting the system property later changes no
	 * logger name.
	 */
	public final static String PREFIX	= System.getProperty(PREFIX_PROPERTY, DEFAULT_PREFIX);

	/**
	 * Protected constructor.
	 *
	 * @param name The logger name.
	 */
	protected AutoupdateLoggerC(String  name){
		// For example, with the default prefix, the class name com.foo.Bar gives the logger
		// "autoupdate.com.foo.Bar".
		super(PREFIX + "." + name);

	}

	/**
	 * Get a logger based on the given string
	 *
	 * @param name The name to be used to define the appender
	 * @return the logger
	 */
	public static LoggerI getLogger( String name ) {
		// Each call builds a new logger instance; nothing is cached here.
		return new AutoupdateLoggerC( name );
	}

	/**
	 * Get a logger using the class' name for the appender.
	 *
	 * @param clazz The class that is using the logger.
	 * @return the logger
	 */
	public static LoggerI getLogger( Class clazz ) {
	   return new AutoupdateLoggerC( clazz.getName() );
	}
}
