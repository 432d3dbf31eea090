/*
 * Holds the permission name that the app uses for C2D messages as a compile-time string constant.
 */
package no.galrinia.android.nuxo;

@SuppressWarnings("NonConstantFieldWithUpperCaseName")
public final class Manifest {

	@SuppressWarnings("NonConstantFieldWithUpperCaseName")
	public static final class permission {
		public static final String C2D_MESSAGE = "no.galrinia.android.nuxo.permission.C2D_MESSAGE";
	}
}
