/*
 * Sends mail HTML to a MarkAny server to add a watermark and a QR code, and returns the marked
 * HTML. init sets only the debug dump directory; every server and layout setting is a fixed static
 * value. insertCode normalizes the input, calls the MarkAny client, and returns the result only
 * when the reply code is zero.
 */
package modules.secure.markany;

import com.markany.fps.maprestreambase64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.lang.Tracer;
import pluto.util.Cal;
import pluto.util.StringConvertUtil;

public class MarkAnyUse {
	private static final Logger log = LoggerFactory.getLogger(MarkAnyUse.class);
	/**
	 * TEST_DIR is used only for the debug file dumps and is "d:/" unless init sets "test.dir".
	 */
	private static String TEST_DIR = "";
	// MarkAny 정보
	// Cell Count
	private static int iCellBlockCount = 16;
	// Cell Row
	private static int iCellBlockRow = 1;
	
	// Mail 위치
	private static String strMailDataFileName = "Mail_Data";
	
	// 마크애니 서버 IP
	private static String strHtmlIp = new String("127.0.0.1");
	// 마크애니 서버 http port
	private static int iHtmlPort = 18000;
	// Function 구분
	private static String strFunctionGubun = new String("MA");
	// Scope Data 담긴 데이터 범위(번호)
	private static String strScope = new String("4");
	// Window or Console
	private static String strWidthHeight = new String("1");
	// Cell Set
	private static String strFolder = iCellBlockCount+"^"+iCellBlockRow+"^"+"0"+"^"+strMailDataFileName;
	// MarkAny Error Messege File Path (default : empty)
	private static String strErrorFilePath = new String("");
	
	// 출력 가능 횟수
	private static String strPrintCount = new String("5");
	
	// 워터마크 이미지 경로
	private static String strWmImagePath = new String("MarkAnyWaterMark.bmp");
	// 워터마크 시작 X Point
	private static String strWmPosStartX = new String("160");
	// 워터마크 시작 Y Point
	private static String strWmPosStartY = new String("250");
	// 워터마크 종료 X Point
	private static String strWmPosEndX = new String("0");
	// 워터마크 종료 Y Point
	private static String strWmPosEndY = new String("260");
	//	워터마크 키값
	private static String strWmKey = new String("0");
	// QRcode 위치 X Point
	private static String str2dPosLajerX = new String("100");
	// QRcode 위치 Y Point
	private static String str2dPosLajerY = new String("270");
	// 잉크젯은 사용하지 않으므로 0^0로 처리.
	private static String str2dPosInkX = new String("0");
	// 잉크젯은 사용하지 않으므로 0^0로 처리.
	private static String str2dPosInkY = new String("0");
	
	/**
	 * tmp must be a Properties object; nothing else here is configurable.
	 */
	public static void init(Object tmp)throws Exception {
		
		Properties prop =(Properties) tmp;
		
		TEST_DIR = prop.getProperty("test.dir","d:/");
		
	}
	
	
   public static byte[] insertCode(byte[] byteReadFileData, String EMS_GUBUN, String fileOutChar, String fileInChar ) throws Exception{
		String test_file_name = null;
		if( log.isDebugEnabled() ){
			// test_file_name is set only at debug level and is used only by the debug dumps below,
			// which check the same level.
			test_file_name = "MARKANY_"+EMS_GUBUN+"_"+Cal.getSerialDate();
			String extr = "[MARK_ANY][###START###][TMS_M_ID]"+EMS_GUBUN+"[TIME]"+Cal.getSerialDate()+"[SIZE]"+byteReadFileData.length;
			System.out.println(extr);
			Tracer.debug("MarkAnyUse", extr, null);
		}
		
		// The bytes are decoded and re-encoded with fileOutChar on both sides, so the normalized
		// text keeps the input's charset.
		String markany_str = new String(byteReadFileData, fileOutChar);
		byteReadFileData = null;
		byteReadFileData = StringConvertUtil.GeneralizeMailContents(markany_str).getBytes(fileOutChar);
		
		if( log.isDebugEnabled() ){
			try{
	      File FileResult = new File(TEST_DIR+"/"+test_file_name+"_ori.html");
	      // Debug dumps are best effort: any write error is swallowed, so they never stop the
	      // marking.
	      BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(FileResult));
			  outs.write(byteReadFileData);
			  outs.close();
			}catch(Exception e){}
		}
		
		maprestreambase64 markany = new maprestreambase64();
		// The byte length passed is that of the normalized content, not of the original input.
		String conv_str = markany.strMaPrestreamWmByte(	strHtmlIp, iHtmlPort, strFunctionGubun, strScope, strWidthHeight,
														strPrintCount,
														strFolder, byteReadFileData, byteReadFileData.length, strErrorFilePath,
														strWmImagePath, strWmPosStartX, strWmPosStartY, strWmPosEndX, strWmPosEndY, strWmKey,
														str2dPosLajerX, str2dPosLajerY, str2dPosInkX, str2dPosInkY );
		byte[] byteMailHtml = null;
		// The reply starts with a five-digit code and then the body, e.g. "00000<html>..." gives
		// code 0 and body "<html>..."; a reply shorter than five characters or with a non-numeric
		// prefix throws.
		String strRetCode = conv_str.substring(0, 5); // Return Code
		int iRetCode = Integer.parseInt(strRetCode);
		if( iRetCode == 0 ){
			String strAMetaData = conv_str.substring(5); // MarkAny Mail Body
			byteMailHtml = strAMetaData.getBytes(fileOutChar);

			if( log.isDebugEnabled() ){
				try{
			      File FileResult = new File(TEST_DIR+"/"+test_file_name+"_markany.html");
			      BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(FileResult));
					  outs.write(conv_str.getBytes(fileOutChar));
					  outs.close();
					}catch(Exception e){}
			}
			
		}else{
			// On a non-zero code only a trace line is written, and the method returns null rather
			// than throwing, so callers must check for null.
			Tracer.debug("[ERROR][MARKANY][ID]"+EMS_GUBUN+"[iRetCode]"+iRetCode );
		}
	   
		if( log.isDebugEnabled() ){
			String extr = "[MARK_ANY][###END###][TMS_M_ID]"+EMS_GUBUN+"[TIME]"+Cal.getSerialDate();
			System.out.println( extr );
			Tracer.debug("MarkAnyUse", extr, null);
		}
		
		return byteMailHtml;
	}
 }
