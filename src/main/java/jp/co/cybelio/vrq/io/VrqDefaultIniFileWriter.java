/*
 * Turns a VrqObject into INI-style text made of bracketed section headers and KEY=VALUE lines, and
 * writes that text to the file at the object's path. save settles the encoding first and stores it
 * back into the application section, so the ENCODING line that getVrqContents later emits names
 * the charset used for the write. getVrqContents first refuses a multi-table definition in which
 * some table is never named by a join. It then joins the section builders in a fixed order,
 * separated by lineSeparator. Parent section builders call their sub-section builders, and all of
 * them share the encoding and lineSeparator set before save.
 */
package jp.co.cybelio.vrq.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;

import jp.co.cybelio.vrq.VrqObjectConfiguration;
import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.ApplicationSection;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.DatabaseSubSection;
import jp.co.cybelio.vrq.om.FieldInfo;
import jp.co.cybelio.vrq.om.FileoptionSection;
import jp.co.cybelio.vrq.om.JoinSection;
import jp.co.cybelio.vrq.om.JoinSubSection;
import jp.co.cybelio.vrq.om.QuerySection;
import jp.co.cybelio.vrq.om.QuerySubSection;
import jp.co.cybelio.vrq.om.ResultSection;
import jp.co.cybelio.vrq.om.ResultSubSection;
import jp.co.cybelio.vrq.om.SchemaSection;
import jp.co.cybelio.vrq.om.ScrollboxSection;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.om.WindowSection;
import jp.co.cybelio.vrq.util.DispCommandConverter;
import jp.co.cybelio.vrq.util.SortCommandConverter;
import jp.co.cybelio.vrq.util.TotalCommandConverter;

/**
 * Settings made through the setters stay on the instance and apply to every later call of save or
 * getVrqContents.
 */
public class VrqDefaultIniFileWriter implements VrqFileWriter
{

  /**
   * Shared configuration supplying the application name written under [APPLICATION] and the SORT,
   * TOTAL and DISP command converters used by getQuerySubSectContents.
   */
  private VrqObjectConfiguration config = VrqObjectConfiguration
      .getInstance();

  /**
   * Null means no override, so save falls back to the encoding already held by the application
   * section.
   */
  private String encoding = null;

  /**
   * Written after every key line and between sections, so the output's line endings follow the
   * platform unless setLineSeparator is called.
   */
  private String lineSeparator = System.getProperty("line.separator");

  /** 定数 = */
  private static final String EQUAL = "=";

  /** 定数 " */
  private static final String DOUBLE_QUOTE = "\"";

  /** 定数 [ */
  private static final String LEFT_BRACKET = "[";

  /** 定数 ] */
  private static final String RIGHT_BRACKET = "]";

  /**
   * Nothing to set up; both settings start from their field initialisers.
   */
  public VrqDefaultIniFileWriter()
  {
  }

  /**
   * エンコーディングを設定します<br>
   * 設定した値はVrqObjectが保持しているエンコーディングの値を上書きします <br>
   *
   * @param encoding
   *            エンコーディング(ex. MS932, JIS, etc...)
   */
  public void setEncoding(String encoding)
  {
    // An empty string counts as null, so setEncoding("") clears an earlier override instead of
    // storing an empty charset name.
    if(encoding == null || encoding.length() == 0)
      this.encoding = null;
    else
      this.encoding = encoding;
  }

  /**
   * 改行文字を設定します<br>
   *
   * @param lineSeparator
   *            改行文字
   */
  public void setLineSeparator(String lineSeparator)
  {
    // Null or empty restores the platform separator rather than keeping whatever was set before.
    if(lineSeparator == null || lineSeparator.length() == 0)
      this.lineSeparator = System.getProperty("line.separator");
    else
      this.lineSeparator = lineSeparator;
  }

  /**
   * VrqObjectに保管されている情報をvrqファイルとして保存します.
   * エンコーディング:setEncodingで設定済み⇒VrqObjectに設定済み⇒プロパティのfile.encoding
   * <br>
   * バージョン:7.0<br>
   * 改行文字：setLineSeparatorで設定済み⇒プロパティのline.separator<br>
   *
   * @param vrqObject
   *            保存するVrqOjbect
   * @throws IOException
   *             ファイルオープン時のエラー及び書き込み時のエラー
   * @throws VrqObjectException
   *             保存先ファイルパスがディレクトリの場合、
   *             Tableが2つ以上ある場合にJoinの定義が存在しない場合
   */
  public void save(VrqObject vrqObject) throws IOException,
  VrqObjectException
  {
    File vrqFile = new File(vrqObject.getPath());

    // Only an existing directory is rejected here; a path whose parent directory is missing fails
    // later, when FileOutputStream throws FileNotFoundException.
    if(vrqFile.isDirectory())
      throw new VrqObjectException("Invalid vrq path.");

    ApplicationSection as = vrqObject.getApplicationSection();
    // Read with length() below without a null check, so the section is expected to hold a non-null
    // encoding string.
    String tmpEnc = as.getEncoding();

    // エンコーディングが設定されていなければプロパティのファイルエンコーディングを用いる
    if(encoding == null)
    {
      // Precedence is override first, then the section's own value, then the file.encoding
      // property; the fallback is stored in the section so the ENCODING line written out matches
      // the charset passed to OutputStreamWriter.
      if(tmpEnc.length() == 0)
      {
        tmpEnc = System.getProperty("file.encoding");
        as.setEncoding(tmpEnc);
      }
    }
    else
    {
      // The override also changes the VrqObject itself, so its encoding stays changed after save
      // returns.
      as.setEncoding(encoding);
      tmpEnc = encoding;
    }

    // vrqファイルの中身を取得
    String contents = this.getVrqContents(vrqObject);

    // Contents are built before the file is opened, so a join error leaves any existing file at
    // this path untouched.
    if(contents == null)
      throw new VrqObjectException("vrq file save failure.");

    // Opening the stream truncates an existing file right away, before anything is written.
    FileOutputStream fos = new FileOutputStream(vrqFile);
    try
    {
      // An encoding name the JVM does not know raises UnsupportedEncodingException, which is an
      // IOException. The file is closed whether or not the write succeeds.
      OutputStreamWriter osw = new OutputStreamWriter(fos, tmpEnc);
      BufferedWriter bw = new BufferedWriter(osw);

      // The whole text goes out in one write call; the buffered writer only adds charset encoding
      // on the way to the file.
      bw.write(contents, 0, contents.length());

      bw.flush();
      // Closing the buffered writer closes the chain down to fos; the finally block still closes
      // fos when creating the writer or writing fails and this line is never reached.
      bw.close();
    }
    finally
    {
      // On the normal path fos is already closed here, and a second close of a FileOutputStream
      // has no effect.
      fos.close();
    }
  }

  /**
   * VrqObjectに格納されているのデータから変換したvrqファイルの内容を返します<br>
   *
   * @param vrqObject
   * @return 各セクションを加工した後vrqファイルの中身になる文字列
   * @throws VrqObjectException
   *             Tableが2つ以上ある場合にJoinの定義が存在しない場合
   */
  public String getVrqContents(VrqObject vrqObject)
  throws VrqObjectException
  {

    // Null is the only case that yields null instead of text or an exception.
    if(vrqObject == null)
      return null;

    // ★Tableが2つ以上なのに、Joinが未設定の場合、エラーとする
    DatabaseSection ds = vrqObject.getDatabaseSection();

    // A single table needs no join, so the check runs only for two or more tables.
    int tableCount = ds.getTableCount();

    if(tableCount >= 2)
    {
      String tableName = "";
      // The iterator is first moved past the last table by calling next tableCount times, and
      // index ends equal to tableCount; this assumes the iterator yields exactly tableCount
      // elements.
      ListIterator it = ds.iterator();
      int index = 0;

      // 最後の要素から逆順にチェックするため
      // イテレータを末尾へ移動する
      for(index = 0; index < tableCount; index++)
        it.next();

      // Walks backwards; index is decremented before each check, so it is the zero-based position
      // of dss, e.g. with three tables the checks use positions 2, 1 and 0, meaning prefixes DB3.,
      // DB2. and DB1.
      while(it.hasPrevious())
      {
        DatabaseSubSection dss = (DatabaseSubSection) it.previous();
        tableName = dss.getName();
        index--;
        // The first table without a join, counted from the end, aborts the whole operation, and
        // its name goes into the message.
        if(checkJoin(dss, index, vrqObject.getJoinSection()) == false)
        {
          Object[] args =
          { tableName };
          // Double quotes have no special meaning to MessageFormat, so a table named ORDERS gives
          // the message Table "ORDERS" is not joined.
          String msg = MessageFormat.format("Table \"{0}\" is not joined.", args);
          throw new VrqObjectException(msg);
        }
      }
    }

    // Every builder ends its text with lineSeparator, so the separator appended after it produces
    // one blank line between sections.
    StringBuffer sb = new StringBuffer();

    ApplicationSection as = vrqObject.getApplicationSection();
    sb.append(getApplicationSectContents(as));
    ////////////////////////////////////////
    // New line
    ////////////////////////////////////////
    sb.append(lineSeparator);

    FileoptionSection fs = vrqObject.getFileoptionSection();
    sb.append(getFileoptionSectContents(fs));
    ////////////////////////////////////////
    // New line
    ////////////////////////////////////////
    sb.append(lineSeparator);

    WindowSection ws = vrqObject.getWindowSection();
    sb.append(getWindowSectContents(ws));
    ////////////////////////////////////////
    // New line
    ////////////////////////////////////////
    sb.append(lineSeparator);

    ScrollboxSection ss = vrqObject.getScrollboxSection();
    sb.append(getScrollboxSectContents(ss));
    ////////////////////////////////////////
    // New line
    ////////////////////////////////////////
    sb.append(lineSeparator);

    SchemaSection scs = vrqObject.getSchemaSection();
    String cont = getSchemaSectContents(scs);
    // An empty schema section yields "", and skipping both it and its separator keeps the output
    // from gaining an extra blank line.
    if(cont.equals("") == false)
    {
      sb.append(cont);
      ////////////////////////////////////////////
      // New line
      ////////////////////////////////////////////
      sb.append(lineSeparator);
    }

    // Reuses the DatabaseSection fetched for the join check.
    sb.append(getDatabaseSectContents(ds));
    ////////////////////////////////////////
    // New line
    ////////////////////////////////////////
    sb.append(lineSeparator);

    JoinSection js = vrqObject.getJoinSection();
    sb.append(getJoinSectContents(js));
    ////////////////////////////////////////////
    // New line
    ////////////////////////////////////////////
    sb.append(lineSeparator);

    QuerySection qs = vrqObject.getQuerySection();
    sb.append(getQuerySectContents(qs));
    ////////////////////////////////////////////
    // New line
    ////////////////////////////////////////////
    sb.append(lineSeparator);

    ResultSection resultSection = vrqObject.getResultSection();
    // No separator follows the result section; getResultSectContents ends its own text.
    sb.append(getResultSectContents(resultSection));

    return sb.toString();
  }

  /**
   * 各DBのセクションに対してJoinセクションに接続キーが定義されているかをチェックします<br>
   *
   * @param dss           DatabaseSubSection(DBxセクションに対応するインスタンス)
   * @param dssIndex      DatabaseSection内のDatabaseSubSectionリスト中のインデックス
   * @param js            JoinSection(JOINセクションに対応するインスタンス)
   * @return Joinセクション内に接続キー情報があればtrue<br>
   * 　　　 DBxセクション内のレコードが接続キーのないDateBaseSubSectionの場合false
   */
  protected boolean checkJoin(DatabaseSubSection dss, int dssIndex,
      JoinSection js)
  {
    String fieldName;
    // Builds the one-based table prefix, e.g. dssIndex 1 gives "DB2."; the trailing dot keeps
    // "DB1." from matching a reference such as "DB10.X".
    String db = "DB" + (dssIndex + 1) + ".";
    Iterator it = js.iterator();

    while(it.hasNext())
    {
      JoinSubSection jss = (JoinSubSection) it.next();
      fieldName = "";

      // Either side of a join may name the table; fieldName is the tail of the same string, so the
      // endsWith test holds whenever the prefix matches, e.g. "DB2.CODE" counts for dssIndex 1.
      if(jss.getLeft().startsWith(db))
      {
        fieldName = jss.getLeft().substring(db.length());
        if(jss.getLeft().endsWith(fieldName))
          return true;
      }

      if(jss.getRight().startsWith(db))
      {
        fieldName = jss.getRight().substring(db.length());
        if(jss.getRight().endsWith(fieldName))
          return true;
      }
    }

    // Reached when no join entry names this table, which includes an empty JoinSection.
    return false;
  }

  /**
   * VRQファイルのApplicationセクション部分の文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getApplicationSectContents(ApplicationSection section)
  {
    // リテラル
    StringBuffer sb = new StringBuffer("[APPLICATION]");
    sb.append(lineSeparator);

    // NAME
    sb.append("NAME");
    sb.append(EQUAL);
    // NAME comes from the shared configuration, not from the VrqObject.
    sb.append(config.getApplicationName());
    sb.append(lineSeparator);

    // VERSION
    sb.append("VERSION");
    sb.append(EQUAL);
    // VERSION is always written as 7.0, whatever version the object was read from.
    sb.append("7.0");
    sb.append(lineSeparator);

    // ENCODING
    sb.append("ENCODING");
    sb.append(EQUAL);
    // By the time save calls this builder, this value has been resolved and stored by save.
    sb.append(section.getEncoding());
    sb.append(lineSeparator);

    return sb.toString();
  }

  /**
   * VRQファイルのファイルオプションセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getFileoptionSectContents(FileoptionSection section)
  {
    // TITLE, REPORTFILE, SORT, MODE の順に出力する
    StringBuffer sb = new StringBuffer("[FILEOPTION]");

    String val = section.getTitle();
    // Each key line is preceded by the separator rather than followed by it; TITLE is left out
    // when its value is empty.
    if(val.length() > 0)
    {
      sb.append(lineSeparator);
      // TITLE
      sb.append("TITLE");
      sb.append(EQUAL);
      sb.append(val);
    }

    val = section.getReportFile();
    // REPORTFILE is likewise left out when empty, while SORT and MODE below are always written.
    if(val.length() > 0)
    {
      sb.append(lineSeparator);
      // REPORTFILE
      sb.append("REPORTFILE");
      sb.append(EQUAL);
      sb.append(val);
    }

    sb.append(lineSeparator);
    // SORT
    sb.append("SORT");
    sb.append(EQUAL);
    sb.append(section.getSort());

    sb.append(lineSeparator);
    // MODE
    sb.append("MODE");
    sb.append(EQUAL);
    sb.append(section.getMode());
    // The final separator ends the MODE line, so the section ends with a line break like the
    // others.
    sb.append(lineSeparator);

    return sb.toString();
  }

  /**
   * VRQファイルのWindowセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getWindowSectContents(WindowSection section)
  {
    // リテラル
    StringBuffer sb = new StringBuffer("[WINDOW]");
    sb.append(lineSeparator);

    // TOP
    sb.append("TOP");
    sb.append(EQUAL);
    // Keys are written in TOP, LEFT, WIDTH, HEIGHT order, while the DBn blocks below write LEFT
    // before TOP.
    sb.append(section.getTop());
    sb.append(lineSeparator);

    // LEFT
    sb.append("LEFT");
    sb.append(EQUAL);
    sb.append(section.getLeft());
    sb.append(lineSeparator);

    // WIDTH
    sb.append("WIDTH");
    sb.append(EQUAL);
    sb.append(section.getWidth());
    sb.append(lineSeparator);

    // HEIGHT
    sb.append("HEIGHT");
    sb.append(EQUAL);
    sb.append(section.getHeight());
    sb.append(lineSeparator);

    return sb.toString();
  }

  /**
   * VRQファイルのScrollBoxセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getScrollboxSectContents(ScrollboxSection section)
  {
    StringBuffer sb = new StringBuffer("[SCROLLBOX]");
    sb.append(lineSeparator);

    // Height
    sb.append("HEIGHT");
    sb.append(EQUAL);
    // The scroll box section holds only its HEIGHT.
    sb.append(section.getHeight());
    sb.append(lineSeparator);

    return sb.toString();
  }

  /**
   * VRQファイルのSchemaセクションの文字列表現を返します<br>
   * <br>
   * 内容がないときはemptyStringを返します
   *
   * @param section
   * @return
   */
  protected String getSchemaSectContents(SchemaSection section)
  {
    // An empty section returns "", which getVrqContents tests for before appending.
    if(section.isEmpty())
      return "";

    StringBuffer sb = new StringBuffer("[SCHEMA]");
    sb.append(lineSeparator);

    String val;
    String schema;
    // Lines follow the order of the enumeration, and each schema name's value is looked up through
    // section.get.
    Enumeration enu = section.getSchemas();
    while(enu.hasMoreElements())
    {
      schema = enu.nextElement().toString();
      val = section.get(schema);
      sb.append(schema);
      sb.append(EQUAL);
      sb.append(val);
      sb.append(lineSeparator);
    }

    return sb.toString();
  }

  /**
   * VRQファイルのDatabaseセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getDatabaseSectContents(DatabaseSection section)
  {
    StringBuffer sb = new StringBuffer("[DATABASE]");
    sb.append(lineSeparator);

    sb.append("KIND");
    sb.append(EQUAL);
    // KIND is always ODBC; the JDBC line below carries the section's own setting.
    sb.append("ODBC");
    sb.append(lineSeparator);

    sb.append("JDBC");
    sb.append(EQUAL);
    sb.append(section.getJdbc());
    sb.append(lineSeparator);

    String[] tmp = section.getLibraryPaths();
    // The number of LIBRARYPATHn lines comes from the array length, while each value is read
    // through getLibraryPath(i); numbering starts at 1.
    for(int i = 0; i < tmp.length; i++)
    {
      //LIBRARYPATH
      sb.append("LIBRARYPATH");
      sb.append(i + 1);
      sb.append(EQUAL);
      sb.append(section.getLibraryPath(i));
      sb.append(lineSeparator);
    }

    sb.append("CLASSNAME");
    sb.append(EQUAL);
    sb.append(section.getClassName());
    sb.append(lineSeparator);

    sb.append("DATABASEURL");
    sb.append(EQUAL);
    sb.append(section.getDatabaseUrl());
    sb.append(lineSeparator);

    //PARAMxx

    /**
     * 1オリジン
     */
    int paramIndex = 1;

    // URL parameters and driver properties share one PARAM counter, e.g. two URL parameters and
    // one driver property give PARAM1, PARAM2 and PARAM3; each value is written between double
    // quotes as it is.
    tmp = section.getUrlParameters();
    for(int i = 0; i < tmp.length; i++)
    {
      sb.append("PARAM");
      sb.append(paramIndex++);
      sb.append(EQUAL);
      sb.append(DOUBLE_QUOTE);
      sb.append(tmp[i]);
      sb.append(DOUBLE_QUOTE);
      sb.append(lineSeparator);
    }

    // ドライバプロパティはURLパラメータに続く番号で出力する
    tmp = section.getDriverProperties();
    for(int i = 0; i < tmp.length; i++)
    {
      sb.append("PARAM");
      sb.append(paramIndex++);
      sb.append(EQUAL);
      sb.append(DOUBLE_QUOTE);
      sb.append(tmp[i]);
      sb.append(DOUBLE_QUOTE);
      sb.append(lineSeparator);
    }

    // FORMAT: 0〜4はそのまま、-1は"?"、それ以外は値なし
    sb.append("FORMAT");
    sb.append(EQUAL);
    int fmt = section.getFormat();
    if(fmt == DatabaseSection.JOIN_FORMAT_0
        || fmt == DatabaseSection.JOIN_FORMAT_1
        || fmt == DatabaseSection.JOIN_FORMAT_2
        || fmt == DatabaseSection.JOIN_FORMAT_3
        || fmt == DatabaseSection.JOIN_FORMAT_4)
    {
      sb.append(fmt);
    }
    else if(fmt == DatabaseSection.JOIN_FORMAT_AUTO)
    {
      // JOIN_FORMAT_AUTO is written as ?, so a value outside the listed constants leaves FORMAT=
      // with nothing after it.
      sb.append("?");
    }
    sb.append(lineSeparator);

    // RTMODE
    sb.append("RTMODE");
    sb.append(EQUAL);
    sb.append(section.getRtmode());
    sb.append(lineSeparator);

    // CONNECT
    sb.append("CONNECT");
    sb.append(EQUAL);
    // CONNECT carries the section's value only when JDBC is exactly "ODBC"; any other setting
    // writes two double quote characters. getJdbc must not return null here.
    if(section.getJdbc().equals("ODBC"))
    {
      sb.append(
          section.getConnect());
    }
    else
    {
      sb.append(DOUBLE_QUOTE);
      sb.append(DOUBLE_QUOTE);
    }
    sb.append(lineSeparator);

    // DBQ
    sb.append("DBQ");
    sb.append(EQUAL);
    sb.append(section.getDbq());
    sb.append(lineSeparator);

    // TABLE_COUNT
    sb.append("TABLE_COUNT");
    sb.append(EQUAL);
    // The DBn lines that follow repeat this count, one per table and numbered from 1.
    sb.append(section.getTableCount());
    sb.append(lineSeparator);

    // DB%d=Nameプロパティをそのまま出力
    for(int i = 0; i < section.getTableCount(); i++)
    {
      DatabaseSubSection dss = section.get(i);
      // DB%d=Nameプロパティをそのまま出力
      sb.append("DB");
      sb.append(i + 1);// 1origin
      sb.append(EQUAL);
      sb.append(dss.getName());
      sb.append(lineSeparator);
    }

    // [DBx]セクション
    for(int i = 0; i < section.getTableCount(); i++)
    {
      // Each [DBn] block is preceded by a blank line, and its number matches the DBn. prefix
      // checked by checkJoin.
      sb.append(lineSeparator);
      sb.append(LEFT_BRACKET);
      sb.append("DB");
      sb.append(i + 1);
      sb.append(RIGHT_BRACKET);
      sb.append(lineSeparator);

      DatabaseSubSection dss = section.get(i);
      sb.append(getDatabaseSubSectContents(dss));
    }

    return sb.toString();
  }

  /**
   * VRQファイルのDBxセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */

  protected String getDatabaseSubSectContents(DatabaseSubSection section)
  {
    StringBuffer sb = new StringBuffer();
    // LEFT
    sb.append("LEFT");
    sb.append(EQUAL);
    sb.append(section.getLeft());
    sb.append(lineSeparator);

    // TOP
    sb.append("TOP");
    sb.append(EQUAL);
    sb.append(section.getTop());
    sb.append(lineSeparator);

    // WIDTH
    sb.append("WIDTH");
    sb.append(EQUAL);
    sb.append(section.getWidth());
    sb.append(lineSeparator);

    // HEIGHT
    sb.append("HEIGHT");
    sb.append(EQUAL);
    sb.append(section.getHeight());
    sb.append(lineSeparator);

    // COUNT
    sb.append("COUNT");
    sb.append(EQUAL);
    // COUNT also bounds the loop below, so it states how many Fn groups follow.
    sb.append(section.getCount());
    sb.append(lineSeparator);

    // Fx
    // Fx_TYPE
    // Fx_LENGTH
    for(int i = 0; i < section.getCount(); i++)
    {
      FieldInfo fi = section.get(i);
      // Fields are numbered from 1 by passing i + 1.
      sb.append(getFieldInfoContents(i + 1, fi));
    }
    return sb.toString();
  }

  /**
   * VRQファイルのDBxセクション内のFxの文字列表現を返します<br>
   * <br>
   *
   * @param index
   * @param fieldInfo
   * @return
   */
  protected String getFieldInfoContents(int index, FieldInfo fieldInfo)
  {
    StringBuffer sb = new StringBuffer();
    // The caller passes a one-based index, e.g. 3 gives the keys F3, F3_TYPE and F3_LENGTH.
    String name   = "F" + index; // Fx
    String type   = name + "_TYPE"; // Fx_TYPE
    String length = name + "_LENGTH"; // Fx_LENGTH

    // Fx
    sb.append(name);
    sb.append(EQUAL);
    sb.append(fieldInfo.getName());
    sb.append(lineSeparator);

    // Fx_TYPE
    sb.append(type);
    sb.append(EQUAL);
    sb.append(fieldInfo.getType());
    sb.append(lineSeparator);

    // Fx_LENGTH
    sb.append(length);
    sb.append(EQUAL);
    sb.append(fieldInfo.getLength());
    sb.append(lineSeparator);

    return sb.toString();
  }

  /**
   * VRQファイルのJoinセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getJoinSectContents(JoinSection section)
  {
    // リテラル[JOIN]
    // COUNT=section.COUNT
    // リテラル[JOIN1]
    // LEFT=section.JOIN1.LEFT
    // RIGHT=section.JOIN1.RIGHT
    // KIND=section.JOIN1.KIND
    StringBuffer sb = new StringBuffer("[JOIN]");
    sb.append(lineSeparator);

    // COUNT
    sb.append("COUNT");
    sb.append(EQUAL);
    // COUNT bounds the loop, so it always equals the number of [JOINn] blocks written.
    sb.append(section.getCount());
    sb.append(lineSeparator);

    // JOINxxx(1オリジン)
    for(int i = 0; i < section.getCount(); i++)
    {
      // The separator is written before each header, which leaves a blank line between the COUNT
      // line or previous block and each [JOINn].
      sb.append(lineSeparator);// 空行を挟む

      sb.append(LEFT_BRACKET);
      sb.append("JOIN");
      sb.append(i + 1);// 1オリジン
      sb.append(RIGHT_BRACKET);
      sb.append(lineSeparator);

      JoinSubSection jss = section.get(i);
      sb.append(getJoinSubSectContents(jss));
    }
    return sb.toString();
  }

  /**
   * VRQファイルのJoinxxxセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getJoinSubSectContents(JoinSubSection section)
  {
    StringBuffer sb = new StringBuffer();

    // LEFT
    sb.append("LEFT");
    sb.append(EQUAL);
    // LEFT and RIGHT hold the DBn.field references that checkJoin matches against table positions.
    sb.append(section.getLeft());
    sb.append(lineSeparator);

    // RIGHT
    sb.append("RIGHT");
    sb.append(EQUAL);
    sb.append(section.getRight());
    sb.append(lineSeparator);

    // KIND
    sb.append("KIND");
    sb.append(EQUAL);
    sb.append(section.getKind());
    sb.append(lineSeparator);

    return sb.toString();
  }

  /**
   * VRQファイルのQueryセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getQuerySectContents(QuerySection section)
  {
    // リテラル[QUERY]
    // COUNT=section.COUNT出力
    // GROUP=section.GROUP出力
    // リテラル[COL%d]
    StringBuffer sb = new StringBuffer();
    sb.append("[QUERY]");
    sb.append(lineSeparator);

    // COUNT
    sb.append("COUNT");
    sb.append(EQUAL);
    sb.append(section.getCount());
    sb.append(lineSeparator);

    // GROUP
    sb.append("GROUP");
    sb.append(EQUAL);
    // Only a value equal to GROUP_ON is written as it is; every other value is written as
    // GROUP_OFF.
    if(section.getGroup() == QuerySection.GROUP_ON)
      sb.append(QuerySection.GROUP_ON);
    else
      sb.append(QuerySection.GROUP_OFF);
    sb.append(lineSeparator);

    //  DISTINCT
    if(section.isDistinct()){
      // DISTINCT is written only when on; no line is written for the off state.
      sb.append("DISTINCT");
      sb.append(EQUAL);
      sb.append("ON");
      sb.append(lineSeparator);
    }

    // sectNo always equals i + 1 when it is written, giving [COL1], [COL2] and so on.
    int sectNo = 0;
    for(int i = 0; i < section.getCount(); i++)
    {
      QuerySubSection qss = section.get(i);

      sb.append(lineSeparator);
      sb.append(LEFT_BRACKET);
      sb.append("COL");
      sectNo++; /* 1オリジン */
      sb.append(sectNo);
      sb.append(RIGHT_BRACKET);
      sb.append(lineSeparator);
      // The query's group setting is passed down because TOTAL is written only for grouped
      // queries.
      sb.append(getQuerySubSectContents(qss, section.getGroup()));
    }
    return sb.toString();
  }

  /**
   * VRQファイルのCOLxxxセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @param group
   * @return
   */
  protected String getQuerySubSectContents(QuerySubSection section,
      int group)
  {
    StringBuffer sb = new StringBuffer();

    // FIELD
    sb.append("FIELD");
    sb.append(EQUAL);
    sb.append(section.getField());
    sb.append(lineSeparator);

    // DB(空の場合は出力しない)
    String db = section.getDb();
    // DB is left out when null or empty, so a column without a table reference has no DB line.
    if(db != null && db.length() > 0)
    {
      sb.append("DB");
      sb.append(EQUAL);
      sb.append(section.getDb());
      sb.append(lineSeparator);
    }

    // PRINT
    sb.append("PRINT");
    sb.append(EQUAL);
    sb.append(section.getPrint());
    sb.append(lineSeparator);

    // CONDITIONxx(空でない条件のみ、1オリジンで出力)
    String cond;
    // Empty conditions are skipped but keep their number, so conditions "a", "" and "c" are
    // written as CONDITION1 and CONDITION3.
    for(int i = 0; i < section.getConditionCount(); i++)
    {
      cond = section.getCondition(i);

      if(cond.length() != 0)
      {
        sb.append("CONDITION");
        sb.append((i + 1));
        sb.append(EQUAL);
        sb.append(DOUBLE_QUOTE);
        sb.append(cond);
        sb.append(DOUBLE_QUOTE);
        sb.append(lineSeparator);
      }
    }

    SortCommandConverter sortConv = config.getSortCommandConverter();
    String tmp;
    int tmpInt;

    // SORT
    tmp = section.getSort();
    // A value not already in command form is converted by the configured converter; if the result
    // is empty, no SORT line is written.
    if(sortConv.isCommand(tmp) == false)
      tmp = sortConv.toCommand(tmp);

    if(tmp.length() > 0)
    {
      sb.append("SORT");
      sb.append(EQUAL);
      sb.append(tmp);
      sb.append(lineSeparator);
    }

    // ORDER
    tmpInt = section.getOrder();
    // ORDER is written only for positive values; zero or a negative order leaves the line out.
    if(tmpInt > 0)
    {
      sb.append("ORDER");
      sb.append(EQUAL);
      sb.append(tmpInt);
      sb.append(lineSeparator);
    }

    TotalCommandConverter totalConv = config
        .getTotalCommandConverter();

    // TOTAL(グループ化時のみ出力)
    if(group == QuerySection.GROUP_ON)
    {
      // The same convert-then-skip-if-empty rule as SORT, applied only when the query is grouped.
      tmp = section.getTotal();
      if(totalConv.isCommand(tmp) == false)
        tmp = totalConv.toCommand(tmp);

      if(tmp.length() > 0)
      {
        sb.append("TOTAL");
        sb.append(EQUAL);
        sb.append(tmp);
        sb.append(lineSeparator);
      }
    }

    DispCommandConverter dispConv = config
        .getDispCommandConverter();

    // DISP
    tmp = section.getDisp();
    // DISP follows the same rule and is written for grouped and ungrouped queries alike.
    if(dispConv.isCommand(tmp) == false)
      tmp = dispConv.toCommand(tmp);

    if(tmp.length() > 0)
    {
      sb.append("DISP");
      sb.append(EQUAL);
      sb.append(tmp);
      sb.append(lineSeparator);
    }

    return sb.toString();
  }

  /**
   * VRQファイルのResultセクションの文字列表現を返します<br>
   * <br>
   *
   * @param section
   * @return
   */
  protected String getResultSectContents(ResultSection section)
  {
    // リテラル[RESULT]
    // COUNT=section.COUNT
    // リテラル[RESULT_COL%d] COUNT分。1から増加
    // NAME=NAMEプロパティをそのまま
    // TYPE=TYPEプロパティをそのまま
    // LENGTH=LENGTHプロパティをそのまま
    StringBuffer sb = new StringBuffer("[RESULT]");
    sb.append(lineSeparator);

    // COUNT
    sb.append("COUNT");
    sb.append(EQUAL);
    sb.append(section.getCount());
    sb.append(lineSeparator);

    // RESULT_COLxxx(1オリジン)
    for(int i = 0; i < section.getCount(); i++)
    {
      // A blank line is written only before the first block; each block ends with an extra
      // separator, so blocks stay a blank line apart, and COUNT=0 leaves no blank line after
      // COUNT.
      if(i == 0)
        sb.append(lineSeparator);

      sb.append(LEFT_BRACKET);
      sb.append("RESULT_COL" + (i + 1));
      sb.append(RIGHT_BRACKET);
      sb.append(lineSeparator);

      ResultSubSection rss = section.get(i);
      // The sub-section text ends with its own separator, and the one appended after it forms the
      // blank line before the next block.
      sb.append(getResultSubSectContents(rss));
      sb.append(lineSeparator);
    }
    return sb.toString();
  }

  /**
   * VRQファイルのRESULT_COLxxxセクションの文字列表現を返します<br>
   * <br>
   *
   * @param rss
   * @return
   */
  protected String getResultSubSectContents(ResultSubSection rss)
  {
    StringBuffer sb = new StringBuffer();

    // NAME
    sb.append("NAME");
    sb.append(EQUAL);
    // NAME, TYPE and LENGTH are written as the ResultSubSection returns them, with no conversion.
    sb.append(rss.getName());
    sb.append(lineSeparator);

    // TYPE
    sb.append("TYPE");
    sb.append(EQUAL);
    sb.append(rss.getType());
    sb.append(lineSeparator);

    // LENGTH
    sb.append("LENGTH");
    sb.append(EQUAL);
    sb.append(rss.getLength());
    sb.append(lineSeparator);

    return sb.toString();
  }

}
