/*
 * IOException for an unusable file format; the two-argument constructor builds the message as "s
 * (detail)".
 */
package jp.co.cybelio.vrq.sql.query;

import java.io.IOException;

/**
 * ファイルフォーマットが無効な場合に発生する例外です
 */
public class InvalidFileFormatException extends IOException {

	public InvalidFileFormatException() {
		super();
	}

	public InvalidFileFormatException(String s) {
		super(s);
	}

	public InvalidFileFormatException(String s, String detail) {
		super(s + " (" + detail + ")");
	}

}
