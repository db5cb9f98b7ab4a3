/*
 * Constant holding the app's C2D_MESSAGE permission name.
 */
package com.dravaren.featurepack;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE= "com.g5e.nineclues2.android.permission.C2D_MESSAGE";
	}
}
