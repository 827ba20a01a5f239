/*
 * Holds the MAPS_RECEIVE permission name as a string constant for code.
 */
package com.talreria.mybank.bankpassbook;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "your.package.name.permission.MAPS_RECEIVE";
	}
}
