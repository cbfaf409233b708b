/*
 * Creates uniquely named empty files in a chosen directory. At class load it picks the first
 * usable directory among the java.io.tmpdir property, the user.dir property and the current
 * directory. It also seeds a name counter and looks up File.createTempFile by reflection.
 * createTempFile uses that method when it was found; otherwise it tries counter-numbered names
 * under a lock until one can be created.
 */
package jp.co.cybelio.vrq.sql.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Random;

/**
 * 一時ファイル作成ユーティリティ
 */
public class TemporaryFile {
  //  一時ファイル生成用ロック
  private static final Object tmpFileLock = new Object();

  /**
   * 一時ファイルを生成するためのディレクトリ
   */
  private static File tmpdir = null;

  /**
   * 一時ファイル名生成に使用するカウンタ (ランダムな値から開始)
   */
  private static int counter;

  /**
   * createTempFileをコールするためのリフレクションメソッド
   */
  private static Method createTempFileMethod = null;

  static {

    //  一時ファイルを生成するディレクトリを設定する
    if (tmpdir == null) {
      //  環境変数"java.io.tmpdir"が設定されている場合は、それを初期値とする
      try {
        // Runs before createTempFileMethod and counter are assigned, so the probe in setTempDir
        // uses the counter-numbered path, starting from zero.
        String dir = System.getProperty("java.io.tmpdir", "");

        if (dir.length() > 0) {
          setTempDir(new File(dir));
        }
      } catch (Throwable e) {  //  ClassCastExceptionも捕まえる
        //  NOP
      }
    }

    if (tmpdir == null) {
      //  環境変数"user.dir"が設定されている場合は、それを初期値とする
      try {
        String dir = System.getProperty("user.dir", "");

        if (dir.length() > 0) {
          setTempDir(new File(dir));
        }
      } catch (Throwable e) {  //  ClassCastExceptionも捕まえる
        //  NOP
      }
    }

    if (tmpdir == null) {
      //  カレントディレクトリとする
      tmpdir = new File(".");
    }

    // Keeps the low 16 bits, so numbering starts somewhere between 0 and 65535.
    counter = (new Random()).nextInt() & 0xFFFF;

    //  createTempFileのメソッドがある場合は、それを使用する
    try {
      createTempFileMethod = File.class.
        getMethod("createTempFile",
                  new Class[] { String.class,
                                String.class,
                                File.class });
    }
    catch ( Exception e ) 
    {
      createTempFileMethod = null;
    }

  }

  private TemporaryFile() {
  }

  /**
   * 一時ファイルを生成するディレクトリを指定する
   */
  public static void setTempDir(File dir)
    throws IOException {

    // A non-directory is refused. If the probe file cannot be created, createTempFile's
    // IOException propagates and the current setting stays unchanged.
    if (!dir.isDirectory()) {
      throw new IOException("invalid directory name (" + dir.getPath() + ")");
    }

    //  生成可能かどうかチェックするため、ファイルを生成する
    File file = createTempFile("test", ".tmp", dir);
    //  作成したファイルを削除する
    file.delete();

    //  OKなので、設定を書き換える
    tmpdir = dir;
  }

  /**
   * 一時ファイルを生成するディレクトリを取得する
   */
  public static File getTempDir() {
    return tmpdir;
  }

  /**
   * ファイルを生成する
   */
  private static File generateFile(String prefix,
                                   String suffix,
                                   File dir) {

    // Prefix "file", counter 4660 and suffix ".tmp" give "file4660.tmp"; each call advances the
    // counter.
    return new File(dir, prefix + Integer.toString(counter++) + suffix);
  }

  private static boolean checkAndCreate(File file)
    throws IOException {

    boolean rv = false;

    // Returns false for a name that already exists, so the caller tries the next number; a new
    // name is created as an empty file.
    if (!file.exists()) {
      (new FileOutputStream(file)).close();
      rv = true; //  生成したことを示す
    }

    return rv;
  }

  /**
   * 一時ファイルを生成する
   */
  public static File createTempFile ( String prefix,
                                      String suffix,
                                      File directory )
    throws IOException
  {
    if (prefix == null) {
      throw new NullPointerException();
    }

    // Same prefix rules as File.createTempFile: null throws NullPointerException, and fewer than
    // three characters throws IllegalArgumentException.
    if (prefix.length() < 3) {
      throw new IllegalArgumentException("Prefix string too short");
    }

    if (suffix == null) {
      suffix = ".tmp";
    }

    if (directory != null) {
      if (!directory.exists() || !directory.isDirectory()) {
        System.out.println(MessageFormat.format("invalid directory name:  at {0}.createTempFile(\"{1}\", \"{2}\", \"{3}\")",
                                                new Object[] { TemporaryFile.class.getName(),
                                                               prefix,
                                                               suffix,
                                                               directory.getPath() }));
        // A bad directory is reported on standard output and replaced with the configured
        // temporary directory instead of failing.
        directory = null;
      }
    }

    if (directory == null) {
      directory = getTempDir();
    }

    File rv = null;

    if ( createTempFileMethod != null ) {
      try
      {
        //  prefix, suffix, directoryを引数に、生成メソッドを呼ぶ
        rv = (File)createTempFileMethod.invoke(null, new Object[] { prefix, suffix, directory });
      } catch(InvocationTargetException e) {
        // Errors from the reflected call are rewrapped as an IOException that names the directory.
        throw new IOException("\"" + directory.getPath() + "\" " + e.getTargetException().getMessage());
      } catch(Throwable e) {
        throw new IOException("\"" + directory.getPath() + "\" " + e.getMessage());
      }
    } else {  //  createTempFileが使用できない場合
      // The lock keeps the counter increment and the exists-then-create check from interleaving
      // between threads that use this class.
      synchronized ( tmpFileLock ) {
        try {
          do {
            rv = generateFile(prefix, suffix, directory);
          } while (!checkAndCreate(rv));
        } catch ( FileNotFoundException e ) {
          //  パーミッションエラーと判断する
          throw new IOException("\"" + directory.getPath() + "\" Permission denied.");
        }  catch ( Throwable e ) {
          //  未知のエラーと判断する
          throw new IOException("\"" + directory.getPath() + "\" " + e.getMessage());
        }
      }
    }

    return rv;
  }

  /**
   * 引数で指定された接頭辞、suffixを用いて一時ファイルを生成する
   */
  public static File createTempFile ( String prefix, String suffix )
    throws IOException
  {
    return createTempFile( prefix, suffix, null );
  }
}
