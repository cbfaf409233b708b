/*
 * Stand-in: the shared part of the two JDK-internal converters of this package (see
 * ByteToCharConverter), handing on to java.nio.charset.Charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

abstract class Converter {

    private final Charset charset;

    Converter(Charset charset) {
        this.charset = charset;
    }

    static Charset forName(String encoding) throws UnsupportedEncodingException {
        try {
            return Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public String getCharacterEncoding() {
        return charset.name();
    }
}
