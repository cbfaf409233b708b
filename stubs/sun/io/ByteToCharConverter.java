/*
 * Stand-in for sun.io.ByteToCharConverter, a JDK-internal class gone since Java 8 that no
 * registry serves. Only the members this project calls: getDefault, getConverter and
 * getCharacterEncoding, handing on to java.nio.charset.Charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteToCharConverter extends Converter {

    private ByteToCharConverter(Charset charset) {
        super(charset);
    }

    public static ByteToCharConverter getDefault() {
        return new ByteToCharConverter(Charset.defaultCharset());
    }

    public static ByteToCharConverter getConverter(String encoding)
            throws UnsupportedEncodingException {
        return new ByteToCharConverter(forName(encoding));
    }
}
