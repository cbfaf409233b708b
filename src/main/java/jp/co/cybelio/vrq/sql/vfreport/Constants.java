/*
 * Shared mode numbers and the property key naming the current encoding.
 */
package jp.co.cybelio.vrq.sql.vfreport;

public class Constants {
    public static final int SUPER_SEQ_MODE = 4;
    public static final int SUPER_STD_MODE = 5;
    public static final String CURRENT_ENCODING_PROP_NAME = "Current.Encoding";
}
