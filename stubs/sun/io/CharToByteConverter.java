/*
 * Stand-in for sun.io.CharToByteConverter, a JDK-internal class gone since Java 8 that no
 * registry serves. Only the members this project calls: getDefault, getConverter and
 * getCharacterEncoding, handing on to java.nio.charset.Charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CharToByteConverter extends Converter {

    private CharToByteConverter(Charset charset) {
        super(charset);
    }

    public static CharToByteConverter getDefault() {
        return new CharToByteConverter(Charset.defaultCharset());
    }

    public static CharToByteConverter getConverter(String encoding)
            throws UnsupportedEncodingException {
        return new CharToByteConverter(forName(encoding));
    }
}
