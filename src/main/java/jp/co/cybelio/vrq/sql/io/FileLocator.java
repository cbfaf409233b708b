/*
 * Wraps a location that is either a URL or a canonical local File, and opens byte and character
 * streams over it. It also locates resources and library jars. A string that parses as a URL is
 * kept as a URL; otherwise it becomes a canonicalised File. Resource lookup is a synchronized,
 * cached search over several base directories and the class loader, and it tries locale-suffixed
 * names before the plain name. Copies of other content go into temporary files marked for
 * deletion, which cleanup removes; clearHistory empties the cache of found paths.
 */
package jp.co.cybelio.vrq.sql.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * ファイルの場所を指し示すクラス
 */
public class FileLocator {
  /**
   * このファイルを指すローケータ
   */
  private Object locater;
  /**
   * Set only by copy, on the target locator; while it is true, cleanup deletes the local file, and
   * cleanup then clears it.
   */
  private boolean temporary = false;

  /**
   * Creates an empty file with prefix "file" and suffix ".tmp" in TemporaryFile's directory and
   * points at it; the flag is not set, so cleanup leaves that file in place.
   */
  public FileLocator() throws IOException {
    this("file", ".tmp");
  }

  public FileLocator(String prefix,
                     String suffix)
    throws IOException {

    this(TemporaryFile.createTempFile(prefix, suffix).toString());
  }

  public FileLocator(String resName,
                     Class c,
                     String jarName)
    throws FileNotFoundException {

    this(resName, null, jarName, c, Locale.getDefault());
  }

  public FileLocator(String resName,
                     String dir,
                     String jarName,
                     Class c)
    throws FileNotFoundException {

    this(resName, dir, jarName, c, Locale.getDefault());
  }

  public FileLocator(String resName,
                     String dir,
                     String jarName,
                     Class c,
                     Locale locale)
    throws FileNotFoundException {

    // The resource name is resolved first, so a missing resource throws FileNotFoundException
    // before any locator is built.
    this(findResource(resName, dir, jarName, c, locale));
  }

  /**
   * ファイルパスローケータを生成する
   *
   * @param file ファイルのパス
   */
  public FileLocator(String file) {

    // Text with a known URL scheme, such as "file:/a/b" or "jar:file:/x.jar!/r", stays a URL. A
    // plain path like "conf/a.ini" throws MalformedURLException and becomes a canonical File.
    try {
      locater = new URL(file);
    } catch (MalformedURLException e) {
      locater = getCanonicalFile(file);
    }
  }

  /**
   * 正規化されたファイルのパスを取得する
   *
   * @param path ファイルのフルパス
   *
   * @return 正規化されたファイルのパス
   */
  public File getCanonicalFile(String path) {
    return getCanonicalFile(new File(path));
  }

  /**
   * 正規化されたファイルのパスを取得する
   *
   * @param file ファイル
   *
   * @return 正規化されたファイルのパス
   */
  public File getCanonicalFile(File file) {

    String path;

    // If canonicalisation fails, the path is kept as given rather than failing.
    try {
      path = file.getCanonicalPath();
    } catch (Exception e) {
      path = file.getPath();
    }

    return new File(path);
  }

  /**
   * Prefix of the URL that a class gets when it is loaded from a local jar.
   */
  private final static String protocol = "jar:file:";

  /**
   * jarファイルの格納されているパスを取得する
   *
   * @param jarName 参照したいjarファイル名
   * @param c 基点となるクラス
   *
   * @return 基点クラスの含まれるjarファイルのフルパス
   * 
   * @exception IOException 入出力例外
   */
  public static String getJavaLibraryPath(String jarName,
                                          Class c)
    throws IOException {

    //  基点クラスが指定されている場合
    if (c != null) {
      // For "jp.co.cybelio.Foo" this gives "Foo", so "Foo.class" is looked up. Only the last fallback
      // in getResource resolves that name relative to the class's package.
      String name = //  基点クラスのクラス名
        (new File(c.getName().replace('.', File.separatorChar))).getName();

      //  基点クラスのURLを取得する
      URL url = getResource(name + ".class", c);

      //  URLが取得できた場合、jar上の資源かどうかを調べる
      if (url != null) {
        String s = url.toString();

        if (s.startsWith(protocol)) {
          // For "jar:file:/opt/lib/a.jar!/Foo.class", the text between the protocol and '!' is
          // "/opt/lib/a.jar". It is URL text, so escapes such as "%20" are decoded.
          int pos = s.indexOf('!');

          //  jar上の基点クラスであれば、jarのパスを取得する
          if (pos > protocol.length()) {
            try {
              File file = new File(new File(new URI("file:" +
                s.substring(protocol.length(), pos)).getSchemeSpecificPart()).getCanonicalPath());

              // A directory or a missing path falls through to the next way.
              if (file.isFile()) {
                //  jarファイルが異なる場合
                if (jarName != null) {
                  // A jar name mismatch is caught below, and the search goes on with the next
                  // way.
                  if (!file.getName().equals(jarName)) {
                    throw new IOException("Illegal library file name [" +
                      file.getPath() + "]");
                  }
                }

                return file.getPath();
              }
            } catch (Exception e) { } //  取得できない場合は次の方法を試す
          }
        }
      }
    }

    //  基点クラス、jarファイル名が指定されている場合
    if (c != null && jarName != null) {
      //  jarファイルのURLを取得する
      URL url = getResource(jarName, c);

      // A jar found as a resource is accepted only when its URL uses the file protocol; any other
      // protocol falls through to the class path scan.
      if (url != null) {
        if (url.getProtocol().equalsIgnoreCase("file")) {
          return (new File(url.getFile())).getCanonicalPath();
        }
      }
    }

    //  jarファイル名が指定されている場合
    if (jarName != null) {
      // Last way: scan the class path entries. With class path "/opt/lib/a.jar:/opt/lib/b.jar" and
      // jarName "b.jar", a.jar's sibling "/opt/lib/b.jar" differs from the entry and is skipped,
      // while for b.jar it equals the entry and is returned. Directory entries are skipped.
      StringTokenizer cp = new StringTokenizer
        (System.getProperty("java.class.path", ""), File.pathSeparator);

      while(cp.hasMoreTokens()) {
        File path = new File(cp.nextToken());

        if (!path.isFile()) {
          continue;
        }

        try {
          //  jarファイルパス
          String file = new File(path.getParent(), jarName).getCanonicalPath();

          //  jarファイル名が同じ場合は、ロード対象のjarと判断して返す
          if (!file.equals(path.getCanonicalPath()))
            continue;

          return file;
        } catch (Exception e) { }  //  致命的エラーではない
      }
    }

    // Reached when every way fails; the message names the jar, or names the class when no jar was
    // given.
    throw new FileNotFoundException(jarName != null ? jarName : String.valueOf(c));
  }

  /**
   * 基点クラスが示すjar上のリソースを取得する
   *
   * @param resource リソースのfqdn
   * @param c 基点クラス
   *
   * @return リソースのロケータ 
   */
  public static URL getResource(String resource,
                                Class c)
  {
    URL rv;
    // A class from the bootstrap loader has a null loader, so that step is skipped.
    ClassLoader cl = c.getClassLoader();

    try{
      // Failures in the class's own loader are swallowed so that the system loader and
      // Class.getResource still get a try.
      if(cl != null && (rv = cl.getResource(resource)) != null)
        return rv;
    }catch(Throwable t){
      ;
    }

    if((rv = ClassLoader.getSystemResource(resource)) != null)
      return rv;

    // Class.getResource resolves a name without a leading slash relative to the class's package,
    // unlike the loader calls above.
    return c.getResource(resource);
  }

  /**
   * 基点クラスが示すjar上のリソースからロケータ文字列を取得する
   *
   * @param dir 基点ディレクトリ
   * @param resName リソース名
   * @param locale ロケール
   *
   * @return ロケータ文字列
   *
   * @exception FileNotFoundException ファイルが発見できない
   */
  public static String findResource(Object dir,
                                    String resName,
                                    Locale locale)
    throws FileNotFoundException {

    // A Japanese locale gives ".ja_JP"; with a null locale or an empty locale string, only the
    // bare name is tried.
    String suffix = (locale != null) ? locale.toString() : "";

    if (suffix.length() > 0) {
      suffix = "." + suffix;
    }

    // Tries the most specific name first and drops one locale part per pass. For "msg" with
    // ".ja_JP" it tries "msg.ja_JP", then "msg.ja", then "msg", and the loop ends after the
    // unsuffixed try fails.
    for(;;) {
      if (dir instanceof Class) {
        URL url = getResource(resName + suffix, (Class)dir);

        if (url != null) {
          // A class base returns URL text, which may be a jar: URL rather than a path.
          return url.toString();
        }
      } else {
        File file;

        if (dir != null) {
          // Any object that is not a Class is used as a directory path through toString; null
          // means the name is taken relative to the current directory.
          file = new File(dir.toString(), resName + suffix);
        } else {
          file = new File(resName + suffix);
        }

        if (file.isFile()) {
          try {
            return file.getCanonicalPath();
          } catch (Throwable e) {
          }
        }
      }

      if (suffix.length() == 0) {
        break;
      }

      int ul = suffix.lastIndexOf('_');
      // For ".ja" there is no '_', so ul is -1 and the suffix becomes empty, which leaves one
      // final try with the plain name.
      suffix = suffix.substring(0, (ul > 0 ? ul : 0));
    }

    throw new FileNotFoundException(resName);
  }

  /**
   * Maps a search name (resource, ".", locale) to the location found. It also maps a jar name to
   * that jar's directory, or to "" when the jar could not be located, so that lookup is not
   * repeated.
   */
  private static Hashtable searchedFiles = new Hashtable();
  /**
   * Directory where the last resource was found through a directory base; it is searched first
   * next time, and clearHistory does not reset it.
   */
  private static String lastSearchedDir = null;

  /**
   * リソースをjarファイル上から検索する
   *
   * @param resName リソースファイルの名前
   * @param dir リソースを探す基点ディレクトリ
   * @param jarName 基点jar名
   * @param c 基点クラス
   * @param locale 基点ロケール
   *
   * @return リソース位置ロケータ文字列
   *
   * @exception FileNotFoundException ファイルが発見できない場合
   */
  public synchronized static String findResource(String resName,
                                                 String dir,
                                                 String jarName,
                                                 Class c,
                                                 Locale locale)
    throws FileNotFoundException
  {
    String searchName;

    if (locale != null) {
      searchName = resName + '.' + locale.toString();
    } else {
      searchName = resName;
    }

    // A cached hit is reused only while it still names an existing file. URL results never pass
    // this check, so they are dropped and searched for again.
    String res = (String)searchedFiles.get(searchName);

    if (res != null) {
      if ((new File(res)).isFile()) {
        return res;
      }

      searchedFiles.remove(searchName);
    }

    String jar = null;  //  基点jar

    //  jarが指定されている場合
    if (jarName != null) {
      jar = (String)searchedFiles.get(jarName);

      if (jar == null) {
        try {
          jar = (new File(getJavaLibraryPath(jarName, c))).getParent();
        } catch (Exception e) {
          // The failure is cached as an empty string, which the search loop below skips.
          jar = "";
        }

        searchedFiles.put(jarName, jar);
      }
    }

    //  リソースの検索を行う事が可能な基点
    Object[] directorys = { lastSearchedDir,  //  前回リソースを発見したディレクトリ
                            dir,              //  指定のディレクトリ
                            ".",              //  カレントディレクトリ
                            jar,              //  基点のjarファイルがある場合は、そのディレクトリ
                            c };              //  基点クラスがある場合は、そのclass

    int i;

    //  各基点ディレクトリを検索対象にする
    for(i = 0; i < directorys.length; i++) {
      Object obj = directorys[i];

      // Null entries and empty strings are skipped. The bases are tried in this order: last
      // directory, given directory, current directory, jar directory, class.
      if (obj instanceof Class || (obj instanceof String && ((String)obj).length() > 0)) {
        try {
          // Runs the locale-fallback search above for this one base; a miss throws, and the loop
          // moves on to the next base.
          res = findResource(obj, resName, locale);
          searchedFiles.put(searchName, res);  //  今後のためにリソースパスを記録しておく

          if (obj instanceof String) {
            // Only directory hits update the last-found directory; a class hit returns URL text,
            // which has no usable parent path.
            lastSearchedDir = (new File(res)).getParent();            
          }

          return res;
        } catch (Exception e) {
          ;
        }
      }
    }

    throw new FileNotFoundException(resName);
  }

  /**
   * jarファイル上のリソースをクラスローダ経由で取得する
   *
   * @param resName 指定のリソース名
   * @param jarName jarファイル名
   * @param c 基点となるクラス
   *
   * @return リソースが配置されているjar上のフルパス
   */
  public static String getResource(String resName,
                                   Class c,
                                   String jarName)
    throws FileNotFoundException {

    return findResource(resName, null, jarName, c, Locale.getDefault());
  }

  /**
   * Equality and hash both come from the locator text, so a File and a URL for the same file are
   * not equal, because their texts differ.
   */
  public boolean equals(Object obj) {
    return toString().equals(obj.toString());
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public String toString() {
    return locater.toString();
  }

  /**
   * Returns true when nothing needed deleting. After one call the flag is off, so a second call
   * never deletes.
   */
  public boolean cleanup() {
    boolean rv = true;
    //  ローカルファイルに対する一時ファイルフラグがON
    if (locater instanceof File && temporary) {
      rv = ((File)locater).delete();
    }

    temporary = false;
    return rv;
  }

  public boolean isLocalFile() {
    return locater instanceof File;
  }

  public FileLocator download(String prefix,
                              String suffix)
    throws IOException {

    // A local file is returned as it is and needs no cleanup; any other location is copied into a
    // new temporary file.
    return (isLocalFile()) ? this : copy(prefix, suffix);
  }

  public FileLocator copy(String prefix,
                              String suffix)
    throws IOException {

    return copy(new FileLocator(prefix, suffix));
  }

  public FileLocator copy(FileLocator file)
    throws IOException {

    InputStream in = getInputStream();

    try {
      OutputStream out = file.getOutputStream();
      // Marked only after the output has opened, so a failure from here on deletes the partial
      // file through cleanup before the exception is rethrown.
      file.temporary = true;

      try {
        // Copies in 64 KiB blocks until read reports the end of the stream.
        byte[] buf = new byte[0x10000];

        int len;
        while((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } catch(IOException e) {
      file.cleanup();
      throw e;
    } finally {
      // The input is closed on every path, including failure.
      in.close();
    }

    return file;
  }

  /**
   * 読み込み用ストリームを取得する
   *
   * @return 読みこみ用ストリーム
   */
  public InputStream getInputStream()
    throws IOException
  {
    InputStream rv;

    if (locater instanceof File) {
      rv = new FileInputStream((File)locater);
    } else if (locater instanceof URL) {
      URLConnection uc = ((URL)locater).openConnection();

      uc.setDoInput(true);
      uc.setDoOutput(false);

      rv = uc.getInputStream();
    } else {
      throw new FileNotFoundException(toString());
    }

    return rv;
  }

  /**
   * 書き込み用ストリームを取得する
   *
   * @return 書き込み用ストリーム
   */
  public OutputStream getOutputStream()
    throws IOException
  {
    OutputStream rv;

    if (locater instanceof File) {
      rv = new FileOutputStream((File)locater);
    } else if (locater instanceof URL) {
      URLConnection uc = ((URL)locater).openConnection();

      uc.setDoInput(false);
      uc.setDoOutput(true);

      rv = uc.getOutputStream();
    } else {
      throw new FileNotFoundException(toString());
    }

    return rv;
  }

  /**
   * Readerを取得する
   *
   * @return Reader
   */
  public Reader getReader()
    throws IOException
  {
    return getReader(null);
  }

  /**
   * Readerを取得する
   *
   * @param enc エンコーディング名
   *
   * @return Reader
   *
   * @exception UnsupportedEncodingException サポートされていないエンコーディングが指定された場合
   */
  public Reader getReader(String enc)
    throws IOException
  {
    InputStream is = getInputStream();

    try {
      Reader rv;

      // A null or empty name falls back to the platform default encoding.
      if (enc != null && enc.length() != 0) {
        rv = new InputStreamReader(is, enc);
      } else {
        rv = new InputStreamReader(is);
      }

      return rv;
    } catch(UnsupportedEncodingException e) {
      // Closes the stream opened above so that a bad encoding name does not leave it open.
      is.close();
      throw e;
    }
  }

  public Writer getWriter()
    throws IOException
  {
    return getWriter(null);
  }

  public Writer getWriter(String enc)
    throws IOException
  {
    OutputStream os = getOutputStream();

    try {
      Writer rv;

      if (enc != null && enc.length() != 0) {
        rv = new OutputStreamWriter(os, enc);
      } else {
        rv = new OutputStreamWriter(os);
      }

      return rv;
    } catch(UnsupportedEncodingException e) {
      // Same rule as in getReader: the stream is closed before the encoding error is passed on.
      os.close();
      throw e;
    }
  }

  public BufferedReader getBufferedReader() throws IOException {
    return getBufferedReader(null);
  }

  public BufferedReader getBufferedReader(String enc) throws IOException {
    return new BufferedReader(getReader(enc));
  }

  public BufferedWriter getBufferedWriter() throws IOException {
    return getBufferedWriter(null);
  }

  public BufferedWriter getBufferedWriter(String enc) throws IOException {
    return new BufferedWriter(getWriter(enc));
  }

  public PrintWriter getPrintWriter() throws IOException {
    return getPrintWriter(null);
  }

  public PrintWriter getPrintWriter(String enc) throws IOException {
    // Stacks PrintWriter over BufferedWriter over OutputStreamWriter, so output reaches the target
    // only when it is flushed or closed.
    return new PrintWriter(getBufferedWriter(enc));
  }

  /**
   * 一時的に保持している資源を開放する
   */
  public static void clearHistory() {
    // Replaces the cache with an empty one, so later lookups search again.
    searchedFiles = new Hashtable();
  }
}
