/*
 * Calls methods of a COM object by name through SWT OLE automation; CreateComObjectProgID must run
 * before any CallFunction.
 */
package modules.commu.image;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * progId 로 COM 객체를 만들어 이름으로 함수를 부른다 (SWT OLE automation).
 */
public class CComObject {
	private OleAutomation automation = null;

	public void CreateComObjectProgID(String progId) {
		automation = new OleAutomation(progId);
	}

	public Variant CallFunction(String name) {
		return CallFunction(name, new Variant[0]);
	}

	public Variant CallFunction(String name, Variant[] args) {
		// Looks up the dispatch id for the name, then invokes with that id and the given
		// arguments.
		int[] ids = automation.getIDsOfNames(new String[] { name });
		return automation.invoke(ids[0], args);
	}

	public void dispose() {
		if (automation != null) automation.dispose();
	}
}
