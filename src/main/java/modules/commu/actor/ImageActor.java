/*
 * Turns a rendering request into a JPEG. execute reads the request Properties and, for ACT "SAVE",
 * calls createImage. createImage hands the TEMPLATE_RESULT value and fixed render settings to
 * CSnapProc and saves the picture as TEMPLATE_BASE_DIR/CUST_ID/POST_ID.jpg. The outcome goes back
 * into the Properties from getArgs as RESULT and RESULT_FILE. The progId and regCode read once in
 * the constructor are passed to every render.
 */
package modules.commu.actor;

import java.io.File;
import java.util.Properties;

import modules.commu.image.CSnapProc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.eMsSystem;
import pluto.lang.Name;
import pluto.lang.Tracer;
import pluto.net.communicator.InfoActor;
import pluto.net.communicator.InfoBeans;
import pluto.util.Cal;

public class ImageActor extends Name implements InfoActor {
	
	private static final Logger log = LoggerFactory.getLogger(ImageActor.class);
	
	/**
	 * Both are read from eMsSystem at construction and default to an empty string when the
	 * property is not set.
	 */
	private String progId = "";
	private String regCode = "";

	public ImageActor() {
		
		this.setName("ImageActor"+Cal.getSerialDate());
		
		progId = eMsSystem.getProperty("progId", "");
		regCode = eMsSystem.getProperty("regCode", "");
		
		if(log.isDebugEnabled()){
			System.out.println("ImageActor create");
			Tracer.debug("ImageActor create");
		}
	}	

	/**
	 *  업무로직을 수행한다.
	 */
	public void execute(InfoBeans arg) throws Exception {

		Tracer.info(this.getName(), "[execute]...[start]");
		
		Properties prop = arg.getArgs();
		String ACT = "";
		String result = "";
		String result_file = "";

		try {
			
			ACT = prop.getProperty("ACT");
			
			// Only "SAVE" renders anything; a null or any other ACT gives "NO COMMAND". An empty
			// file name from createImage means setCcom refused the job, so it is reported as
			// "FAIL".
			if("SAVE".equals(ACT)) {
				result_file = createImage(prop);
				result = "".equals(result_file) ? "FAIL" : "OK";
			} else {
				result = "NO COMMAND";
				result_file = "";
			}
		
		} catch(Exception e) {
			result = "FAIL";
			result_file = "";
		} finally {
			prop.setProperty("RESULT", result);
			prop.setProperty("RESULT_FILE", result_file);
		}
		
		Tracer.info(this.getName(), "[execute]...[end]");
	}

	public String createImage(Properties SRC) throws Exception {

		String cust_id = SRC.getProperty("CUST_ID", "");
		String post_id = SRC.getProperty("POST_ID", "");
		String width = SRC.getProperty("W_SIZE", "");
		String html = SRC.getProperty("TEMPLATE_RESULT", "");
		// For example TEMPLATE_BASE_DIR "/tpl", CUST_ID "c1" and POST_ID "p9" give
		// "/tpl/c1/p9.jpg" on a "/" separator system.
		String src_dir = SRC.getProperty("TEMPLATE_BASE_DIR", "") + File.separator + cust_id;

		int bpp = 32;
		int dpiX = 1600;
		int dpiY = 1200;
		// W_SIZE defaults to an empty string when missing, and parseInt throws on that or on any
		// non-numeric width.
		int sizeX = Integer.parseInt(width);
		int sizeY = 600;

		if(log.isDebugEnabled()){
			System.out.println("cust_id : " + cust_id);
			System.out.println("post_id : " + post_id);
			System.out.println("width : " + width);
			System.out.println("html : " + html);
			System.out.println("src_dir : " + src_dir);
			Tracer.debug("cust_id : " + cust_id);
			Tracer.debug("post_id : " + post_id);
			Tracer.debug("width : " + width);
			Tracer.debug("html : " + html);
			Tracer.debug("src_dir : " + src_dir);
		}

		String FileName = src_dir + File.separator + post_id + ".jpg";

		CSnapProc csp = new CSnapProc();

		// saveImage runs only when setCcom returns true; otherwise the empty name tells the caller
		// no image was made.
		if(csp.setCcom(progId, regCode, html, bpp, dpiX, dpiY, sizeX, sizeY)) {
			csp.saveImage(FileName);
		} else {
			FileName = "";
		}

		return FileName;
	}
	
	
}
