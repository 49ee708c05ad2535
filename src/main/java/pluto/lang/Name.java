/*
 * Holds a mutable name; subclasses such as Task use it as their log label.
 */
package pluto.lang;

public class Name {
	private String name = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
