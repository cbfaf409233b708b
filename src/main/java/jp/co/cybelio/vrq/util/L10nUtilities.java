/*
 * Picks which of the configured available locales best fits a requested locale, preferring an
 * exact match, then equal language and country, then equal language when the request names a
 * country, then English, then null.
 */
package jp.co.cybelio.vrq.util;

import java.util.Locale;

import jp.co.cybelio.vrq.VrqObjectConfiguration;

public class L10nUtilities {
	private static VrqObjectConfiguration config = 
		VrqObjectConfiguration.getInstance();
    
    public static Locale getAvailableLocale() {
        return L10nUtilities.getAvailableLocale(
            Locale.getDefault());
    }
    
    /**
     * 指定したロケールに最もマッチする利用可能なロケールを返す<br />
     * マッチする対象は下記の順序で設定したロケールに近いものを返す<br/>
     * <ol>
     * <li>言語・国が一致するもの</li>
     * <li>言語のみ一致するもの</li>
     * <li>java.util.Locale.ENGLISH</li>
     * <li>null</li>
     * </ol>
     * @param locale
     * @return Locale
     */
    public static Locale getAvailableLocale(Locale locale) {
        Locale[] locales = 
            config.getAvailableLocales();
        
        // A null request can only be answered with English, and only if English is configured.
        if (locale == null) {
            for (int i=0; i < locales.length; i++) {
                if (locales[i].equals(Locale.ENGLISH)) {
                    return locales[i];
                }
            }
            
            return null;
        }

        String argLanguage = locale.getLanguage();
        String argCountry = locale.getCountry();

        Locale ret = null;
        int match = 0;
        boolean hasEnglish = false;
        for (int i=0; i < locales.length; i++) {
            if (locales[i].equals(locale)) {
                return locales[i];
            }
            
            String lang = locales[i].getLanguage();
	        String cntry = locales[i].getCountry();
            // An entry with equal language and country but a different variant is taken at once
            // and ends the search.
            if (cntry.equals(argCountry)) {
                if (lang.equals(argLanguage)) {
                    if (match < 2) {
                        match = 2;
                        ret = locales[i];
                        break;
                    }
                }
            } 
            else {
                // Language-only matches count only when the request names a country: ja_JP with
                // {en, ja} gives ja, but ja with {en, ja_JP} gives English.
                if (argCountry.length() > 0) {
                    if (lang.equals(argLanguage)) {
                        // The first language-only candidate is kept; later ones do not replace it.
                        if (match == 0) {
                            match = 1;
                            ret = locales[i];
                        }
                    }
                }
            }

            if (!hasEnglish) {
                if (locales[i].equals(Locale.ENGLISH))
                    hasEnglish = true;
            }
	    }

        if (ret == null) {
            if (hasEnglish) {
                // Returns the Locale.ENGLISH constant, which equals the configured English entry.
                return Locale.ENGLISH;
            }
            else {
                return null;
            }
        }
        else {
            return ret;
        }
    }
}
