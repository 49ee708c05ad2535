/*
 * Stand-in for the UniSecure mail maker's AttachsSet: the attachments (path, name) to encrypt.
 */
package kr.co.unisecure.unismail;

import java.util.ArrayList;
import java.util.List;

public class AttachsSet {

	private List<String[]> attachs = new ArrayList<String[]>();

	public void addAttach(String path, String name) {
		attachs.add(new String[] { path, name });
	}

	public int size() {
		return attachs.size();
	}
}
