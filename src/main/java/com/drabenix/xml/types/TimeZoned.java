package com.drabenix.xml.types;

/**
 * Interface to a Time that can be given a time zone.
 * This interface is used by XSDate, XSTime and XSDateTime to
 * handle their internal time zones.
 */
public interface TimeZoned extends TypedValue {

	/**
	 * If a time zone has not yet been inherited, infer one
	 * from the operating system.
	 */
	public void inferTimezone();
}
