package com.torvelia.Mead.util;

/**
 *         This class defines the constants that are used in order to determine what
 *         are the type of machines in a network. This is used to give type
 *         to object in the system without having assigned this type at the object
 *         creation.
 */
public class MachineTypes {

	/**
	 * Denotes a <tt>Machine</tt> of an unknown type.
	 */
	public static final int MACHINE_TYPE_UNKNOWN = -1;
	
	/**
	 * Denotes a <tt>Machine</tt> of the type Workstation.
	 */
	public static final int MACHINE_TYPE_WORKSTATION = 0;

	/**
	 * Denotes a <tt>Machine</tt> of the type Server.
	 */
	public static final int MACHINE_TYPE_SERVER = 1;
	
}
