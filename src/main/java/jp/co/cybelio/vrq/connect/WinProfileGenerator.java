/*
 * Turns a VrqObject into a WinProfile. Optional credentials are first written into the database
 * section's driver properties. The object is then rendered to query-file text by
 * VrqDefaultIniFileWriter, and that text is loaded into a new WinProfile. Finally, every CONDITION
 * entry in a section whose name starts with COL is scanned, and wildcard values that contain no
 * LIKE are wrapped in double quotes. A load failure is rethrown as VrqObjectException.
 */
package jp.co.cybelio.vrq.connect;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.io.VrqDefaultIniFileWriter;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.sql.io.WinProfile;

/**
 * VrqObjectより、VictoriaのWindowsアプリケーションファイル
 * に対応するオブジェクト WinProfile を作成する
 * 
 *
 */
public class WinProfileGenerator {
	private static final String PROP_USERNAME = "user";
	private static final String PROP_PASSWORD = "password";
	private static final String ASTERISK = "*";
	private static final String QUESTION = "?";
	private static final String LIKE_KEYWORD = "LIKE";
	
	
	public static WinProfile getWinProfile(VrqObject vrqObject,
			String user, String password) throws VrqObjectException {
		
		DatabaseSection ds = vrqObject.getDatabaseSection();
		
		String dbUserName = user;
		String dbPassword = null;
		// Credentials are stored only for a non-empty user name; a null password is then stored as
		// an empty string, so both properties are always set together.
		if (dbUserName != null && dbUserName.length() > 0) {
			ds.setDriverProperty(PROP_USERNAME, dbUserName);
			if (password == null) {
				dbPassword = "";
			} else {
				dbPassword = password;
			}
			ds.setDriverProperty(PROP_PASSWORD, dbPassword);
		}
		
		VrqDefaultIniFileWriter dvifw = new VrqDefaultIniFileWriter();
		String vrqString = dvifw.getVrqContents(vrqObject);
		
		WinProfile wp = new WinProfile();
		try {
			wp.loadVrqString(vrqString, null);
		} catch (Exception e) {
			throw new VrqObjectException(e);
		}
		
		// Wildcard の convert 処理
		
		String[] sects = wp.getNames();
		for (int i = 0; i < sects.length; i++) {
			if (!sects[i].startsWith("COL")) {
				continue;
			}
			
			String[] keys = wp.getNames(sects[i]);
			for (int j = 0; j < keys.length; j++) {
				String aKey = keys[j];
				if (!aKey.toUpperCase().startsWith("CONDITION")) {
					continue;
				}
				
				String aValue = wp.getProperty(sects[i], keys[j]);
				// Only a first occurrence after index 0 counts, so "ab*" qualifies and becomes
				// "\"ab*\"", while "*ab" has its asterisk at index 0 and is left unchanged.
				if (aValue.indexOf(ASTERISK) > 0 
						|| aValue.indexOf(QUESTION) > 0) {
					// A value holding LIKE anywhere, in any case, keeps its wildcards untouched.
					if (aValue.toUpperCase().indexOf(LIKE_KEYWORD) >= 0) {
						continue;
					} else {
						wp.setProperty(sects[i], keys[j], "\""+aValue+"\"");
					}
				}
			}
		}
		
		return wp;
	}

}
