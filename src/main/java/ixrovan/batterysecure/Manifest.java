/*
 * Groups permission name strings as constants; REBOOT holds the platform reboot permission.
 */
package ixrovan.batterysecure;

public final class Manifest {

	public static final class permission {
		public static final String SU = "SU";
		public static final String ROOT = "ROOT";
		public static final String REBOOT = "android.permission.REBOOT";
	}
}
