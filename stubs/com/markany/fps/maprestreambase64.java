/*
 * Stand-in for the MarkAny watermark server and its client (com.markany.fps.maprestreambase64):
 * answers "00000" and the mail HTML with a watermark block (print count, key) put in after <body>,
 * or a non-zero five-digit code when there is no data.
 */
package com.markany.fps;

public class maprestreambase64 {

	public String strMaPrestreamWmByte(String ip, int port, String function, String scope, String widthHeight,
			String printCount, String folder, byte[] data, int length, String errorFilePath,
			String wmImagePath, String wmStartX, String wmStartY, String wmEndX, String wmEndY, String wmKey,
			String laserX, String laserY, String inkX, String inkY) throws Exception {
		if (length == 0) {
			return "00101";
		}
		// MarkAnyUse 는 EUC-KR 로 보낸다.
		String html = new String(data, 0, length, "EUC-KR");
		String block = "<div class=\"markany\" printcount=\"" + printCount + "\" wmkey=\"" + wmKey + "\"></div>";
		int body = html.indexOf("<body");
		int at = body < 0 ? 0 : html.indexOf('>', body) + 1;
		return "00000" + html.substring(0, at) + block + html.substring(at);
	}
}
