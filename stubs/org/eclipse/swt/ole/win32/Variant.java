/*
 * Stand-in for SWT's Windows OLE Variant (SWT's win32 jar refuses to load off Windows).
 * Holds one int or String value.
 */
package org.eclipse.swt.ole.win32;

public class Variant {
	private Object value = null;

	public Variant(String value) {
		this.value = value;
	}

	public Variant(int value) {
		this.value = Integer.valueOf(value);
	}

	public int getInt() {
		return ((Integer) value).intValue();
	}

	public long getLong() {
		return getInt();
	}

	public String getString() {
		return (String) value;
	}
}
