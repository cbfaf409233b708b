/*
 * Holds key=value settings in a Properties table that is filled from a line-based file and written
 * back to one. Each object uses one character encoding for both reading and writing. Every load
 * and store overload ends in a private load or store that works on an open reader or writer. The
 * file versions first fix the encoding, record the name that toString shows, and close the stream
 * in finally. Values are kept as read, quotes included, and getProperty strips one pair of
 * matching quotes on the way out; the typed and section getters read through it.
 * changeCharacterEncoding rewrites every stored key and value from the current encoding to a new
 * one.
 */
package jp.co.cybelio.vrq.sql.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.cybelio.vrq.sql.io.CharacterEncoding;
import jp.co.cybelio.vrq.sql.io.FileLocator;

import sun.io.ByteToCharConverter;

/** プロパティファイル(key=value形式)の解析やメモリ上への保持を担う
 *  機能を提供します。
 *
 *  値が引用符で囲まれている場合、取得時にそれを取り外します。
 *
 *  プロパティファイルは既定では実行環境の既定の文字コードでロード、セーブされますが、
 *  setCharacterEncoding で文字コードを指定可能です。
 */
public class FileProperties extends Properties {

	/*****************************************************************************/
	/*                            定数定義                                       */
	/*****************************************************************************/
	private final static boolean RECONVERT = false;
	private final static String  IOENCODING = "8859_1";
	/**
	 * A value loses its quotes only when its first and last chars are the same one of these two,
	 * so 'a' becomes a, but a value opening with ' and closing with " is kept as is.
	 */
	private final static String  QUOTECHARS = "\"\'";
	/**
	 * A trimmed line whose first char is one of these is skipped on load. The first one is also
	 * the prefix that store writes before the header and date lines.
	 */
	private final static String  COMMENTS = "#!";
	/**
	 * Only the first occurrence splits a line, so url=a=b loads as key url with value a=b.
	 */
	private final static char    SEPARATOR = '=';

	/*****************************************************************************/
	/*                             変数定義                                      */
	/*****************************************************************************/
	private String fileName = "";
	/**
	 * Stays null until getCharacterEncoding fills in the runtime default or setCharacterEncoding
	 * sets it. After that, every load and store without its own encoding uses this value.
	 */
	private String encoding = null;

	/*****************************************************************************/
	/*                           生成＆初期化                                    */
	/*****************************************************************************/
	/** 空のプロパティを生成します。
	 */
	public FileProperties() {
		super();
	}

	/** 既定値を指定して空のプロパティを生成します。
	 */
	public FileProperties(Properties defaults) {
		super(defaults);
	}

	/** このオブジェクトの状態を表す文字列(ファイル名)を返します。
	 */
	public String toString() {
		// Empty until a load or store from a file records the name.
		return this.fileName;
	}

	/** ファイルを存在とするファイル文字エンコーディング方式を返します。
	 *
	 *  現在のJavaランタイムに適した既定の文字コードから明示的な設定が
	 *  される場合もあり確認してください。
	 */
	public String getCharacterEncoding() {
		// The default is looked up once and cached, so a later change of the runtime default
		// doesn't reach this object.
		if(this.encoding == null)
			this.encoding = ByteToCharConverter.getDefault().getCharacterEncoding();
		return this.encoding;
	}

	/** この時点の設定で有効となる文字エンコーディングを設定します。
	 *
	 *  今までのエンコーディング属性とは独立に直に文字エンコーディング属性値
	 *  を設定する場合、内部オブジェクトでの文字列取得・保存動作に影響します。
	 */
	public void setCharacterEncoding(final String enc)
	throws UnsupportedEncodingException {
		// An unknown name throws UnsupportedEncodingException before the field changes. Stored
		// entries are not converted here, unlike in changeCharacterEncoding.
		this.encoding = ByteToCharConverter.getConverter(enc).getCharacterEncoding();
	}

	/** この時点の設定で保持する値を変換する文字エンコーディングを変更します。
	 *
	 */
	public void changeCharacterEncoding(final String enc)
	throws UnsupportedEncodingException {
		String new_enc = ByteToCharConverter.getConverter(enc).getCharacterEncoding();
		String old_enc = getCharacterEncoding();
		// When the target is the current encoding, or one that CharacterEncoding.isUnicodeEncoding
		// accepts, nothing is converted and the field is left as it was.
		if(CharacterEncoding.isUnicodeEncoding(new_enc) || new_enc.equals(old_enc))
			return;

		// Converted pairs are gathered apart and swapped in after the loop, so the loop reads only
		// the old entries.
		Properties props = new Properties();
		// keys() lists only this table's own entries, so defaults given to the constructor are not
		// converted.
		Enumeration e = keys();
		while(e.hasMoreElements()) {
			String key = String.valueOf(e.nextElement());
			String val = String.valueOf(super.get(key));
			try {
				// The key's bytes in the old encoding are decoded as the new one. If that throws,
				// the trace is printed and the old string is kept.
				key = new String(key.getBytes(old_enc), new_enc);
			} catch(final Exception ex) {
				ex.printStackTrace();
			}
			try {
				val = new String(val.getBytes(old_enc), new_enc);
			} catch(final Exception ex) {
				ex.printStackTrace();
			}
			props.put(key, val);
		}
		// Clearing first drops each old key, which would otherwise stay beside its converted form
		// whenever conversion changes it.
		this.clear();
		e = props.keys();
		while(e.hasMoreElements()) {
			String key = String.valueOf(e.nextElement());
			String val = String.valueOf(props.get(key));
			this.put(key, val);
		}
		// Set only after every entry has been rewritten.
		this.encoding = new_enc;
	}

	/*****************************************************************************/
	/*                                ＩＯ操作                                   */
	/*****************************************************************************/
	/** 指定にあるパスのファイルの値属性でこのプロパティを生成します。
	 *  メソッドは getInstance(file, null) と同値で、現在の既定の
	 *  文字コードでロードします。
	 */
	public static FileProperties getInstance(final String file) throws IOException {
		return getInstance(file, null);
	}

	/** 指定のエンコーディングでファイルのプロパティをロードします。
	 */
	public static FileProperties getInstance(final String file, final String enc) throws IOException {
		return getInstance(new FileLocator(file), enc);
	}

	/** @see getInstance(String)
	 */
	public static FileProperties getInstance(FileLocator file) throws IOException {
		return getInstance(file, null);
	}

	/** @see getInstance(String, String)
	 */
	public static FileProperties getInstance(FileLocator file, final String enc) throws IOException {
		// Each call builds a fresh object. If loading throws, the object is dropped and the
		// IOException reaches the caller.
		FileProperties rv = new FileProperties();
		rv.load(file, enc);
		return rv;
	}

	/** このオブジェクトにファイルのプロパティをロードします。
	 *
	 *  注意の事：ファイル内に同一の変数名、キーを複数含めたときの振る舞いを
	 *  はっきりさせておくこと……
	 */
	public void load(final String file) throws IOException {
		load(file, null);
	}

	/** このオブジェクトに、指定のエンコードでファイルのプロパティをロードします。
	 */
	public void load(final String file, final String enc) throws IOException {
		load(new FileLocator(file), enc);
	}

	/** @see load(String)
	 */
	public void load(FileLocator file) throws IOException {
		load(file, null);
	}

	/** @see load(String, String)
	 */
	public void load(FileLocator file, String enc) throws IOException {
		if(enc != null) {
			// A non-null enc becomes this object's encoding for good, so later load and store
			// calls without one use it too.
			setCharacterEncoding(enc);
		}
		enc = getCharacterEncoding();
		// Recorded before the file is opened, so toString shows the name even if opening fails.
		this.fileName = file.toString();
		BufferedReader in = file.getBufferedReader(enc);
		try {
			load(in, enc);
		} finally {
			in.close();
		}
	}

	/** ロードを初期化済みのリーダーから実際に行います。
	 */
	private synchronized void load(BufferedReader in, String enc) throws IOException {
		// Entries are added to what the table already holds; nothing is cleared. Loading two files
		// merges them, and the later file wins on shared keys.
		String line;
		while((line = in.readLine()) != null){
			line = line.trim();
			// Blank lines and lines starting with # or ! are skipped. There is no escape or
			// line-continuation handling.
			if(line.length() > 0
			&& COMMENTS.indexOf(line.charAt(0)) < 0) {
				int pos = line.indexOf(SEPARATOR);
				// A line without '=' is ignored silently.
				if(pos >= 0) {
					try {
						String key = line.substring(0, pos).trim();
						String val = line.substring(pos+1).trim();
						// An empty key or empty value is not stored, so a=b followed by a= keeps
						// b. A repeated key overwrites its earlier value.
						if(key.length() > 0
						&& val.length() > 0) {
							put(key, val);
						}
					} catch(final Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** ストリームからプロパティをロードします。
	 */
	public void load(final InputStream in) throws IOException {
		// The bytes are decoded with getCharacterEncoding(), as load from a file does.
		load(new BufferedReader(new InputStreamReader(in, getCharacterEncoding())),
			getCharacterEncoding());
	}

	/** ファイルのプロパティを、指定のエンコーディングで保存します。
	 */
	public void store(final String file, final String header) throws IOException {
		store(file, header, null);
	}

	/** @see store(String, String)
	 */
	public void store(final String file, final String header, final String enc) throws IOException {
		store(new FileLocator(file), header, enc);
	}

	/** @see store(String, String)
	 */
	public void store(FileLocator file, final String header) throws IOException {
		store(file, header, null);
	}

	/** @see store(String, String, String)
	 */
	public void store(FileLocator file, final String header, String enc) throws IOException {
		// As in load, a non-null enc becomes this object's encoding.
		if(enc != null) {
			setCharacterEncoding(enc);
		}
		enc = getCharacterEncoding();
		this.fileName = file.toString();
		PrintWriter out = file.getPrintWriter(enc);
		try {
			store(out, header);
		} finally {
			out.close();
		}
	}

	/** 保存を初期化済みのライターへ実際に行います。
	 */
	private synchronized void store(PrintWriter out, String header) throws IOException {
		// '#' prefixes the header and the date line, so a later load skips both. A null header
		// writes no line, but the date line is always written.
		char c = COMMENTS.charAt(0);
		if(header != null)
			out.println(c + header);
		out.println(c + new Date().toString());

		Enumeration e = keys();
		while(e.hasMoreElements()) {
			// Both casts assume String keys and values; any other type put into the table makes
			// store throw ClassCastException.
			String key = (String) e.nextElement();
			// Plain get reads the raw value, so quotes are written back exactly as they were
			// loaded.
			String val = (String) get(key);
			// Empty values are skipped, matching load, which never stores them. Lines come out in
			// hash table order, not file order.
			if(val != null && val.length() > 0) {
				out.println(key + SEPARATOR + val);
			}
		}
		// Flushed but not closed; the file overloads close the writer in finally.
		out.flush();
	}

	/** stderrなどの、ちょっとしたものに出力したいときにどうぞ。
	 */
	public void store(OutputStream out, String header) {
		try {
			// The writer uses the platform default charset, not getCharacterEncoding(). The
			// caller's stream is flushed but left open, and any exception is ignored.
			store(new PrintWriter(new OutputStreamWriter(out)), header);
		} catch(final Exception e){
		}
	}

	/*****************************************************************************/
	/*                             プロパティ取得                                */
	/*****************************************************************************/

	/** 指定項目のプロパティを取得、項目は引用符で囲まれる場合があり、
	 *  それを取り外します。
	 */
	public String getProperty(final String key) {
		String rv = super.getProperty(key);
		if(rv != null) {
			// "" に囲まれた部分を取り外します。
			int len = rv.length();
			// At least two chars are needed, so a lone quote char is not taken as both ends. Two
			// quotes with nothing between give an empty string.
			if(len >= 2) {
				char c = rv.charAt(0);
				if(c == rv.charAt(len-1)) {
					if(QUOTECHARS.indexOf(c) >= 0) {
						rv = rv.substring(1, len-1);
					}
				}
			}
		}
		return rv;
	}

	/** 指定項目のプロパティを取得、項目は引用符で囲まれる場合があり、
	 *  それを取り外します。
	 */
	public String getProperty(final String key, final String defaultValue) {
		// Properties reads through getProperty(key), so quotes are stripped here too, and the
		// int, boolean and array getters, which read through this method, take a quoted "5" as 5.
		return super.getProperty(key, defaultValue);
	}

	/** string1 string2 string3の様な文字列を分解して配列で返します。区切文字は
	 *  パラメータで指定します。
	 */
	public String[] getProperty(final String name, final String[] def, final String delim) {
		String[] rv = def;
		// A missing key and an empty value both give an empty string here, and def is returned.
		String val = getProperty(name, "");
		if(val.length() > 0) {
			// StringTokenizer skips empty tokens, so a,,b split on a comma gives {a, b}. A value
			// made only of delimiters yields an empty array, not def.
			StringTokenizer params = new StringTokenizer(val, delim);
			Vector items = new Vector();
			while(params.hasMoreTokens()) {
				items.addElement(params.nextToken());
			}
			rv = new String[items.size()];
			items.copyInto(rv);
		}
		return rv;
	}

	/** 指定項目のプロパティを取得しintに変換して返します。
	 */
	public int getProperty(final String name, final int def) {
		int rv = def;
		try {
			String val = getProperty(name, "");
			if(val.length() > 0) {
				// A non-numeric or out-of-range value throws inside the try, and def is returned.
				rv = Integer.parseInt(val);
			}
		} catch(final Exception e) {
		}
		return rv;
	}

	/** 指定項目のプロパティを取得し、booleanに変換して返します。
	 *  "true"(大文字小文字は区別しない)以外の値はfalseになります。
	 */
	public boolean getProperty(final String name, final boolean def) {
		boolean rv = def;
		try {
			String val = getProperty(name, "");
			if(val.length() > 0) {
				// Boolean(String) is true only for "true" in any case. Any other non-empty value,
				// such as yes or 1, gives false, not def.
				rv = new Boolean(val).booleanValue();
			}
		} catch(final Exception e) {
		}
		return rv;
	}

	/** 指定セクションのプロパティを取得、項目は引用符で囲まれる場合があり
	 *  それを取り外します。
	 */
	public String[] getProperty(final String section, final String name, final String[] def, final String delim) {
		// The key is section.name; for example, section db with name hosts reads db.hosts.
		return getProperty(section + '.' + name, def, delim);
	}

	/** 指定セクションのプロパティを取得、項目は引用符で囲まれる場合があり
	 *  それを取り外します。
	 */
	public String getProperty(final String section, final String name, final String def) {
		return super.getProperty(section + '.' + name, def);
	}

	/** 指定セクションのプロパティを取得、項目は引用符で囲まれる場合があり
	 *  それを取り外します。
	 */
	public int getProperty(final String section, final String name, final int def) {
		return getProperty(section + '.' + name, def);
	}

	/** 指定セクションのプロパティを取得、項目は引用符で囲まれる場合があり
	 *  それを取り外します。
	 */
	public boolean getProperty(final String section, final String name, final boolean def) {
		return getProperty(section + '.' + name, def);
	}

	/** 指定セクションにプロパティを設定します。
	 *  キーは "section.name" の形式になり、大文字/小文字は区別されます。
	 */
	public Object setProperty(final String section, final String name, final String value) {
		// The value is stored as given, untrimmed and with its quotes. Hashtable.put rejects a
		// null value with NullPointerException.
		return put(section + '.' + name, value);
	}
}
