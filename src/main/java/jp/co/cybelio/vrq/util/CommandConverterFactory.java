/*
 * Builds ready-to-use command converters from two sources: command and legacy command strings come
 * from VrqObjectConfiguration keys with a given prefix, and display titles come from the
 * commandConverters resource bundle for each locale the configuration lists. The static command
 * arrays are read once when the class is initialized, and each call to createCommandConverter
 * makes a new converter that copies them. Values are ordered by sorting their keys as strings, so
 * commands, legacy commands and titles line up only when their keys sort in the same order.
 */
package jp.co.cybelio.vrq.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import jp.co.cybelio.vrq.VrqObjectConfiguration;

/**
 * CommandConverterに各初期設定をする.<br/>
 *
 */
public class CommandConverterFactory {
	/**
	 * Declared before the command arrays because static fields initialize in textual order and
	 * getCommands needs this instance.
	 */
	private static VrqObjectConfiguration config = 
		VrqObjectConfiguration.getInstance();
	
	private static final String KEY_PREFIX_COMMAND_TOTAL = "command.total.";
	private static final String KEY_PREFIX_COMMAND_SORT = "command.sort.";
	private static final String KEY_PREFIX_COMMAND_DISP = "command.disp.";
	private static final String KEY_PREFIX_COMMAND_TOTAL_OLD = "command.old.total";
	private static final String KEY_PREFIX_COMMAND_SORT_OLD = "command.old.sort.";
	private static final String KEY_PREFIX_COMMAND_DISP_OLD = "command.old.disp.";
	
	private static final String TITLE_FILE_BASE_NAME = "jp.co.cybelio.vrq.commandConverters";
	private static final String KEY_PREFIX_TITLE_TOTAL = "title.total.";
	private static final String KEY_PREFIX_TITLE_SORT = "title.sort.";
	private static final String KEY_PREFIX_TITLE_DISP = "title.disp.";
	
	/**
	 * Read at class load, so later configuration changes do not reach these arrays.
	 */
	static final String[] TOTAL_COMMANDS = getCommands(KEY_PREFIX_COMMAND_TOTAL);
	static final String[] SORT_COMMANDS = getCommands(KEY_PREFIX_COMMAND_SORT);
	static final String[] DISP_COMMANDS = getCommands(KEY_PREFIX_COMMAND_DISP);
	
	static final String[] TOTAL_OLD_COMMANDS = getCommands(KEY_PREFIX_COMMAND_TOTAL_OLD);
	static final String[] SORT_OLD_COMMANDS = getCommands(KEY_PREFIX_COMMAND_SORT_OLD);
	static final String[] DISP_OLD_COMMANDS = getCommands(KEY_PREFIX_COMMAND_DISP_OLD);

    /**
     * Returns null for any type other than the three CommandConverter constants.
     */
    public static CommandConverter createCommandConverter(int type) {
        CommandConverter converter = null;
        if (type==CommandConverter.CONVERTER_TOTAL) {
            converter = createTotalCommandConverter();			
		} 
        else if (type==CommandConverter.CONVERTER_SORT) {
            converter = createSortCommandConverter();			
		} 
        else if (type==CommandConverter.CONVERTER_DISP) {
            converter = createDispCommandConverter();
		}
		return converter;		
	}
	
	private static TotalCommandConverter createTotalCommandConverter() {
		TotalCommandConverter ret = new TotalCommandConverter();
		ret.setCommands(TOTAL_COMMANDS);
		ret.setOldCommands(TOTAL_OLD_COMMANDS);
        
        Locale[] locales = 
            config.getAvailableLocales();

        // One titles array per available locale, each expected to match the command array index by
        // index.
        for (int i=0; i < locales.length; i++) {
    		String[] titles = getTitles(KEY_PREFIX_TITLE_TOTAL, locales[i]);
    		ret.setTitles(titles, locales[i]);
        }
        
		return ret;
	}
	
	private static SortCommandConverter createSortCommandConverter() {
		SortCommandConverter ret = new SortCommandConverter();
		ret.setCommands(SORT_COMMANDS);
		ret.setOldCommands(SORT_OLD_COMMANDS);
        
        Locale[] locales = 
            config.getAvailableLocales();

        for (int i=0; i < locales.length; i++) {
    		String[] titles = getTitles(KEY_PREFIX_TITLE_SORT, locales[i]);
    		ret.setTitles(titles, locales[i]);
        }
        
		return ret;
	}

	private static DispCommandConverter createDispCommandConverter() {
		DispCommandConverter ret = new DispCommandConverter();
		ret.setCommands(DISP_COMMANDS);
		ret.setOldCommands(DISP_OLD_COMMANDS);
        
        Locale[] locales = 
            config.getAvailableLocales();

        for (int i=0; i < locales.length; i++) {
    		String[] titles = getTitles(KEY_PREFIX_TITLE_DISP, locales[i]);
    		ret.setTitles(titles, locales[i]);
        }
        
		return ret;
	}
	
	/**
	 * Keys are sorted as strings, not numbers: suffixes 1, 2 and 10 come out as 1, 10, 2, and the
	 * returned values follow that sequence.
	 */
	private static String[] getCommands(String prefix) {
		TreeSet keys = new TreeSet();
		String[] cmdKeys = config.getKeysStartsWith(
			prefix);
		for (int j=0; j < cmdKeys.length; j++) {
		    keys.add(cmdKeys[j]);
		}

		String[] commands = new String[keys.size()];
		int index = 0;
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			commands[index] = config.getString(key);
			index++;
		}
		keys.clear();
		
		return commands;
	}

	private static String[] getTitles(String prefix, Locale locale) {
		// getBundle throws MissingResourceException when no bundle for the base name can be found.
		ResourceBundle rb = 
			ResourceBundle.getBundle(
				TITLE_FILE_BASE_NAME,
				locale);

		TreeSet keys = new TreeSet();
		// getKeys also returns keys inherited from parent bundles, so a locale lacking a title
		// falls back to the parent's text.
		Enumeration enu = rb.getKeys();
		while (enu.hasMoreElements()) {
		    String key = enu.nextElement().toString();
		    if (key.startsWith(prefix)==false) continue;
		    keys.add(key);
		}

		String[] titles = new String[keys.size()];
		int index = 0;
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			titles[index] = rb.getString(key);
			index++;
		}
		keys.clear();
		
		return titles;
	}
	
}
