/*
 * Reads a VRQ settings file in INI form into a VrqObject, using two passes: one finds the
 * character set, and the second reads each line either as a key=value entry or as a [SECTION]
 * header. The most recent header decides which set...Value method receives each entry. It is held
 * as a section-type constant and, for numbered headers such as [COL3], a 1-based number. A
 * numbered sub-section is filled only after its parent section has created it, through a COUNT
 * entry or, for tables, a DB<n> entry in [DATABASE]. After reading, every query column gets the
 * same condition count, and files older than version 7.0 are converted to JDBC settings by
 * upgrade.
 */
package jp.co.cybelio.vrq.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.StringTokenizer;

import jp.co.cybelio.vrq.VrqObjectConfiguration;
import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.ApplicationSection;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.DatabaseSubSection;
import jp.co.cybelio.vrq.om.FieldInfo;
import jp.co.cybelio.vrq.om.FileoptionSection;
import jp.co.cybelio.vrq.om.JoinSection;
import jp.co.cybelio.vrq.om.JoinSubSection;
import jp.co.cybelio.vrq.om.QuerySection;
import jp.co.cybelio.vrq.om.QuerySubSection;
import jp.co.cybelio.vrq.om.ResultSection;
import jp.co.cybelio.vrq.om.ResultSubSection;
import jp.co.cybelio.vrq.om.SchemaSection;
import jp.co.cybelio.vrq.om.ScrollboxSection;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.om.WindowSection;
import jp.co.cybelio.vrq.util.DispCommandConverter;
import jp.co.cybelio.vrq.util.SortCommandConverter;
import jp.co.cybelio.vrq.util.TotalCommandConverter;

/**
 * Each load call keeps its position state in local variables; the only instance state is
 * entryFormat, and MessageFormat is not synchronized, so one instance should not load on two
 * threads at once.
 */
public class VrqIniFileReader implements VrqFileReader {

	/**
	 * Shared singleton that supplies the default charset when none is detected and the converters
	 * used for SORT, TOTAL and DISP values.
	 */
	private static VrqObjectConfiguration config =
		VrqObjectConfiguration.getInstance();

	/**
	 * searchEncoding stops once more than this many physical lines, blank ones included, have been
	 * read without finding an encoding; the check runs only after an undecisive entry inside
	 * [APPLICATION].
	 */
	private static int ENCODING_CHECK_LINES = 10;

	/**
	 * Splits an entry at its first '=': the key is the text before it and the value is the rest,
	 * so "A=B=C" gives key A and value B=C. A line with no '=' fails to parse and is treated as a
	 * section header. ENTRY_PATTERN is declared below but is static, so it is already set when
	 * this instance field is built.
	 */
	private MessageFormat entryFormat =
		new MessageFormat(ENTRY_PATTERN);

	private static String ENTRY_PATTERN = "{0}={1}";

	/**
	 * MessageFormat element that parses an integer; appended to a prefix, it pulls the number out
	 * of names such as [COL3], DB2 or CONDITION4.
	 */
	private static String SECTION_NUMBER_PATTERN = "{0,number,integer}";

	/**
	 * Charset assumed for a file whose VERSION major number is below 7 and which has no ENCODING
	 * line before that VERSION line.
	 */
	private static String BEFORE_7_0_ENCODING = "MS932";

	private static final String LEFT_BRACKET = "[";

	private static final String RIGHT_BRACKET = "]";

	private static final String DOUBLE_QUOTE = "\"";

	private static final String LEFT_BRACE = "{";
	private static final String RIGHT_BRACE = "}";

	private static final String EQUAL = "=";

	private static final char SEMI_COLON = ';';

	/**
	 * Start of the ODBC URL built by upgrade; it already ends in ';', so the connect string can
	 * follow it directly.
	 */
	private static final String PREFIX_ODBC_URL =
		"jdbc:odbc:;";

	private static final String PREFIX_OCI8_URL =
		"jdbc:oracle:oci8:@";

	private static final String OCI8_CLASSNAME =
		"oracle.jdbc.driver.OracleDriver";

	/**
	 * Compared against an upper-cased connect string, so a dbq= already present in any letter case
	 * is detected.
	 */
	private static final String KEY_PREFIX_DBQ = "DBQ=";

	// section types
	private static final int APPLICATION = 1;
	private static final int FILEOPTION = 2;
	private static final int WINDOW = 3;
	private static final int SCROLLBOX = 4;
	private static final int SCHEMA = 5;
	private static final int DATABASE = 6;
	private static final int DATABASE_SUB_SECTION = 7;
	private static final int JOIN = 8;
	private static final int JOIN_SUB_SECTION = 9;
	private static final int QUERY = 10;
	private static final int QUERY_SUB_SECTION = 11;
	private static final int RESULT = 12;
	private static final int RESULT_SUB_SECTION = 13;

	// prefixes of numbered sub section names
	private static final String DATABASE_SUB_SECTION_KEY = "DB";
	private static final String JOIN_SUB_SECTION_KEY = "JOIN";
	private static final String QUERY_SUB_SECTION_KEY = "COL";
	/**
	 * These prefix tests in matchSection are case-sensitive, unlike the fixed section names, so
	 * [col3] is not recognised while [query] is.
	 */
	private static final String RESULT_SUB_SECTION_KEY = "RESULT_COL";

	/**
	 * Detects the charset with searchEncoding; when none is found it passes null, and the
	 * two-argument load then uses the configured default.
	 */
	public VrqObject load(File vrqFile)
		throws IOException, VrqObjectException {

		String enc = searchEncoding(vrqFile);

		return load(vrqFile, enc);
	}

	/**
	 * Two values carry across lines: sectionType and sectionNo, which only header lines set and
	 * every following entry reads.
	 */
	public VrqObject load(File vrqFile, String encoding)
		throws IOException, VrqObjectException {

		String enc = encoding;

		if (enc == null) {
			enc = config.getVrqEncoding();
		}

		VrqObject vrqObject = new VrqObject();
		// Empties the query column list, so that it holds only the columns that COUNT in [QUERY]
		// creates.
		vrqObject.getQuerySection().clear();

		FileInputStream fis = new FileInputStream(vrqFile);

		InputStreamReader isr = new InputStreamReader(fis, enc);
		BufferedReader reader = new BufferedReader(isr);

		int cnt = 0;
		// -1 means that no recognised section has been seen yet, or that the last header was
		// unknown.
		int sectionType = -1;
		int sectionNo = -1;

		String line = null;

		while ((line = reader.readLine()) != null) {

			cnt++;

			// Trimmed first, so that indented entries and headers with surrounding spaces still
			// match.
			line = line.trim();

			if (line.length() == 0) {
				continue;
			}

			String key = null;
			String value = null;

			try {
				// A ParseException here means the line has no '='. Control then moves to the
				// header handling in the catch block.
				Object[] objs = entryFormat.parse(line);
				key = objs[0].toString();
				value = objs[1].toString();

				// Entries before the first recognised header, or under an unknown one, are
				// ignored.
				if (sectionType == -1) {
					continue;
				} else if (sectionType == APPLICATION) {
					setApplicationSectionValue(vrqObject, key, value);
				} else if (sectionType == FILEOPTION) {
					setFileoptionSectionValue(vrqObject, key, value);
				} else if (sectionType == WINDOW) {
					setWindowSectionValue(vrqObject, key, value);
				} else if (sectionType == SCROLLBOX) {
					setScrollboxSectionValue(vrqObject, key, value);
				} else if (sectionType == SCHEMA) {
					setSchemaSectionValue(vrqObject, key, value);
				} else if (sectionType == DATABASE) {
					setDatabaseSectionValue(vrqObject, key, value);
				} else if (sectionType ==
					DATABASE_SUB_SECTION) {
					setDatabaseSubSectionValue(vrqObject, sectionNo, key, value);
				} else if (sectionType == JOIN) {
					setJoinSectionValue(vrqObject, key, value);
				} else if (sectionType == JOIN_SUB_SECTION) {
					setJoinSubSectionValue(vrqObject, sectionNo, key, value);
				} else if (sectionType == QUERY) {
					setQuerySectionValue(vrqObject, key, value);
				} else if (sectionType ==
					QUERY_SUB_SECTION) {
					setQuerySubSectionValue(vrqObject, sectionNo, key, value);
				} else if (sectionType == RESULT) {
					setResultSectionValue(vrqObject, key, value);
				} else if (sectionType ==
					RESULT_SUB_SECTION) {
					setResultSubSectionValue(vrqObject, sectionNo, key, value);
				}
			} catch (ParseException pe) {
				// Any line without '=' replaces the current section. A stray line of this kind
				// inside a section therefore makes the entries after it be ignored until the next
				// valid header.
				sectionType = matchSection(line);

				StringBuffer sb = new StringBuffer(LEFT_BRACKET);
				if (sectionType ==
					DATABASE_SUB_SECTION) {
					sb.append(DATABASE_SUB_SECTION_KEY);
				} else if (sectionType == JOIN_SUB_SECTION) {
					sb.append(JOIN_SUB_SECTION_KEY);
				} else if (sectionType == QUERY_SUB_SECTION) {
					sb.append(QUERY_SUB_SECTION_KEY);
				} else if (sectionType ==
					RESULT_SUB_SECTION) {
					sb.append(RESULT_SUB_SECTION_KEY);
				}

				// Only the four numbered types added a prefix, and for them the number is read
				// back: "[COL3]" with the pattern "[COL{0,number,integer}" gives sectionNo 3.
				// Fixed sections leave sectionNo at -1.
				if (sb.length() > 1) {
					sb.append(SECTION_NUMBER_PATTERN);

					MessageFormat mf = new MessageFormat(sb.toString());

					try {
						Object[] objs = mf.parse(line);
						sectionNo = ((Number)objs[0]).intValue();
					} catch (ParseException pex) {
						sectionNo = -1;
					}
				} else {
					sectionNo = -1;
				}
			}
		}

		reader.close();

		// Finds the largest condition count of any column. If that exceeds the default, every
		// column is raised to it, so all columns hold the same number of CONDITION slots; for
		// example, counts 2 and 5 with a default below 5 both become 5.
		QuerySection qs = vrqObject.getQuerySection();

		int max = 0;
		for (Iterator it = qs.iterator(); it.hasNext();) {
			QuerySubSection qss = (QuerySubSection)it.next();
			int size = qss.getConditionCount();

			if (size > max) {
				max = size;
			}
		}

		if (max > QuerySubSection.DEFAULT_CONDITION_COUNT) {
			for (Iterator it = qs.iterator(); it.hasNext();) {
				QuerySubSection qss = (QuerySubSection)it.next();
				qss.setConditionCount(max);
			}
		}

		// 7.0より前のバージョンからロードした場合は、７．０に
		// アップグレードする。
		if (before7_0(vrqObject.getApplicationSection().getVersion())) {
			// Runs only after every entry has been read, because the conversion needs KIND,
			// CONNECT, DBQ, the file DSN path and RTMODE together.
			upgrade(vrqObject);
		}

		vrqObject.setPath(vrqFile.getAbsolutePath());

		return vrqObject;
	}

	/**
	 * Reads the file as ISO8859_1, which maps each byte to one char, so the ASCII keys in
	 * [APPLICATION] are readable whatever the real charset is. Returns a non-empty ENCODING value,
	 * MS932 for a pre-7 VERSION seen first, or null when neither is found before [FILEOPTION], the
	 * line limit or the end of the file.
	 */
	protected String searchEncoding(File vrqFile)
		throws IOException, VrqObjectException {

		String enc = null;

		FileInputStream fis = new FileInputStream(vrqFile);
		InputStreamReader isr = new InputStreamReader(fis, "ISO8859_1");
		BufferedReader reader = new BufferedReader(isr);

		try {
			int cnt = 0;
			// Set once the [APPLICATION] header is seen; entries before that header are skipped.
			boolean isInAppSect = false;
			String line = null;

			while ((line = reader.readLine()) != null) {

				cnt++;

				line = line.trim();

				if (line.length() == 0) {
					continue;
				}

				// The header tests here are case-sensitive prefix checks, unlike those in
				// matchSection.
				if (line.startsWith("[APPLICATION]")) {
					isInAppSect = true;
				} else if (line.startsWith("[FILEOPTION]")) {
					break;
				} else {
					if (!isInAppSect) {
						continue;
					}
					String key = null;
					String value = null;

					try {
						Object[] objs = entryFormat.parse(line);
						key = objs[0].toString();
						value = objs[1].toString();

						// An empty ENCODING still stops the search and leaves null, so load falls
						// back to the configured charset.
						if (key.equals("ENCODING")) {
							if (value.length() > 0) {
								enc = value;
							}
							break;
						} else if (key.equals("VERSION") &&
							before7_0(value)) {
							// Whichever of ENCODING or a pre-7 VERSION comes first decides the
							// result; a VERSION of 7 or later does not stop the search.
							enc = BEFORE_7_0_ENCODING;
							break;
						}
					} catch (ParseException pe) {
						continue;
					}
					if (cnt > ENCODING_CHECK_LINES && enc == null) {
						break;
					}
				}
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			reader.close();
		}

		return enc;
	}

	/**
	 * Parses the integer before the first '.'; "6.5" gives 6 and true, and "7.0" gives 7 and
	 * false.
	 */
	private boolean before7_0(String version) {

		int pos = version.indexOf(".");

		String major = version.substring(0, pos);

		int ver = Integer.parseInt(major);

		if (ver < 7) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a section-type constant, or -1 for anything else. Fixed names must match exactly,
	 * ignoring case. A bracketed name with a DB, JOIN, COL or RESULT_COL prefix counts only when
	 * the rest parses as an int: "[DB2]" gives DATABASE_SUB_SECTION, and "[DBX]" gives -1.
	 */
	private int matchSection(String line) {

		int ret = -1;

		if (line.equalsIgnoreCase("[APPLICATION]")) {
			ret = APPLICATION;
		} else if (line.equalsIgnoreCase("[FILEOPTION]")) {
			ret = FILEOPTION;
		} else if (line.equalsIgnoreCase("[WINDOW]")) {
			ret = WINDOW;
		} else if (line.equalsIgnoreCase("[SCROLLBOX]")) {
			ret = SCROLLBOX;
		} else if (line.equalsIgnoreCase("[SCHEMA]")) {
			ret = SCHEMA;
		} else if (line.equalsIgnoreCase("[DATABASE]")) {
			ret = DATABASE;
		} else if (line.equalsIgnoreCase("[JOIN]")) {
			ret = JOIN;
		} else if (line.equalsIgnoreCase("[QUERY]")) {
			ret = QUERY;
		} else if (line.equalsIgnoreCase("[RESULT]")) {
			ret = RESULT;
		} else {

			String tmp = null;

			if (line.startsWith(LEFT_BRACKET) && line.endsWith(RIGHT_BRACKET)) {
				tmp = line.substring(1, line.length()-1);

				if (tmp.startsWith(DATABASE_SUB_SECTION_KEY)) {
					tmp = tmp.substring(
						DATABASE_SUB_SECTION_KEY.length());
					ret = DATABASE_SUB_SECTION;
				} else if (tmp.startsWith(JOIN_SUB_SECTION_KEY)) {
					tmp = tmp.substring(
						JOIN_SUB_SECTION_KEY.length());
					ret = JOIN_SUB_SECTION;
				} else if (tmp.startsWith(QUERY_SUB_SECTION_KEY)) {
					tmp = tmp.substring(
						QUERY_SUB_SECTION_KEY.length());
					ret = QUERY_SUB_SECTION;
				} else if (tmp.startsWith(RESULT_SUB_SECTION_KEY)) {
					tmp = tmp.substring(
						RESULT_SUB_SECTION_KEY.length());
					ret = RESULT_SUB_SECTION;
				}

				// A bracketed name with no known prefix keeps ret at -1 whether or not its text
				// parses.
				try {
					Integer.parseInt(tmp);
				} catch (NumberFormatException e) {
					ret = -1;
				}
			}
		}

		return ret;
	}

	/**
	 * Unknown keys are ignored here and in the other set...Value methods.
	 */
	private void setApplicationSectionValue(VrqObject vrqObject, String key,
		String value) {

		ApplicationSection as = vrqObject.getApplicationSection();

		if (key.equals("NAME")) {
			as.setName(value);
		} else if (key.equals("VERSION")) {
			as.setVersion(value);
		} else if (key.equals("MBSPACE")) {
			as.setMbspace(value);
		} else if (key.equals("ENCODING")) {
			as.setEncoding(value);
		}
	}

	private void setFileoptionSectionValue(VrqObject vrqObject, String key,
		String value) {

		FileoptionSection fs = vrqObject.getFileoptionSection();

		if (key.equals("TITLE")) {
			fs.setTitle(value);
		} else if (key.equals("REPORTFILE")) {
			fs.setReportFile(value);
		} else if (key.equals("SORT")) {
			// A non-numeric SORT is skipped and the previous value is kept; the other integer
			// fields in this class follow the same rule.
			try {
				fs.setSort(Integer.parseInt(value));
			} catch (NumberFormatException nfe) {
			}
		}
	}

	private void setWindowSectionValue(VrqObject vrqObject, String key,
		String value) {

		WindowSection ws = vrqObject.getWindowSection();

		try {
			if (key.equals("TOP")) {
				ws.setTop(Integer.parseInt(value));
			} else if (key.equals("LEFT")) {
				ws.setLeft(Integer.parseInt(value));
			} else if (key.equals("WIDTH")) {
				ws.setWidth(Integer.parseInt(value));
			} else if (key.equals("HEIGHT")) {
				ws.setHeight(Integer.parseInt(value));
			}
		} catch (NumberFormatException nfe) {
		}
	}

	private void setScrollboxSectionValue(VrqObject vrqObject, String key,
		String value) {

		ScrollboxSection ss = vrqObject.getScrollboxSection();

		try {
			if (key.equals("HEIGHT")) {
				ss.setHeight(Integer.parseInt(value));
			}
		} catch (NumberFormatException nfe) {
		}
	}

	private void setSchemaSectionValue(VrqObject vrqObject, String key,
		String value) {

		SchemaSection ss = vrqObject.getSchemaSection();

		// Each key names a schema item, and 0 or 1 sets its visibility; any other value is
		// ignored.
		if (value.equals("0")) {
			ss.setVisible(key, false);
		} else if (value.equals("1")) {
			ss.setVisible(key, true);
		}
	}

	private void setDatabaseSectionValue(VrqObject vrqObject, String key,
		String value) {

		DatabaseSection ds = vrqObject.getDatabaseSection();

		// KIND and DBQ are stored as read; for pre-7.0 files, upgrade derives the JDBC kind,
		// driver class and URL from them.
		if (key.equals("KIND")) {
			ds.setKind(value);
		} else if (key.equals("JDBC")) {
			ds.setJdbc(value);
		} else if (key.startsWith("LIBRARYPATH")) {
			ds.addLibraryPath(value);
		} else if (key.equals("CLASSNAME")) {
			ds.setClassName(value);
		} else if (key.equals("DATABASEURL")) {
			ds.setDatabaseUrl(value);
		} else if (key.startsWith("PARAM")) {
			// Quotes are removed before the value is split at its first '='. A bracketed name
			// becomes a driver property and anything else becomes a URL parameter: "[user]=a" sets
			// driver property user to a, and "port=1" sets URL parameter port to 1.
			String param = removeDoubleQuote(value);
			int pos = param.indexOf(EQUAL);

			if (pos < 0) {
				return;
			}

			String paramKey = param.substring(0, pos);
			String paramValue = param.substring(pos+1);

			if (paramKey.startsWith(LEFT_BRACKET)
				&& paramKey.endsWith(RIGHT_BRACKET)) {

				paramKey = paramKey.substring(
					1, paramKey.length() - RIGHT_BRACKET.length());

				ds.setDriverProperty(paramKey, paramValue);
			} else {
				ds.setUrlParameter(paramKey, paramValue);
			}

		} else if (key.equals("FORMAT")) {
			try {
				int intValue = Integer.parseInt(value);
				ds.setFormat(intValue);
			} catch (NumberFormatException nfe) {
				// "?" is the only non-numeric FORMAT kept, stored as JOIN_FORMAT_AUTO. Other
				// non-numbers leave the format unchanged.
				if (value.equals("?")) {
					ds.setFormat(DatabaseSection.JOIN_FORMAT_AUTO);
				}
			}
		} else if (key.equals("RTMODE")) {
			try {
				int intValue = Integer.parseInt(value);
				ds.setRtmode(intValue);
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("CONNECT")) {
			// Stored raw first, so the value stays as written when it names no FILEDSN.
			ds.setConnect(value);
			// Extracts the file DSN path with a case-insensitive search. From
			// "FILEDSN=a.dsn;UID=u" it cuts at the next ';' to get "FILEDSN=a.dsn", then keeps the
			// part after '=', which is "a.dsn".
			int posFileDsn = value.toUpperCase().indexOf("FILEDSN");
			if (posFileDsn < 0) {
				return;
			}
			String postStr = value.substring(posFileDsn);
			int pos2 = postStr.indexOf(SEMI_COLON);
			String fileDsnPath = null;
			if (pos2 >= 0) {
				 fileDsnPath = postStr.substring(0, pos2);
			} else {
				fileDsnPath = postStr;
			}
			int pos3 = fileDsnPath.indexOf(EQUAL);
			if (pos3 >= 0) {
				fileDsnPath = fileDsnPath.substring(pos3 + 1);
			}
			ds.setFileDsnPath(fileDsnPath);

			// Replaces the stored connect string with one that merges the DSN file's entries with
			// this value; when the file does not exist, the raw value is kept.
			String param = loadFileDSN(fileDsnPath, value);
			ds.setConnect(param);

		} else if (key.equals("DBQ")) {
			// DBQ is tested before the DB prefix below, so it is not taken for a table entry.
			ds.setDbq(value);
		} else if (key.startsWith(DATABASE_SUB_SECTION_KEY)) {
			MessageFormat mf = new MessageFormat(DATABASE_SUB_SECTION_KEY
				+ SECTION_NUMBER_PATTERN);

			try {
				Object[] objs = mf.parse(key);
				int subNo = ((Number)objs[0]).intValue();
				if (subNo < 1) {
					return;
				}
				int diff = subNo - ds.getTableCount();
				for (int i = 0; i < diff; i++) {
					ds.add(new DatabaseSubSection());
				}
				DatabaseSubSection dss = ds.get(subNo - 1);
				dss.setName(value);
			} catch (ParseException pe) {
			}
		}
	}

	/**
	 * Builds a connect string from a DSN file and the CONNECT value. Entries after the [ODBC] line
	 * come first. They are followed by entries of conn whose key, compared without case, is not
	 * already present, so the file wins on duplicates. Surrounding quotes on conn are removed and
	 * put back on the result.
	 */
	private String loadFileDSN(String path,	String conn) {

		File fileDsn = new File(path);

		if (!fileDsn.exists()) {
			return conn;
		}

		// Rows start as empty pairs. Rows with an empty key are skipped when the result is built,
		// so unused rows and blank file lines add nothing.
		String[][] keyAndValue = new String[30][2];
		for (int i=0; i<keyAndValue.length; i++) {
			keyAndValue[i][0] = "";
			keyAndValue[i][1] = "";
		}

		int index = 0;
		try {
			boolean ready = false;
			BufferedReader br = new BufferedReader(new FileReader(fileDsn));
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.toUpperCase().indexOf("[ODBC]") >= 0) {
					ready = true;
				} else if (ready) {
					// The key is the first '='-separated token on the line and the value is the
					// last one.
					StringTokenizer st = new StringTokenizer(line, "=");
					String dsnKey = "";
					String dsnValue = "";
					while (st.hasMoreTokens()) {
						if (dsnKey.equals("")) {
							dsnKey = st.nextToken();
						} else {
							dsnValue = st.nextToken();
						}
					}
					// Grows the table once all rows are used; the same check guards the second
					// fill below.
					if (index >= keyAndValue.length) {
						keyAndValue = growEntries(keyAndValue);
					}
					keyAndValue[index][0] = dsnKey;
					keyAndValue[index][1] = dsnValue;
					index++;
				}
			}
			br.close();
		} catch (Exception ex) {
			// A read failure is printed, and the rows read up to that point are still used.
			ex.printStackTrace();
		}

		boolean hasDoubleQuote = false;
		if (conn.startsWith(DOUBLE_QUOTE) && conn.endsWith(DOUBLE_QUOTE)) {
			hasDoubleQuote = true;
			conn = conn.substring(1, conn.length()-1);
		}
		// Open '{' minus '}' seen so far. While this is positive, the pieces of a value such as
		// DRIVER={A;B} are collected across ';' tokens instead of starting a new entry.
		int braceCount = 0;

		String key ="";
		StringBuffer val = new StringBuffer();
		// Delimiters come back as tokens. Inside braces they are appended to val; outside braces
		// they form a key of ";" that is skipped below.
		StringTokenizer st1 = new StringTokenizer(conn, ";", true);
		while (st1.hasMoreTokens()) {
			String token = st1.nextToken();

			if (braceCount == 0) {
				key = "";
				val = new StringBuffer();
			}

			StringTokenizer st2 = new StringTokenizer(token, EQUAL);

			int cnt = st2.countTokens();
			// Outside braces, the first '='-piece is the key and the rest are appended to val,
			// dropping the '=' between them.
			for (int i=0; i<cnt; i++) {
				String token2 = st2.nextToken();

				if (braceCount > 0) {
					val.append(token2);
				} else if (i == 0) {
					key = token2;
				} else {
					val.append(token2);
				}

				for (int j=0; j<token2.length(); j++) {
					char c = token2.charAt(j);

					if (c == '{') {
						braceCount++;
					} else if (c == '}') {
						braceCount--;
					}
				}
			}

			if (braceCount == 0 && !key.equals(";")) {
				boolean exists = false;
				for (int i=0; i<index; i++) {
					if (keyAndValue[i][0].equalsIgnoreCase(key)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					if (index >= keyAndValue.length) {
						keyAndValue = growEntries(keyAndValue);
					}
					keyAndValue[index][0] = key;
					keyAndValue[index][1] = val.toString();
					index++;
				}
			}
		}

		// Take file entries DRIVER=X and DBQ=a.mdb, and conn "FILEDSN=a.dsn;UID=u". The rows end
		// as DRIVER, DBQ, FILEDSN, UID, and the result is
		// "DRIVER={X};DBQ=a.mdb;FILEDSN=a.dsn;UID=u".
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<keyAndValue.length; i++) {
			String dsnKey = keyAndValue[i][0];
			String dsnVal = keyAndValue[i][1];
			if (dsnKey.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(SEMI_COLON);
			}
			sb.append(dsnKey);
			sb.append(EQUAL);
			// Only the DRIVER value is wrapped in braces.
			if (dsnKey.equalsIgnoreCase("DRIVER")) {
				sb.append(LEFT_BRACE);
				sb.append(dsnVal);
				sb.append(RIGHT_BRACE);
			} else {
				sb.append(dsnVal);
			}
		}
		if (hasDoubleQuote) {
			return DOUBLE_QUOTE + sb.toString() + DOUBLE_QUOTE;
		} else {
			return sb.toString();
		}
	}

	/**
	 * Doubles the row count, for example from 30 to 60. The existing rows are shared, and the new
	 * ones are filled with empty pairs so the empty-key checks still hold.
	 */
	private static String[][] growEntries(String[][] entries) {
		String[][] larger = new String[entries.length * 2][];
		System.arraycopy(entries, 0, larger, 0, entries.length);
		for (int i = entries.length; i < larger.length; i++) {
			larger[i] = new String[] { "", "" };
		}
		return larger;
	}

	/**
	 * seq is the number from a [DB<n>] header. Entries are dropped for seq -1 and for a table not
	 * yet declared by DB<n> in [DATABASE].
	 */
	private void setDatabaseSubSectionValue(VrqObject vrqObject, int seq, String key,
		String value) {

		DatabaseSection ds = vrqObject.getDatabaseSection();

		DatabaseSubSection dss = null;
		if (seq < 1 || seq > ds.getTableCount()) {
			return;
		}
		dss = ds.get(seq - 1);

		if (key.equals("LEFT")) {
			try {
				dss.setLeft(Integer.parseInt(value));
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("TOP")) {
			try {
				dss.setTop(Integer.parseInt(value));
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("WIDTH")) {
			try {
				dss.setWidth(Integer.parseInt(value));
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("HEIGHT")) {
			try {
				dss.setHeight(Integer.parseInt(value));
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("COUNT")) {
			// the field count follows from the F<n> entries
		} else {
			// The pattern F{0,number,integer}{1} splits a field key into a number and a suffix:
			// "F3" gives 3 and "", and "F3_TYPE" gives 3 and "_TYPE". The field list grows to at
			// least n, so fields may arrive in any order.
			String pattern = new StringBuffer()
				.append("F")
				.append(SECTION_NUMBER_PATTERN)
				.append("{1}")
				.toString();

			MessageFormat mf = new MessageFormat(pattern);

			try {
				Object[] objs = mf.parse(key);
				int sectionNo = ((Number)objs[0]).intValue();
				if (sectionNo < 1) {
					return;
				}
				int diff = sectionNo - dss.getCount();
				for (int i = 0; i < diff; i++) {
					dss.add(new FieldInfo());
				}
				FieldInfo fi = dss.get(sectionNo - 1);

				if (objs[1].toString().length() == 0) {
					fi.setName(value);
				} else if (objs[1].toString().equals("_TYPE")) {
					try {
						fi.setType(Integer.parseInt(value));
					} catch (NumberFormatException nfe) {
					}
				} else if (objs[1].toString().equals("_LENGTH")) {
					try {
						fi.setLength(Integer.parseInt(value));
					} catch (NumberFormatException nfe) {
					}
				}
			} catch (ParseException pe) {
			}
		}
	}

	private void setJoinSectionValue(VrqObject vrqObject, String key,
		String value) {

		JoinSection js = vrqObject.getJoinSection();

		// COUNT only grows the join list, so a COUNT below the current size removes nothing.
		// [JOIN<n>] entries are accepted only for n up to this count.
		if (key.equals("COUNT")) {
			try {
				int intValue = Integer.parseInt(value);
				int diff = intValue - js.getCount();
				for (int i = 0; i < diff; i++) {
					js.add(new JoinSubSection());
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	private void setJoinSubSectionValue(VrqObject vrqObject, int seq, String key,
		String value) {

		JoinSection js = vrqObject.getJoinSection();
		if (seq < 1 || seq > js.getCount()) {
			return;
		}
		JoinSubSection jss = js.get(seq - 1);

		if (key.equals("LEFT")) {
			jss.setLeft(value);
		} else if (key.equals("RIGHT")) {
			jss.setRight(value);
		} else if (key.equals("KIND")) {
			jss.setKind(value);
		}
	}

	private void setQuerySectionValue(VrqObject vrqObject, String key,
		String value) {

		QuerySection qs = vrqObject.getQuerySection();

		// COUNT creates the columns that [COL<n>] entries need; because load cleared the list, the
		// first COUNT sets its size exactly.
		if (key.equals("COUNT")) {
			try {
				int intValue = Integer.parseInt(value);
				int diff = intValue - qs.getCount();
				for (int i = 0; i < diff; i++) {
					qs.add(new QuerySubSection());
				}
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("GROUP")) {
			try {
				int intValue = Integer.parseInt(value);
				qs.setGroup(intValue);
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("DISTINCT")) {
			// Only the exact text ON enables DISTINCT; any other value disables it.
			if (value.equals("ON")) {
				qs.setDistinct(true);
			} else {
				qs.setDistinct(false);
			}
		}
	}

	private void setQuerySubSectionValue(VrqObject vrqObject, int seq, String key,
		String value) {

		QuerySection qs = vrqObject.getQuerySection();
		if (seq < 1 || seq > qs.getCount()) {
			return;
		}
		QuerySubSection qss = qs.get(seq - 1);

		if (key.equals("FIELD")) {
			qss.setField(value);
		} else if (key.equals("DB")) {
			qss.setDb(value);
		} else if (key.equals("PRINT")) {
			qss.setPrint(value);
		} else if (key.equals("SORT")) {

			// SORT, TOTAL and DISP values in the current syntax are stored as given, and
			// old-syntax values are converted. Values that match neither are dropped.
			SortCommandConverter sortConv =
				config.getSortCommandConverter();

			if (sortConv.isCommand(value)) {
				qss.setSort(value);
			} else if (sortConv.isOldCommand(value)) {
				qss.setSort(sortConv.toNewCommand(value));
			}
		} else if (key.equals("ORDER")) {
			try {
				int intValue = Integer.parseInt(value);
				qss.setOrder(intValue);
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("TOTAL")) {

			TotalCommandConverter totalConv =
				config.getTotalCommandConverter();

			if (totalConv.isCommand(value)) {
				qss.setTotal(value);
			} else if (totalConv.isOldCommand(value)) {
				qss.setTotal(totalConv.toNewCommand(value));
			}
		} else if (key.equals("DISP")) {

			DispCommandConverter dispConv =
				config.getDispCommandConverter();

			if (dispConv.isCommand(value)) {
				qss.setDisp(value);
			} else if (dispConv.isOldCommand(value)) {
				qss.setDisp(dispConv.toNewCommand(value));
			}
		} else if (key.startsWith("CONDITION")) {
			// CONDITION<n> sets slot n-1, with quotes removed, and raises the column's condition
			// count to n if it is lower. For example, CONDITION3="x" on a column with count 2
			// gives count 3 and slot 2 = x.
			MessageFormat mf =
				new MessageFormat("CONDITION"
					+ SECTION_NUMBER_PATTERN);

			try {
				Object[] objs = mf.parse(key);
				int index = ((Number)objs[0]).intValue();
				if (index < 1) {
					return;
				}
				int diff = index - qss.getConditionCount();
				if (diff > 0) {
					qss.setConditionCount(index);
				}
				qss.setCondition(index - 1, removeDoubleQuote(value));
			} catch (ParseException pe) {
			}
		}
	}

	/**
	 * COUNT grows the result column list in the same way as COUNT in [QUERY].
	 */
	private void setResultSectionValue(VrqObject vrqObject, String key, String value) {
		ResultSection rs = vrqObject.getResultSection();
		if (key.equals("COUNT")) {
			try {
				int intValue = Integer.parseInt(value);
				int diff = intValue - rs.getCount();
				for (int i = 0; i < diff; i++) {
					rs.add(new ResultSubSection());
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * seq comes from a [RESULT_COL<n>] header and must lie within the count set by COUNT in
	 * [RESULT].
	 */
	private void setResultSubSectionValue(VrqObject vrqObject, int seq, String key, String value) {
		ResultSection rs = vrqObject.getResultSection();
		if (seq < 1 || seq > rs.getCount()) {
			return;
		}
		ResultSubSection rss = rs.get(seq - 1);
		if (key.equals("NAME")) {
			rss.setName(value);
		} else if (key.equals("TYPE")) {
			try {
				rss.setType(Integer.parseInt(value));
			} catch (NumberFormatException nfe) {
			}
		} else if (key.equals("LENGTH")) {
			try {
				rss.setLength(Integer.parseInt(value));
			} catch (NumberFormatException nfe1) {
			}
		}
	}

	/**
	 * Turns pre-7.0 database settings into a JDBC kind, driver class, URL and join format. Only
	 * the KIND values ODBC, ORCL and ORA81 are handled; any other throws VrqObjectException naming
	 * the kind, which load passes to its caller.
	 */
	private static void upgrade(VrqObject vrqObject)
		throws VrqObjectException {

		DatabaseSection ds = vrqObject.getDatabaseSection();

		String oldKind = ds.getKind();

		if (!oldKind.equals("ODBC")
			&& !oldKind.equals("ORCL")
			&& !oldKind.equals("ORA81")) {
			MessageFormat mf =
				new MessageFormat("Old vrq file could not load. KIND={0}");

			Object[] objs = { oldKind };

			throw new VrqObjectException(mf.format(objs));
		}

		ds.setJdbc(oldKind);

		if (ds.getJdbc().equals("ODBC")) {

			// The ODBC URL is built from these parts in order: the prefix, an extra ';' when a
			// file DSN path was read, and the unquoted connect string. A DBQ entry is added when
			// DBQ is set and the connect string has none. For example, connect "DSN=x" with DBQ
			// a.mdb and no file DSN gives "jdbc:odbc:;DSN=x;DBQ=a.mdb".
			StringBuffer sb = new StringBuffer(PREFIX_ODBC_URL);

			if (ds.getFileDsnPath().length() > 0) {
				sb.append(SEMI_COLON);
			}

			String strConnect = removeDoubleQuote(ds.getConnect());

			sb.append(strConnect);

			if (ds.getDbq().length() > 0
				&& strConnect.toUpperCase().indexOf(KEY_PREFIX_DBQ) < 0) {

				// An empty CONNECT needs no separator: the prefix already ends with one.
				if (strConnect.length() > 0
					&& strConnect.charAt(strConnect.length() - 1) != SEMI_COLON) {
					sb.append(SEMI_COLON);
				}

				sb.append(KEY_PREFIX_DBQ);
				sb.append(removeDoubleQuote(ds.getDbq()));
			}

			ds.setDatabaseUrl(sb.toString());
			ds.setClassName("sun.jdbc.odbc.JdbcOdbcDriver");
			ds.setFormat(DatabaseSection.JOIN_FORMAT_AUTO);

		} else {

			// ORCL and ORA81 both get the OCI8 driver class, with DBQ appended to the URL prefix,
			// so DBQ x gives "jdbc:oracle:oci8:@x".
			ds.setClassName(OCI8_CLASSNAME);
			ds.setDatabaseUrl(PREFIX_OCI8_URL + ds.getDbq());
			ds.setFormat(DatabaseSection.JOIN_FORMAT_2);
		}

		// Only RTMODE_UNDEFINED is rewritten; any other mode read from the file is kept.
		if (ds.getRtmode() == DatabaseSection.RTMODE_UNDEFINED) {
			ds.setRtmode(DatabaseSection.RTMODE_USE_PROPERTY_FILE);
		}
	}

	/**
	 * Strips one pair of surrounding double quotes; null, empty or unquoted text is returned
	 * unchanged.
	 */
	private static String removeDoubleQuote(String text) {
		if (text == null || text.equals("")) {
			return text;
		}

		if (text.startsWith(DOUBLE_QUOTE)
			&& text.endsWith(DOUBLE_QUOTE)) {

			return text.substring(1, text.length() - 1);
		} else {
			return text;
		}
	}
}
