package pluto.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileElement {

	/** 파일 내용을 그대로 out 에 쓴다. */
	public static void putFileBodyToStream(String path, OutputStream out) throws IOException {
		Files.copy(Paths.get(path), out);
	}
}
