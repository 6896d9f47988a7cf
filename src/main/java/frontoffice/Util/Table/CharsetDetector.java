/*
 * Returns the charset to read a text file with. The detector library is tried first, and when it
 * gives no answer the whole file is tested strictly as UTF-8.
 */
package frontoffice.Util.Table;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Finds the charset of a text file: by its byte order mark or the statistics of its bytes
 * (juniversalchardet). When that finds none (e.g. a short file), the file is read as UTF-8 if its
 * bytes are valid UTF-8, else as windows-1252 (the charset of Windows programs in Western Europe).
 */
public class CharsetDetector {

	public static final Charset WINDOWS_1252=Charset.forName("windows-1252");

	public Charset detectCharset(File file) throws IOException {
		Charset ret=null;
		String name=UniversalDetector.detectCharset(file);
		// A name the running JVM does not support counts as no result, so Charset.forName cannot
		// fail here.
		if (name != null && Charset.isSupported(name)) {
			ret=Charset.forName(name);
		} else {
			try {
				// REPORT makes the decoder throw at the first invalid byte sequence instead of
				// replacing it. The whole file is read into memory for this test, and an empty
				// file passes as UTF-8.
				StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
				ret=StandardCharsets.UTF_8;
			} catch (CharacterCodingException e) {
				ret=WINDOWS_1252;
			}
		}
		return ret;
	}

}
