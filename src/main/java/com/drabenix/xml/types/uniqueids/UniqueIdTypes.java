/*
 * Keeps a 64-slot table of names for unique id types, and registers ids 0 and 1 as "simple" and
 * "native" when the class loads. register creates the table on first use, accepts the same name
 * again, and throws for a different name. isValidType accepts an id only when it is in range and
 * has a name.
 */
package com.drabenix.xml.types.uniqueids;

public abstract class UniqueIdTypes {
	public static final int SIMPLE= 0;
	public static final int TIG= 1;
	private static String[] REGISTERED;
	
	static {
		register("simple", SIMPLE);
		register("native", TIG);
	}
	
	// ---------------------------------------------------------------------
	public static boolean isValidType(int type) {
		return type >= 0 
			&& type < REGISTERED.length
			&& REGISTERED[type] != null;
	}
	// ---------------------------------------------------------------------
	public static synchronized void register(String name, int type) {
		if (REGISTERED == null) {
			REGISTERED= new String[64];
		}
		// With assertions disabled, an id outside 0..63 makes the array access below throw
		// ArrayIndexOutOfBoundsException.
		assert type >= 0
			&& type < REGISTERED.length;
		// Registering the same name again is accepted and leaves the slot unchanged.
		if (REGISTERED[type] == null
			|| REGISTERED[type].equals(name)) {
			REGISTERED[type]= name;
		} else {
			throw new UnsupportedOperationException(type + " already registered as "
				+ REGISTERED[type] + " not " + name);
		}
	}
	// ---------------------------------------------------------------------
}
