package com.jalnovel.updater.logging;

/**
 *
 *  This exception wraps an exception to report more
 *  information when logging the exception.
 */


public class AuException extends Exception {

	/** The wrapped exception */
	Exception wrappedException = null;

	/** The message */
	String message = null;

	/* Contains the reason for the wrapped exception, -1 when no reason is given */
	private int reason = -1;

	/**
	 * Constructor.
	 *
	 * @param message		String representing the message.
	 * @param ex		Exception representing the exception to be wrapped.
	 */
	public AuException(String message, Exception ex) {
		// Passing ex to super makes it the cause, so stack traces print the wrapped exception
		// under this one.
		super (ex);
		this.message   = message;
		wrappedException = ex;
	}

	/**
    * Constructor - use this constructor if the reason is important
	 * Constructor.
	 *
	 * @param ex			Exception representing the exception to be wrapped.
	 * @param exReason		Integer representing the reason.
	 */
	public AuException(Exception ex, int exReason) {
		// With this constructor the message stays null, and the numeric reason is the only detail
		// added to the wrapped exception.
		super (ex);
		this.wrappedException = ex;
		this.reason = exReason;
    }


   /**
    * The encapsulated exception is returned.
    * @return Exception
    */
   public Exception getWrappedException() { return wrappedException; }

   /**
    * Returns the message for this exception
    * @return String
    */
   public String getMessage() { return message; }



	/**
	 * Returns the reason ID.
	 *
	 * @return reason ID
	 */
	public int getReason() {
		// This is -1 for exceptions built with the message constructor, which sets no reason.
		return reason;
	}
}
