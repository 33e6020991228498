// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its caller LPasswordValidator: reads a plugin option (a String, or
// absent) as an int or a boolean.
package requisite.util;

public class Cast {

	private final Object value;

	public Cast(Object value) {
		this.value = value;
	}

	/** 0 when absent or blank, else the number */
	public int cint() {
		if (value == null || value.toString().trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(value.toString().trim());
	}

	/** true for "true", "y" or "yes" in any case, false otherwise and when absent */
	public boolean cboolean() {
		if (value == null) {
			return false;
		}
		String s = value.toString().trim();
		return "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
	}
}
