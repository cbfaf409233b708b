/*
 * Holds one shared instance, returned by getInstance, that reads the program's version and build
 * number from the versionNumber resource bundle, falling back to "unknown".
 */
package jp.co.cybelio.vrq;

import java.util.ResourceBundle;

/**
 * VrqConnect configuration.
 */
public class VrqConnectConfiguration {
    
    /** instance. */
    private static final VrqConnectConfiguration config = new VrqConnectConfiguration();
    
    /**
     * constructor.
     */
    private VrqConnectConfiguration() {}
    
    /**
     * instanceを返します.<br>
     * @return config instance のインスタンス.
     */
    public static VrqConnectConfiguration getInstance() {
        return config;
    }
    
    /**
     * get version of program.
     * @return version number
     */
    public String getVersion() {
        try {
            // The bundle is looked up on every call; a missing bundle or key raises
            // MissingResourceException, which the catch turns into "unknown".
            ResourceBundle rb = ResourceBundle.getBundle("jp.co.cybelio.vrq.connect.versionNumber");
            String ver = rb.getString("version.number");
            if (ver==null) return "unknown";
            return ver;
        } catch (Exception ex) {
            return "unknown";
        }
    }

    /**
     * get build number.
     * @return build number of program
     */
    public String getBuildNumber() {
        try {
            // Same lookup as getVersion but for the build.number key, with the same "unknown"
            // fallback.
            ResourceBundle rb = ResourceBundle.getBundle("jp.co.cybelio.vrq.connect.versionNumber");
            String ver = rb.getString("build.number");
            if (ver==null) return "unknown";
            return ver;
        } catch (Exception ex) {
            return "unknown";
        }
    }

}
