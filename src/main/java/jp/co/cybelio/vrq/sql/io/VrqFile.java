/*
 * Loads a profile file whose text encoding can be named inside the file. Unless setEncoding gave
 * an encoding, load first scans the file for an ENCODING key in its [APPLICATION] section. It
 * chooses between that value and the caller's encoding with
 * CharacterEncoding.getAppropriateEncoding, then passes the result to the parent class's load.
 */
package jp.co.cybelio.vrq.sql.io;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Vrq用のファイル指定クラス
 */
public class VrqFile extends WinProfile {

  /**
   * ISO-8859-1 maps every byte to one character, so the section and key text can be read before
   * the real encoding is known.
   */
  protected static final String IOENCODING = "8859_1";

  protected static final String APPLICATION = "APPLICATION";
  protected static final String ENCODING = "ENCODING";

  private String encoding = null;

  public void setEncoding(String enc) {
    encoding = enc;
  }

  public String getEncoding() {
    return encoding;
  }

  public void load(FileLocator file, String enc) throws IOException {
    // An encoding set through setEncoding overrides both the argument and the file's own setting.
    // Otherwise, argument "MS932" with file value "Shift_JIS" gives "MS932", and file value
    // "UTF-8" gives "UTF-8".
    if (encoding != null && encoding.length() > 0) {
      enc = encoding;
    } else {
      BufferedReader br = file.getBufferedReader(IOENCODING);
      try {
        enc = CharacterEncoding.
          getAppropriateEncoding(enc, readEncodingProperty(br));
      } finally {
        br.close();
      }
    }

    super.load(file, enc);
  }

  /*
   * ファイルのエンコーディング指定を取得する
   */
  protected String readEncodingProperty(BufferedReader br) throws IOException {
    boolean checking = false;

    for(;;) {
      String line = br.readLine();

      if (line == null) {
        break;
      }

      //  行をトリムする
      line = line.trim();
      //  有効文字数を計算
      int len = line.length();

      //  空白行と、コメント行を無視する
      if (len <= 0 || ";".indexOf(line.charAt(0)) >= 0) {
        continue;
      }

      //  セクションの始まりを示す場合
      if (line.startsWith("[") && line.endsWith("]")) {
        //  セクション文字列を取得する
        line = line.substring("[".length(), line.length() - "]".length());

        //  チェック中のセクションであれば、無条件に終了する
        if (checking) {
          // Only the first [APPLICATION] section is searched; any later one is never reached.
          break;
        }

        //  チェック対象のセクションかどうか
        checking = APPLICATION.equalsIgnoreCase(line);
      //  アプリケーションセクション内
      } else if (checking) {
        //  値の指定位置を取得
        int pos = line.indexOf('=');

        // A line with no '=' or starting with '=' is ignored.
        if (pos > 0) {
          //  キーを取得
          String key = line.substring(0, pos).trim();
          //  値を取得
          String val = line.substring(pos + 1).trim();

          if (key.equalsIgnoreCase(ENCODING)) {
            return val;
          }
        }
      }
    }

    // An empty result counts as unspecified, so getAppropriateEncoding uses the platform default
    // for the file side.
    return "";
  }
}
