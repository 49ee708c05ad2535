/*
 * Stand-in for SWT's Windows OleAutomation together with the HTML snapshot COM component that
 * the progId names (neither can be had off Windows). It records SetURL, SetBPP, SetDPI and
 * SetBrowserSize; StartSnap answers 0 when the page at the URL (a file path) can be read;
 * SaveImage writes a blank white JPEG of the browser size. It renders no page. The registration
 * code is never valid here, so like an unregistered component each image carries UNREGISTERED.
 */
package org.eclipse.swt.ole.win32;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class OleAutomation {
	private static final List<String> NAMES = Arrays.asList("SetRegInfo", "SetURL", "SetBPP", "SetDPI",
			"SetBrowserSize", "StartSnap", "SaveImage");

	private String url = null;
	private int width = 0;
	private int height = 0;

	public OleAutomation(String progId) {
	}

	/** null when a name is unknown */
	public int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = NAMES.indexOf(names[i]);
			if (ids[i] < 0) {
				return null;
			}
		}
		return ids;
	}

	public Variant invoke(int dispId, Variant[] args) {
		switch (NAMES.get(dispId)) {
		case "SetURL":
			url = args[0].getString();
			break;
		case "SetBrowserSize":
			width = args[0].getInt();
			height = args[1].getInt();
			break;
		case "StartSnap":
			return new Variant(new File(url).canRead() ? 0 : 1);
		case "SaveImage":
			return new Variant(saveImage(args[0].getString()) ? 0 : 1);
		}
		return new Variant(0);
	}

	private boolean saveImage(String path) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.GRAY);
		g.drawString("UNREGISTERED", 10, 20);
		g.dispose();
		try {
			return ImageIO.write(image, "jpg", new File(path));
		} catch (IOException e) {
			return false;
		}
	}

	public void dispose() {
	}
}
