package jp.co.cybelio.vrq.sql.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.cybelio.vrq.sql.util.TextHashtable;
import jp.co.cybelio.vrq.sql.util.TextProperties;

/**
 * WINDOWS形式のプロファイルを取り扱うためのクラス
 * @see java.util.Properties
 */
public class WinProfile {

	/** コメントと認識される文字列 */
	protected static final String COMMENTS = ";";

	/** 引用符と認識される文字列 */
	protected static final String QUOTECHARS = "\"'";

	/** セクション要素名と認識される左記号 */
	protected static final String SECTION_LEFT_MARK = "[";

	/** セクション要素名と認識される右記号 */
	protected static final String SECTION_RIGHT_MARK = "]";

	/** 名前と値の分離文字列 */
	protected static final char SEPARATOR = '=';

	/** セクション名とHashtableのマッピングテーブル */
	private Hashtable sections = new TextHashtable();

	/** 読み込んだファイルのファイル名 */
	private String filename = "";

	/**
	 * プロファイルのファイル名を返します。
	 * load(String),load(FileLocator)、s tore(String),store(FileLocator)を
	 * 呼び出す度に内部バッファに保持しているファイル名は更新されます。
	 * @return 読み込んだファイルのファイル名
	 */
	public String toString() {
		// Empty until a load or store completes; a failing load or store leaves the previous name
		// in place.
		return filename;
	}

	/**
	 * 内部データの初期化を行います
	 */
	public void clear() {
		sections.clear();
	}

	/**
	 * セクション名を指定して、セクションの内容を消去します
	 */
	public void clear(String section) {
		sections.remove(section);
	}

	/**
	 * セクション名の配列を返します
	 * @return 全セクション名の配列
	 */
	public String[] getNames() {
		// Order follows the hashtable's enumeration, not the order in the file.
		return getNames(sections);
	}

	/**
	 * 指定のセクション名に含まれる項目名の配列を返します
	 * @param section セクション名
	 * @return セクション名に含まれる項目名の配列
	 */
	public String[] getNames(String section) {
		return getNames(getSection(section,false));
	}

	/** getNamesの実施処理 */
	protected String[] getNames(Hashtable obj) {
		String[] rv;
		if (obj != null) {
			rv = new String[obj.size()];
			int count = 0;
			Enumeration e = obj.keys();
			while (e.hasMoreElements())
				rv[count++] = e.nextElement().toString();
		}
		else {
			rv = new String[0];
		}
		return rv;
	}

	/**
	 * セクション名を指定して、セクションに属するデータのHashtableを取得します
	 * @param name セクション名
	 * @return セクションのデータを保持したHashtable
	 */
	protected Properties getSection(String name,boolean write) {
		Properties rv = (Properties)sections.get(name);
		if ((rv == null) && write)
			sections.put(name,rv = new TextProperties());
		return rv;
	}

	/**
	 * 指定、セクション・名前に対応する値を取得します。
	 * 値が 引用符で囲まれてる場合は、引用符を取り除いた値が返ります。
	 * @param section セクション名
	 * @param key 値の名前
	 * @return セクション・名前に対する値
	 */
	public String getProperty(String section, String key) {
		return getProperty(section, key, "");
	}

	/**
	 * 指定、セクション・名前に対応する値を取得します。
	 * 値が 引用符で囲まれてる場合は、引用符を取り除いた値が返ります。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param def 初期値(getPropertyの実行時に値の取得に失敗すると
	 * getPropertyは、この引数値を返します)
	 * @return セクション・名前に対する値
	 */
	public String getProperty(String section,String key,String def) {
		// Quotes are removed only when the same quote character opens and closes a value of at
		// least two characters: 'abc' gives abc, "abc' and a lone ' stay as they are. A missing
		// section or key returns def.
		Properties sec = getSection(section,false);
		if (sec != null) {
			String val = sec.getProperty(key,null);
			if (val != null) {
				int len = val.length();
				if (len >= 2) {
					char c = val.charAt(0);
					if ((QUOTECHARS.indexOf(c) >= 0) &&
						(val.charAt(len - 1) == c)) {
						val = val.substring(1,len - 1);
					}
				}
				def = val;
			}
		}
		return def;
	}

	/**
	 * 指定、セクション・名前に対応する値を取得します。
	 * delimで区切られた複数の項目を持つ場合は分解してその配列を返します。
	 * 指定した値に達しない場合は、defの値で補填します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param def defの値はデフォルト値として使用されます。項目数も配列と同
	 * 等の値がかえります。
	 * @param delim 区切り文字列
	 * @return セクション・名前に対する値の配列
	 */
	public String[] getProperty(String section,String key,String[] def,String delim) {
		// StringTokenizer drops empty items, so "a,,b" gives two tokens. Missing positions are
		// filled from def by index: value "a,b" with def {x,y,z} gives {a,b,z}. Extra tokens
		// beyond def.length are kept.
		StringTokenizer params = new StringTokenizer(getProperty(section, key, ""), delim);
		Vector items = new Vector();
		while (params.hasMoreTokens())
			items.addElement(params.nextToken());
		for (int i = items.size(); i < def.length; ++i)
			items.addElement(def[i]);
		String[] rv = new String[items.size()];
		items.copyInto(rv);
		return rv;
	}

	/**
	 * 指定、セクション・名前に対応する値を取得します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param def 初期値
	 * @return セクション・名前に対する値
	 */
	public int getProperty(String section, String key, int def) {
		// Empty, missing or non-numeric values all return def; parse errors are swallowed.
		try {
			String val = getProperty(section,key,"");
			if (val.length() > 0)
				def = Integer.parseInt(val);
		}
		catch (Exception e) {}
		return def;
	}

	/**
	 * 指定、セクション・名前に対応する値を取得します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param def 初期値
	 * @return セクション・名前に対する値
	 */
	public boolean getProperty(String section, String key, boolean def) {
		// Only an empty or missing value returns def; any other text except "true" (any case)
		// gives false.
		try {
			String val = getProperty(section,key,"");
			if (val.length() > 0)
				def = Boolean.valueOf(val).booleanValue();
		}
		catch (Exception e) {}
		return def;
	}

	/**
	 * 指定、セクション・名前に対応する値を設定します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param val 値
	 */
	public void setProperty(String section, String key, String val) {
		// Creates the section if it does not exist.
		getSection(section,true).put(key,val);
	}

	/**
	 * 指定、セクション・名前に対応する値を設定します。
	 * 配列の場合は、要素間をdelimで区切られた文字列形式で保存します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param val 値の配列
	 * @param delim 区切り文字列
	 */
	public void setProperty(String section,String key,String[] val,String delim) {
		// An empty array stores "", which store() omits and getProperty reads back as missing.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < val.length; ++i) {
			if (i > 0)
				sb.append(delim);
			sb.append(val[i]);
		}
		setProperty(section,key,sb.toString());
	}

	/**
	 * 指定、セクション・名前に対応する値を設定します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param val 値
	 */
	public void setProperty(String section, String key, int val) {
		setProperty(section,key,String.valueOf(val));
	}

	/**
	 * 指定、セクション・名前に対応する値を設定します。
	 * @param section セクション名
	 * @param key 値の名前
	 * @param val 値
	 */
	public void setProperty(String section, String key, boolean val) {
		// Written as "true" or "false", which the boolean getProperty reads back.
		setProperty(section,key,val ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
	}

	/**
	 * 指定のファイルパスから対象のプロファイルを読込みします。
	 * 同じ名前を持つ項目が存在する場合は最後の設定で上書きされます
	 * @param file ファイルパス
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 * @see #load(String,String)
	 */
	public void load(String file) throws IOException {
		load(file,null);
	}

	/**
	 * 指定のファイルパスから対象のプロファイルを読込みします。
	 * 同じ名前を持つ項目が存在する場合は最後の設定で上書きされます
	 * @param file ファイルパス
	 * @param enc エンコードタイプ
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 */
	public void load(String file,String enc) throws IOException {
		load(new FileLocator(file),enc);
	}

	/**
	 * 指定のファイルパスから対象のプロファイルを読込みします。
	 * 同じ名前を持つ項目が存在する場合は最後の設定で上書きされます
	 * @param file ファイルロケータ
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 * @see #load(FileLocator,String)
	 */
	public void load(FileLocator file) throws IOException {
		load(file,null);
	}

	/**
	 * 指定のファイルパスから対象のプロファイルを読込みします。
	 * 同じ名前を持つ項目が存在する場合は最後の設定で上書きされます
	 * @param file ファイルパス
	 * @param enc エンコードタイプ
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 */
	public void load(FileLocator file,String enc) throws IOException {
		// The reader is closed even when parsing fails. Entries are merged into the current
		// contents, which are not cleared first.
		BufferedReader br = file.getBufferedReader(enc);
		try {
			load(br);
		}
		finally {
			br.close();
		}
		filename = file.toString();
	}

	/** load(FileLocator,String)の実施処理 */
	protected synchronized void load(BufferedReader br) throws IOException {
		// Parsing rules: lines are trimmed; lines starting with ';' are skipped. "[name]" switches
		// the current section, and "[]" gives an empty name, so entries are ignored until the next
		// header. Entries before any header are ignored. The split is at the first '=', so values
		// may contain '='. A line with no key or an empty value is ignored and leaves any earlier
		// value. A later duplicate key overwrites.
		String section = "";
		for (;;) {
			String line = br.readLine();
			if (line == null)
				break;
			line = line.trim();
			if ((line.length() > 0) && (COMMENTS.indexOf(line.charAt(0)) < 0)) {
				if (line.startsWith(SECTION_LEFT_MARK) && line.endsWith(SECTION_RIGHT_MARK))
					section = line.substring(SECTION_LEFT_MARK.length(),
						line.length() - SECTION_RIGHT_MARK.length());
				else if (section.length() > 0) {
					int pos = line.indexOf(SEPARATOR);
					if (pos > 0) {
						String key = line.substring(0,pos).trim();
						String val = line.substring(pos + 1).trim();
						if (val.length() > 0)
							setProperty(section,key,val);
					}
				}
			}
		}
	}

	/**
	 * セクション名の変更を行います
	 * @param old_name 旧セクション名
	 * @param new_name 新セクション名
	 * @return 常にtrueを返します
	 */
	protected boolean changeSectionName(String old_name,String new_name) {
		return true;
	}

	/** キーと値がともに空でない場合のみ値を設定します */
	protected void setProperty0(String section, String key, String val) {
		if ((key.length() > 0) && (val.length() > 0))
			setProperty(section,key,val);
	}

	/**
	 * 指定のプロファイルのファイルパスへ対象のプロファイルを保存します。
	 * @param file ファイルパス
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 * @see #store(String,String)
	 */
	public void store(String file) throws IOException {
		store(file,null);
	}

	/**
	 * 指定のプロファイルのファイルパスへ対象のプロファイルを保存します。
	 * @param file ファイルパス
	 * @param enc エンコードタイプ
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 */
	public void store(String file,String enc) throws IOException {
		store(new FileLocator(file),enc);
	}

	/**
	 * 指定のプロファイルのファイルパスへ対象のプロファイルを保存します。
	 * @param file ファイルロケータ
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 * @see #store(String,String)
	 */
	public void store(FileLocator file) throws IOException {
		store(file,null);
	}

	/**
	 * 指定のプロファイルのファイルパスへ対象のプロファイルを保存します。
	 * @param file ファイルパス
	 * @param enc エンコードタイプ
	 * @exception java.io.IOException ファイルのオープンエラーなどの場合
	 */
	public void store(FileLocator file,String enc) throws IOException {
		// The writer is closed even when writing fails; the file name is updated only afterwards.
		PrintWriter out = file.getPrintWriter(enc);
		try {
			store(out);
		}
		finally {
			out.close();
		}
		filename = file.toString();
	}

	/** store(String,String)の実施処理を行います */
	protected synchronized void store(PrintWriter out) throws IOException {
		// A section with no non-empty values is still written as a bare header. Values are written
		// raw, so quotes survive a round trip.
		Enumeration e = sections.keys();
		while (e.hasMoreElements()) {
			String section = e.nextElement().toString();
			out.println(SECTION_LEFT_MARK + section + SECTION_RIGHT_MARK);
			Properties sec = (Properties)sections.get(section);
			Enumeration s = sec.keys();
			while (s.hasMoreElements()) {
				String key = s.nextElement().toString();
				String val = sec.getProperty(key);
				if ((val != null) && (val.length() > 0))
					out.println(key + SEPARATOR + val);
			}
			out.println(); // 見易いから改行入れときます
		}
		out.flush();
	}

  /**
   * Parses the string as profile text merged into the current contents; the stored file name is
   * not changed.
   */
  public void loadVrqString(String vrqString, String enc) throws
      java.io.IOException {
    load(new BufferedReader(new StringReader(vrqString)));
  }

}
