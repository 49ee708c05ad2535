/*
 * Round-trips text through gzip in memory, encoding as UTF-8 before compressing and decoding as
 * UTF-8 after inflating.
 */
package modules.commu.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

	/** UTF-8 문자열을 gzip 으로 압축 */
	public static byte[] zipString(String src) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The try block closes the gzip stream before toByteArray, since closing writes the gzip
		// trailer.
		try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
			zip.write(src.getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	/** gzip 데이터를 UTF-8 문자열로 */
	public static String unzipString(byte[] data) throws IOException {
		try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return new String(zip.readAllBytes(), "UTF-8");
		}
	}
}
