/*
 * Drives a COM snapshot component. setCcom creates it by ProgID, pushes the registration, URL,
 * color depth, DPI and browser size, then starts the capture, and saveImage writes the result to a
 * file. The component is disposed whenever setCcom fails and otherwise after saveImage, so the two
 * must be called in that order.
 */
package modules.commu.image;

import org.eclipse.swt.ole.win32.Variant;

import pluto.lang.Tracer;

public class CSnapProc {
	CComObject t_xCom = new CComObject();

	public boolean setCcom(String progId, String regCode, String url, int bpp, int dpiX, int dpiY, int sizeX, int sizeY) throws Exception {
		boolean successYN = false;
		try {
			t_xCom.CreateComObjectProgID(progId);

			t_xCom.CallFunction("SetRegInfo",	new Variant[] {	new Variant(regCode) });
			t_xCom.CallFunction("SetURL", new Variant[]{ new Variant(url) });
			t_xCom.CallFunction("SetBPP", new Variant[]{ new Variant(bpp) });
			t_xCom.CallFunction("SetDPI", new Variant[]{ new Variant(dpiX), new Variant(dpiY) });
			t_xCom.CallFunction("SetBrowserSize", new Variant[]{ new Variant(sizeX), new Variant(sizeY) });

			Variant t_vRet = t_xCom.CallFunction("StartSnap");

			// A StartSnap return of 0 is the only success; any other value returns false.
			if (t_vRet.getLong() == 0) {
				successYN = true;
			}
		} catch (Exception e) {
			Tracer.error("IMAGE_CREATE FAIL", e);
			throw e;
		} finally {
			// On success the object stays alive so saveImage can use it.
			if (!successYN) t_xCom.dispose();
		}

		return successYN;
	}

	public void saveImage(String strFile) throws Exception {

		try {
			t_xCom.CallFunction("SaveImage", new Variant[] {new Variant(strFile)});
		} finally {
			t_xCom.dispose();
		}
	}
}
