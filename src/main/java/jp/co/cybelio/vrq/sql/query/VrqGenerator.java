/*
 * Turns a query-designer profile file into one SQL statement and answers the driver and connection
 * settings stored in the same file. The constructor reads keyword spellings and modes from the
 * driver properties, loads the profile when none is passed, and rejects a profile lacking a
 * product name, version, connect parameters or driver name. parse must run before generate: it
 * builds the Tables, Joins and Queries models in that order, parses conditions and reorders the
 * tables into join order. After parse, condition can add or replace conditions, set variables,
 * rename tables and change sort order; generate reads all of this state, assembles the clauses in
 * a StringBuffer and runs the result through variable conversion.
 */
package jp.co.cybelio.vrq.sql.query;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import jp.co.cybelio.vrq.sql.io.VrqFile;
import jp.co.cybelio.vrq.sql.io.WinProfile;
import jp.co.cybelio.vrq.sql.util.FileProperties;
import jp.co.cybelio.vrq.sql.util.NumberString;
import jp.co.cybelio.vrq.sql.vfreport.Constants;

/**
 * VRQ からＳＱＬ文を生成します。
 */
class VrqGenerator extends SqlGenerator
{
    //-- キーワード定義のセクション名 --
    private static final String QUERY_DESIGNER
        = "Query.Designer";

    //-- 条件行の最大数 --
    private static final int MAX_CONDITIONS = 10;

    //-- テーブル名のクォート指定有無 --
    private static final boolean TABLENAME_QUOTED = false;

    //-- 既定のキーワード値 --
    private static final String _KWD_GROUP
        = "GROUP";
    /**
     * Built-in English spellings; each serves only as the starting value of the matching KWD_
     * field below, which the constructor then replaces.
     */
    private static final String _KWD_CALC
        = "CALC";
    private static final String _KWD_SUM
        = "SUM";
    private static final String _KWD_AVG
        = "AVG";
    private static final String _KWD_MAX
        = "MAX";
    private static final String _KWD_MIN
        = "MIN";
    private static final String _KWD_COUNT
        = "COUNT";
    private static final String _KWD_FIRST
        = "FIRST";
    private static final String _KWD_LAST
        = "LAST";
    private static final String _KWD_STDEV
        = "STDEV";
    private static final String _KWD_VAR
        = "VAR";
    private static final String _KWD_WHERE
        = "WHERE";
    private static final String _KWD_SELECT
        = "SELECT";
    private static final String _KWD_ROW_LABEL
        = "ROW_LABEL";
    private static final String _KWD_COL_LABEL
        = "COL_LABEL";
    private static final String _KWD_VALUE
        = "VALUE";
    private static final String _KWD_ASC
        = "ASC";
    private static final String _KWD_DESC
        = "DESC";

    //-- 各種キーワード値（リソースで定義可能にする） --
    private String KWD_GROUP
        = _KWD_GROUP;
    private String KWD_CALC
        = _KWD_CALC;
    private String KWD_SUM
        = _KWD_SUM;
    private String KWD_AVG
        = _KWD_AVG;
    private String KWD_MAX
        = _KWD_MAX;
    private String KWD_MIN
        = _KWD_MIN;
    private String KWD_COUNT
        = _KWD_COUNT;
    private String KWD_FIRST
        = _KWD_FIRST;
    private String KWD_LAST
        = _KWD_LAST;
    private String KWD_STDEV
        = _KWD_STDEV;
    private String KWD_VAR
        = _KWD_VAR;
    private String KWD_WHERE
        = _KWD_WHERE;
    private String KWD_SELECT
        = _KWD_SELECT;
    private String KWD_ROW_LABEL
        = _KWD_ROW_LABEL;
    private String KWD_COL_LABEL
        = _KWD_COL_LABEL;
    private String KWD_VALUE
        = _KWD_VALUE;
    private String KWD_ASC
        = _KWD_ASC;
    private String KWD_DESC
        = _KWD_DESC;

    //--------------------------------------------------------------------
    // Member
    //--------------------------------------------------------------------
    /**
     * ＶＲＱファイル
     */
    private WinProfile profile = new VrqFile();

    /**
     * ＤＢドライバー
     */
    private SqlDriver driver = null;
    
    /**
     * ＳＱＬパーザー
     */
    private SqlParser parser = null;

    /**
     * テーブル群
     */
    private Tables tables = null;

    /**
     * ジョイン群
     */
    private Joins joins = null;

    /**
     * クエリ群
     */
    private Queries queries = null;

    /**
     * 1900 年基準日付指定
     */
    private boolean y1900 = false;

    /**
     * where 句生成モード
     */
    private boolean defWhere = true;

    /**
     * 追加条件
     */
    private Vector addConds = new Vector();

    /**
     * 変数定義群
     */
    private Properties variables = new Properties();

    /**
     * 結合ＳＱＬ形式
     */
    private int ojformat = 1;
    
    /**
     * ＶＲＱファイルのエンコード
     */
    private String encoding = "";

    /**
     * クエリモード
     */
    private int queryMode = 1;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------
    /**
     * 生成オブジェクトを構築します。
     */
    public VrqGenerator(
        SqlDriver driver, String fileName, WinProfile profile,
        String enc) throws IOException
    {
        //-- インスタンス構築 --
        this.driver = driver;
        //-- モード取得 --
        FileProperties props = driver.getProperties();
        // A Mode of 0 in the Query section turns off the $-prefixed connection entries that
        // getConnectParams(true) would otherwise emit, and 1 is used when the property is absent.
        // y1900 below is true for any non-zero ZeroYear and false when it is absent.
        queryMode =
            props.getProperty("Query", 
                "Mode", queryMode);
        //-- 日付基準設定 --
        y1900 = props.getProperty("Fclib", "ZeroYear", 0) != 0;
        //-- エンコード取得 --
        encoding = props.getProperty(Constants.CURRENT_ENCODING_PROP_NAME, encoding);
        //-- キーワード解決 --
        KWD_GROUP = props.getProperty(QUERY_DESIGNER, "GROUP", "GROUP");
        // Each keyword is read from the Query.Designer section with the English word as default.
        // Query's constructor accepts either the English word or this configured one, so a
        // configured spelling adds an alternative without taking the English word away.
        KWD_CALC = props.getProperty(QUERY_DESIGNER, "CALC", "CALC");
        KWD_SUM = props.getProperty(QUERY_DESIGNER, "SUM", "SUM");
        KWD_AVG = props.getProperty(QUERY_DESIGNER, "AVG", "AVG");
        KWD_MAX = props.getProperty(QUERY_DESIGNER, "MAX", "MAX");
        KWD_MIN = props.getProperty(QUERY_DESIGNER, "MIN", "MIN");
        KWD_COUNT = props.getProperty(QUERY_DESIGNER, "COUNT", "COUNT");
        KWD_FIRST = props.getProperty(QUERY_DESIGNER, "FIRST", "FIRST");
        KWD_LAST = props.getProperty(QUERY_DESIGNER, "LAST", "LAST");
        KWD_STDEV = props.getProperty(QUERY_DESIGNER, "STDEV", "STDEV");
        KWD_VAR = props.getProperty(QUERY_DESIGNER, "VAR", "VAR");
        KWD_WHERE = props.getProperty(QUERY_DESIGNER, "WHERE", "WHERE");
        KWD_SELECT = props.getProperty(QUERY_DESIGNER, "SELECT", "SELECT");
        KWD_ROW_LABEL = props.getProperty(QUERY_DESIGNER, "ROW_LABEL",
            "ROW_LABEL");
        KWD_COL_LABEL = props.getProperty(QUERY_DESIGNER, "COL_LABEL",
            "COL_LABEL");
        KWD_VALUE = props.getProperty(QUERY_DESIGNER, "VALUE", "VALUE");
        KWD_ASC = props.getProperty(QUERY_DESIGNER, "ASC", "ASC");
        KWD_DESC = props.getProperty(QUERY_DESIGNER, "DESC", "DESC");
        // The shared parser keeps a reference to this generator and serves the parse helpers
        // below; getVariable builds its own instance instead.
        parser = new SqlParser(this);

        //-- ＶＲＱをロード --
        if (profile == null)
        {
            // The file is loaded here only when no profile is passed: the enc argument goes to
            // setEncoding, while load receives the encoding read from the driver properties, whose
            // default is the field's initial empty value.
            VrqFile vrq = new VrqFile();
            vrq.setEncoding(enc);
            vrq.load(fileName, encoding);
            profile = vrq;
        }

        //-- 構成チェック --
        this.profile = profile;
        // The checks run only after the field is assigned, because these getters read this.profile
        // rather than the parameter. getConnectParams() also counts the $-prefixed entries, so an
        // empty CONNECT still passes when, for example, a driver class name is set and both modes
        // are non-zero.
        if (getProductName().length() == 0)
            throw new InvalidFileFormatException(
                profile.toString(), "no product name");
        if (getProductVersion().length() == 0)
            throw new InvalidFileFormatException(
                profile.toString(), "no product version");
        if (getConnectParams().length() == 0)
            throw new InvalidFileFormatException(
                profile.toString(), "no connect params");
        if (getDriverName().length() == 0)
            throw new InvalidFileFormatException(
                profile.toString(), "no driver name");
    }

    //--------------------------------------------------------------------
    // SqlGenerator
    //--------------------------------------------------------------------
    public void parse(int ojtype) throws InvalidFileFormatException
    {
        //-- 初期化 --
        ojformat = ojtype;
        
        //-- テーブル構築 --
        tables = new Tables();

        //-- ジョイン構築 --
        joins = new Joins();

        //-- クエリ構築 --
        queries = new Queries();
        // Order matters: Join and Query look up columns and tables through the tables object,
        // conditions are parsed only once every query exists, and checkMainTable needs the joins
        // to rank and reorder the tables. ojformat is stored first because generate and
        // getJoinExpr read it.
        queries.checkConditions();

        //-- メインテーブル決定 --
        tables.checkMainTable();
    }
    public String getFileEncoding()
    {
        // Returns the trimmed APPLICATION ENCODING value, or an empty string when it is absent.
        return profile.getProperty("APPLICATION", "ENCODING", "").trim();
    }
    public String[] getDriverFilePath()
    {
        // Collects LIBRARYPATH1, LIBRARYPATH2 and so on until the first empty or missing entry;
        // with LIBRARYPATH1=a, LIBRARYPATH2 absent and LIBRARYPATH3=c the result is just [a].
        Vector list = new Vector();
        for (int i = 1; true; i++)
        {
            String s = profile.getProperty("DATABASE",
                "LIBRARYPATH" + i, "").trim();
            if (s.length() == 0) break;
            list.addElement(s);
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    public String getDriverEncoding()
    {
        return profile.getProperty("DATABASE", "ENCODING", "").trim();
    }
    public String getDriverClassName()
    {
        return profile.getProperty("DATABASE", "CLASSNAME", "").trim();
    }
    public String getDriverURL()
    {
        return profile.getProperty("DATABASE", "DATABASEURL", "").trim();
    }
    public String[] getDriverParams()
    {
        // Reads PARAM1, PARAM2 and so on like getDriverFilePath, stopping at the first empty
        // entry; getConnectParams appends these after the URL.
        Vector list = new Vector();
        for (int i = 1; true; i++)
        {
            String s = profile.getProperty("DATABASE",
                "PARAM" + i, "").trim();
            if (s.length() == 0) break;
            list.addElement(s);
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    public String getDriverFormat()
    {
        return profile.getProperty("DATABASE", "FORMAT", "").trim();
    }
    public int getRuntimeMode()
    {
        // RTMODE defaults to 1; a value of 0 stops getConnectParams(true) from adding the
        // $-prefixed entries.
        return profile.getProperty("DATABASE", "RTMODE", 
            1);
    }
    public String getConnectParams()
    {
        return getConnectParams(true);
    }
    public String getConnectParams(boolean useNewDesignerInfo)
    {
        // Builds the optional prefix $ENCODE=e;$CLASS=c;$FORMAT=f;$URL={url,p1,p2}; from the
        // non-empty DATABASE values, then always appends the raw CONNECT value. For example, with
        // only CLASSNAME=X, DATABASEURL=jdbc:x, PARAM1=a and CONNECT=u, the result is
        // $CLASS=X;$URL={jdbc:x,a};u. With the flag false, or either mode 0, only CONNECT is
        // returned.
        StringBuffer buf = new StringBuffer();
        
        //-- データベース新書式指定 --
        if (useNewDesignerInfo && queryMode != 0 &&
            getRuntimeMode() != 0)
        {
            if (getDriverEncoding().length() > 0)
            {
                buf.append("$ENCODE");
                buf.append('=');
                buf.append(getDriverEncoding());
                buf.append(';');
            }
            if (getDriverClassName().length() > 0)
            {
                buf.append("$CLASS");
                buf.append('=');
                buf.append(getDriverClassName());
                buf.append(';');
            }
            if (getDriverFormat().length() > 0)
            {
                buf.append("$FORMAT");
                buf.append('=');
                buf.append(getDriverFormat());
                buf.append(';');
            }

            if (getDriverURL().length() > 0)
            {
                buf.append("$URL");
                buf.append('=');
                buf.append('{');
                //-- パラメータ無しの ODBC URL は接続文字列を分離する --
                String ODBC = "jdbc:odbc:";
                String prms = "";
                String url = getDriverURL();
                String[] args = getDriverParams();
                // An ODBC URL with no PARAMn entries is split: DATABASEURL=jdbc:odbc:SALES gives
                // $URL={jdbc:odbc:;,*}; followed by SALES; before the CONNECT value.
                if (url.startsWith(ODBC) && args.length == 0)
                {
                    prms = url.substring(ODBC.length());
                    url = ODBC + ";";
                    args = new String[] { "*" };
                }
                buf.append(url);
                for (int i = 0; i < args.length; i++)
                {
                    buf.append(',');
                    buf.append(args[i]);
                }
                buf.append('}');
                buf.append(';');
                //-- 分離した接続文字列を付与 --
                if (prms.length() > 0)
                {
                    buf.append(prms);
                    buf.append(';');
                }
            }
        }
        //-- 接続情報 --
        buf.append(profile.getProperty("DATABASE", "CONNECT"));

        return buf.toString();
    }
    public String getDriverName()
    {
        // A non-empty JDBC value wins over KIND; the constructor rejects the profile when both are
        // empty.
        String kind = profile.getProperty("DATABASE", "KIND").trim();
        String jdbc = profile.getProperty("DATABASE", "JDBC").trim();
        return jdbc.length() > 0 ? jdbc : kind;
    }
    public String getFormName()
    {
        return profile.getProperty("FILEOPTION", "REPORTFILE").trim();
    }
    public int getFormMode()
    {
        // A missing MODE (-1) is derived from SORT. SORT=0 gives SUPER_SEQ_MODE, and any other
        // value, including a missing SORT (default 5), gives SUPER_STD_MODE.
        int mode = profile.getProperty("FILEOPTION", "MODE", -1);
        int sort = profile.getProperty("FILEOPTION", "SORT", 5);

        if (mode < 0)
            if (sort == 0)
                mode = Constants.SUPER_SEQ_MODE;
            else
                mode = Constants.SUPER_STD_MODE;
        return mode;
    }
    public String getProductName()
    {
        // The constructor requires a non-empty NAME here and a non-empty VERSION in
        // getProductVersion.
        return profile.getProperty("APPLICATION", "NAME");
    }
    public String getProductVersion()
    {
        return profile.getProperty("APPLICATION", "VERSION");
    }
    public boolean isY1900()
    {
        return y1900;
    }
    public String getQuoteString()
    {
        // The driver's identifier quote string is used to quote column names, to decide whether a
        // table name is already quoted and to index quoted table names.
        return driver.getIdentifierQuoteString();
    }
    
    //--------------------------------------------------------------------
    // Method - SqlParse methods
    //--------------------------------------------------------------------
    /**
     * カラム名を解析します。
     */
    private Column parseColumnName(Table table, String s)
        throws SqlGeneratorException
    {
        // Query's constructor tries this first and falls back to parseExpression when it throws
        // SqlGeneratorException.
        return (Column)parser.parse(table, s);
    }
    
    /**
     * 式を解析します。
     */
    private String parseExpression(Table table, String s)
        throws SqlGeneratorException
    {
        // parseExpression, parseCondition and convertVariable all go through parser.convert and
        // differ only in the two flags passed; convertVariable also passes no table context.
        return parser.convert(table, s, false, false);
    }
    
    /**
     * 条件を解析します。
     */
    private String parseCondition(Table table, String s)
        throws SqlGeneratorException
    {
        // Used by Query.checkConditions, which parse calls once every query exists.
        return parser.convert(table, s, true, false);
    }

    /**
     * 変数を置換します。
     */
    private String convertVariable(String s)
        throws SqlGeneratorException
    {
        return parser.convert(null, s, false, true);
    }
    
    /**
     * 変数を解釈します。
     */
    private String parseVariable(String name)
        throws SqlGeneratorException
    {
        // A valid name has VAR_SEPARATOR as its second character, after a one-character type
        // marker that condition later switches on. Anything from the next VAR_SEPARATOR on is cut
        // off and the rest is upper-cased, so names differing only in case or in that suffix share
        // one variable; any other shape throws.
        if (name.indexOf(VAR_SEPARATOR) == 1)
        {
            int pos = name.indexOf(VAR_SEPARATOR, 2);
            if (pos >= 0) name = name.substring(0, pos);
            return name.toUpperCase();
        }
        throw new SqlGeneratorException(
            "invalid variable format", name);
    }

    /**
     * 指定された変数の値を取得します。
     */
    public Object getVariable(String name)
        throws SqlGeneratorException
    {
        // Looks up the normalised name among the values set by condition(SET_VARIABLE); an unset
        // variable throws rather than yielding an empty value. The stored text, already wrapped by
        // type, is then converted by a new parser rather than the shared field.
        String rv = parseVariable(name);
        if ((rv = variables.getProperty(rv)) == null)
        {
            throw new SqlGeneratorException(
                "variable is not ready", name);
        }
        rv = new SqlParser(this).convert(null, rv, false, false);
        return rv;
    }

    /**
     * 指定された A-B 形式の名前のオブジェクトを取得します。
     */
    public Object getObject(Object info, String name)
        throws SqlGeneratorException
    {
        // Only a Table argument is used as context; any other info, including null, leaves the
        // lookup to qualified names and the all-tables scan in Tables.findColumn. Join calls this
        // with null, and a failed lookup throws.
        Table table = null;
        if (info instanceof Table)
            table = (Table)info;
        
        //-- 解析 --
        Object rv = tables.findColumn(table, name);
        if (rv == null)
            throw new SqlGeneratorException(
                "invalid column name", name);

        //-- 結果返却 --
        return rv;
    }
    
    /**
     * 結果オブジェクトから得られる項目名の配列を取得します。
     */
    public String[] getResultAliasNames()
    {
        // generate fills the list; it is empty before the first generate, and the prebuilt RESULT
        // SQL path returns without touching it, leaving the names of any earlier run.
        return queries.getResultAliasNames();
    }
    
    /**
     * 実行時設定*で条件を追加します。
     */
    public void condition(String text, int mode)
        throws SqlGeneratorException
    {
        // For the condition modes name keeps the whole text and value stays null; only the three
        // setter modes below split name=value.
        String name = text;
        String value = null;         

        //-- 文字列引数有の指定は事前に文字列設定値部分を抜き出す --
        switch (mode)
        {
        // SET_VARIABLE, SET_TABLENAME and SET_ORDER take "name=value". An empty value after '='
        // counts as no value, which removes, resets or clears below.
        case SET_VARIABLE:  //-- 変数設定 --
        case SET_TABLENAME:  //-- テーブル名設定 --
        case SET_ORDER:  //-- ソート順設定 --
            //-- 変数名部分と設定値部分を抜き出す --
            int pos = text.indexOf('=');
            if (pos >= 0)
            {
                // Both parts are trimmed, so AMOUNT = -2 gives name AMOUNT and value -2, while
                // AMOUNT= gives value null, which below removes, resets or clears.
                name = text.substring(0, pos).trim();
                value = text.substring(pos + 1).trim();
                if (value.length() == 0) value = null;
            }
            else
            {
                name = text.trim();
                value = null;
            }
            //-- [] 閉じはここで剥がしてあげる --
            if ((name.startsWith(String.valueOf(FIELD_ESCAPE1)) &&
                name.endsWith(String.valueOf(FIELD_ESCAPE2))))
            {
                // A name enclosed in FIELD_ESCAPE1 and FIELD_ESCAPE2 loses one character at each
                // end, so an escaped table or result name matches the unescaped keys used in the
                // lookups below.
                name = name.substring(1, name.length() - 1);
            }

            //-- 設定値の囲み文字を解除する --
            if (value != null && value.length() > 1 &&
                (mode != SET_VARIABLE ||
                !name.startsWith(String.valueOf(VAR_DIRECT))))
            {
                // One enclosing pair is removed from values of two or more characters, checked in
                // this order, so 'ABC' becomes ABC. Under SET_VARIABLE, names starting with
                // VAR_DIRECT keep their value as typed, since that text is stored unchanged.
                if ((value.startsWith(String.valueOf(FIELD_ESCAPE1)) &&
                    value.endsWith(String.valueOf(FIELD_ESCAPE2))))
                {
                    value = value.substring(1, value.length() - 1);
                }
                else if ((value.startsWith(String.valueOf(DATE_SEPARATOR)) &&
                    value.endsWith(String.valueOf(DATE_SEPARATOR))))
                {
                    value = value.substring(1, value.length() - 1);
                }
                else if ((value.startsWith("'") && value.endsWith("'")))
                {
                    value = value.substring(1, value.length() - 1);
                }
                else if ((value.startsWith("\"") && value.endsWith("\"")))
                {
                    value = value.substring(1, value.length() - 1);
                }
            }
            break;
        }

        //-- 実際の設定処理 --
        switch (mode)
        {
        // SET_CONDITION switches off the file's own conditions and then adds an AND condition like
        // AND_CONDITION. CLR_CONDITION restores them and drops every added condition.
        case SET_CONDITION:  //-- VRQ 条件を無効化して追加 --
            defWhere = false;
            /*FALLTHRU*/
        case AND_CONDITION:  //-- AND 条件追加 --
            // Added conditions are stored with a one-character tag, & for AND and | for OR, in
            // front of the parsed text, and generate strips the tag again. Empty text adds
            // nothing, and parsing uses no table context.
            if (text.length() > 0)
                addConds.addElement("&" + parseExpression(null, text));
            break;
        case OR_CONDITION:  //-- OR 条件追加 --
            if (text.length() > 0)
                addConds.addElement("|" + parseExpression(null, text));
            break;
        case CLR_CONDITION:  //-- 追加条件解除 --
            defWhere = true;
            addConds.setSize(0);
            break;
        case SET_VARIABLE:  //-- 変数設定 --
            // The normalised name's first character decides how the value is stored; without a
            // value the variable is removed, so getVariable will then throw for it.
            name = parseVariable(name);
            if (value == null)
            {
                variables.remove(name);
            }
            else
            {
                //-- 変数名の先頭文字で変数型を判定する --
                switch (name.charAt(0))
                {
                // Direct and number values are stored as given, date and time values wrapped in
                // DATE_SEPARATOR and string values in single quotes, so a string given as 'ABC' or
                // as ABC is stored as 'ABC', the quotes having been stripped above.
                case VAR_DIRECT:
                    variables.put(name, value);
                    break;

                case VAR_TIME:
                case VAR_DATE:
                case VAR_DATETIME:
                    variables.put(name, DATE_SEPARATOR + value + DATE_SEPARATOR);
                    break;
                    
                case VAR_NUMBER:
                    variables.put(name, value);
                    break;
                    
                case VAR_STRING:
                    variables.put(name, "'" + value + "'");
                    break;
                    
                default:
                    throw new SqlGeneratorException(
                        "Unknown Variable Type", text);
                }
            }
            break;
        case CLR_VARIABLE:  //-- 変数全解除 --
            variables.clear();
            break;
        case SET_TABLENAME:  //-- テーブル名設定 --
            // The name is looked up in the table-name index only, not by alias, with the same
            // uppercase keys as the Tables constructor; without a value the table returns to the
            // name read from the file.
            Table tab = tables.findTableName(name);
            if (tab == null)
                throw new SqlGeneratorException(
                    "Table Name Not Found", text);

            if (value == null)
            {
                tab.name = tab.dbname;
            }
            else
            {
                tab.name = value;
            }
            break;
        case SET_ORDER:  //-- ソート順設定 --
            //-- “*” 指定は全ソートの解除 --
            Query obj = null;
            // The name * with no value clears the sort of every ordered result; * with a value
            // finds no result and throws.
            if (!name.equals("*"))
            {
                obj = queries.findResultName(name);
            }
            if (value == null)
            {
                if (obj == null && !name.equals("*"))
                    throw new SqlGeneratorException(
                        "Result Name Not Found", text);
                queries.clearSortOrder(obj);
            }
            else
            {
                if (obj == null)
                    throw new SqlGeneratorException(
                        "Result Name Not Found", text);
                // A value that NumberString.toInt turns into a non-zero number sets the position;
                // when it gives 0 the value is taken as a direction keyword instead.
                int order = NumberString.toInt(value);
                // Only the literal words ASC and DESC are compared here, not the configured
                // keywords, and the direction is set in place without moving the result within
                // ORDER BY.
                if (order == 0)
                {
                    //-- ソート指定の無い結果に昇順・降順だけは指定できない --
                    if (!obj.isSort())
                        throw new SqlGeneratorException(
                            "Result is Not Ordered", text);
                    //-- 昇順・降順の切り替え --
                    if (value.equalsIgnoreCase("ASC"))
                        obj.setSort(true, false);
                    else if (value.equalsIgnoreCase("DESC"))
                        obj.setSort(true, true);
                    else
                        throw new SqlGeneratorException(
                            "Unknown Order Keyword", text);
                }
                else
                {   //-- 順序番号指定（負数は降順） --
                    // Negative numbers sort descending: AMOUNT=-2 calls setSortOrder with position
                    // 2 and desc true, placing AMOUNT second in ORDER BY.
                    boolean desc = false;
                    if (order < 0)
                    {
                        order = -order;
                        desc = true;
                    }
                    queries.setSortOrder(obj, order, desc);
                }                   
            }
            break;
        }
    }

    /**
     * 解析済みの状態からＳＱＬ文を生成します。
     */
    public String generate()
        throws SqlGeneratorException
    {
        /// SQL文が事前に作られている場合はそれを変数解析後に利用する
        String rv = profile.getProperty("RESULT", "SQL");
        // A non-empty RESULT SQL entry replaces the whole build; only variables are converted in
        // it, and the parsed model, added conditions and sort changes are ignored.
        if (rv.length() > 0)
            return convertVariable(rv);

        //-- 条件索引テーブル --
        int[] nConds = new int[MAX_CONDITIONS];
        
        //-- 結合定義書き込み --
        StringBuffer buf = new StringBuffer();
        // The alias list is rebuilt on each call so repeated generate calls do not accumulate
        // names.
        queries.aliasNames.setSize(0);
        boolean first = true;

        //-- ＴＲＡＮＳＦＯＲＭ句の生成 --
        for (int i = 0; i < queries.size(); i++)
        {
            Query query = queries.get(i);
            // Queries marked by DISP=VALUE form a comma-separated TRANSFORM list written before
            // SELECT.
            if (query.trans)
            {
                if (first)
                {
                    first = false;
                    buf.append("TRANSFORM ");
                }
                else
                    buf.append(", ");
                buf.append(query.getResultExpr());
                buf.append(" ");
            }
        }
        // trans records whether a TRANSFORM list was written; it suppresses the select-all
        // fallback below.
        boolean trans = !first;
        first = true;
        
        //-- ＳＥＬＥＣＴ句の生成 --
        for (int i = 0; i < queries.size(); i++)
        {
            Query query = queries.get(i);
            if (query.select)
            {
                if (first)
                {
                    first = false;
                    if (queries.distinct)
                        buf.append("SELECT DISTINCT ");
                    else
                        buf.append("SELECT ");
                }
                else
                    buf.append(", ");
                buf.append(query.getResultExpr());
                // The reported name is the PRINT alias, or else the field text, which for a plain
                // column is the alias-qualified form Column.getName builds.
                String alias = query.alias.length() > 0 ?
                    query.alias : query.field;
                queries.aliasNames.addElement(alias);
            }
        }

        //-- ＳＥＬＥＣＴ句が見つからない時に全て選択文を生成する --
        if (!trans && first)
        {
            // With no TRANSFORM and no selected query, every column of every table is listed
            // instead, except columns some query's FIELD resolved to as a plain column, which
            // carry select=true; each listed column reports its bare name.
            for (int i = 0; i < tables.size(); i++)
            {
                Table tab = tables.get(i);
                for (int j = 0; j < tab.columnCount(); j++)
                {
                    Column col = tab.columnAt(j);
                    //-- 選択済みは無視 --
                    if (!col.select)
                    {
                        if (first)
                        {
                            first = false;
                            if (queries.distinct)
                                buf.append("SELECT DISTINCT ");
                            else
                                buf.append("SELECT ");
                        }
                        else
                            buf.append(", ");
                        buf.append(col);
                        queries.aliasNames.addElement(col.name);
                    }
                }
            }
        }

        //-- ＦＲＯＭ句の生成 --
        if (joins.outerjoins && ojformat <= SQL92)
        {
            // With any outer join and a format value not above SQL92, FROM is written as nested
            // JOIN ... ON syntax, wrapped in {oj ...} for ISO; otherwise tables are listed with
            // commas and the join predicates go into WHERE.
            buf.append(" FROM ");
            if (ojformat == ISO)
                buf.append("{oj ");
            MakeOuterJoinSection(buf);
            if (ojformat == ISO)
                buf.append("}");
        }
        else
        {
            first = true;
            for (int i = 0; i < tables.size(); i++)
            {
                Table tab = tables.get(i);
                if (first)
                {
                    first = false;
                    buf.append(" FROM ");
                }
                else
                    buf.append(", ");
                // Each entry is the possibly quoted table name followed by its DBn alias, such as
                // ORDERS DB1.
                buf.append(tab.getName() + " " + tab.alias);
            }
        }

        //-- ＷＨＥＲＥ句の生成 --
        first = true;
        // Join predicates are written here only in the comma form, the same case in which the JOIN
        // syntax above was skipped.
        if (!joins.outerjoins || ojformat > SQL92)
        {
            for (int i = 0; i < joins.size(); i++)
            {
                Join join = joins.get(i);
                if (first)
                {
                    first = false;
                    buf.append(" WHERE ");
                }
                else
                    buf.append(" AND ");
                buf.append("(");
                // Outer joins follow the configured format: PLUS writes parent = child (+),
                // ASTERISK parent *= child, QUESTION parent =? child, and anything else a plain =.
                // Inner joins are switched on ISO instead; each predicate is parenthesised and
                // joined with AND.
                switch (join.oj ? ojformat : ISO)
                {
                case PLUS:
                    buf.append(join.parent + " = " + join.child + " (+)");
                    break;
                case ASTERISK:
                    buf.append(join.parent + " *= " + join.child);
                    break;
                case QUESTION:
                    buf.append(join.parent + " =? " + join.child);
                    break;
                default:
                    buf.append(join.parent + " = " + join.child);
                    break;
                }
                buf.append(")");
            }
        }

        //-- where 句条件の複数条件対応生成処理 --
        if (defWhere)
        {
            // Conditions form a grid: CONDITIONn of every WHERE query is one row, ANDed within the
            // row, and rows are ORed. With query A holding a1 in row 1 and a2 in row 2 and B
            // holding b1 in row 1, nConds becomes [2,1,0,...], nCondRow 2, and the text is (((a1)
            // AND (b1)) OR (a2)).
            int nCondRow = 0;
            for (int i = 0; i < nConds.length; i++)
            {
                nConds[i] = 0;
                for (int j = 0; j < queries.size(); j++)
                {
                    Query query = queries.get(j);
                    //-- Where = true のみ条件を対象とする --
                    if (query.conds[i].length() > 0 && query.where)
                        nConds[i]++;
                }
                if (nConds[i] > 0) nCondRow++;
            }
            if (nCondRow > 0)
            {
                if (first)
                {
                    first = false;
                    buf.append(" WHERE ");
                }
                else
                    buf.append(" AND ");
                // Outer parentheses appear only for two or more rows, and a row's own parentheses
                // only when that row has two or more conditions in a multi-row grid.
                if (nCondRow > 1) buf.append("(");
                int j = 0;
                for (int i = 0; i < nConds.length; i++)
                {
                    if (nConds[i] > 0)
                    {
                        if (j > 0)
                            buf.append(" OR ");
                        if (nCondRow > 1 && nConds[i] > 1) buf.append("(");
                        int k = 0;
                        for (int l = 0; l < queries.size(); l++)
                        {
                            Query query = queries.get(l);
                            //-- Where = true のみ条件を対象とする --
                            if (query.conds[i].length() > 0 && query.where)
                            {
                                if (k > 0)
                                    buf.append(" AND ");
                                buf.append("(");
                                // WHERE conditions get their placeholder replaced by getJoinExpr,
                                // which adds (+) under the PLUS format for columns of outer-joined
                                // tables; HAVING below uses the bare result expression.
                                buf.append(toExpression(query.conds[i],
                                    query.getJoinExpr()));
                                buf.append(")");
                                k++;
                            }
                        }
                        if (nCondRow > 1 && nConds[i] > 1) buf.append(")");
                        j++;
                    }
                }
                if (nCondRow > 1) buf.append(")");
            }
        }
        
        //-- 追加条件に従って条件を設定する --
        for (int i = 0; i < addConds.size(); i++)
        {
            // The first character is the tag and is stripped. The first condition written takes
            // WHERE and its tag is ignored, so with no earlier WHERE, | x then & y give WHERE (x)
            // AND (y).
            String s = (String)addConds.elementAt(i);
            boolean or = s.startsWith("|");
            s = s.length() > 1 ? s.substring(1) : "";
                    
            if (first)
            {
                first = false;
                buf.append(" WHERE ");
            }
            else
            {
                // Added conditions follow earlier predicates with no extra grouping, so a join, a
                // file condition and an OR condition come out as WHERE (j) AND (f) OR (x).
                if (or)
                    buf.append(" OR ");
                else
                    buf.append(" AND ");
            }
            buf.append("(");
            buf.append(s);
            buf.append(")");
        }

        //-- ＧＲＯＵＰ句の生成 --
        first = true;
        // GROUP BY lists queries with TOTAL GROUP unless their DISP was COL_LABEL or VALUE, which
        // clears the group flag.
        for (int i = 0; i < queries.size(); i++)
        {
            Query query = queries.get(i);
            if (query.group)
            {
                if (first)
                {
                    first = false;
                    buf.append(" GROUP BY ");
                }
                else
                    buf.append(", ");
                buf.append(query.getResultExpr());
            }
        }

        //-- ＰＩＶＯＴ句の生成 --
        first = true;
        // PIVOT is written after GROUP BY and lists the COL_LABEL queries.
        for (int i = 0; i < queries.size(); i++)
        {
            Query query = queries.get(i);
            if (query.pivot)
            {
                if (first)
                {
                    first = false;
                    buf.append(" PIVOT ");
                }
                else
                    buf.append(", ");
                buf.append(query.getResultExpr());
            }
        }

        //-- 集計条件に対して複数条件対応生成処理 --
        int nCondRow = 0;
        // The HAVING grid is built like the WHERE grid but from queries whose where flag is false,
        // the aggregate, CALC and GROUP ones. defWhere does not apply here, so SET_CONDITION
        // leaves these conditions in place.
        for (int i = 0; i < nConds.length; i++)
        {
            nConds[i] = 0;
            for (int j = 0; j < queries.size(); j++)
            {
                Query query = queries.get(j);
                //-- Where = false のみ条件を対象とする --
                if (query.conds[i].length() > 0 && !query.where)
                    nConds[i]++;
            }
            if (nConds[i] > 0) nCondRow++;
        }
        first = true;
        if (nCondRow > 0)
        {
            if (first)
            {
                first = false;
                buf.append(" HAVING ");
            }
            else
                buf.append(" AND ");
            if (nCondRow > 1) buf.append("(");
            int j = 0;
            for (int i = 0; i < nConds.length; i++)
            {
                if (nConds[i] != 0)
                {
                    if (j > 0)
                        buf.append(" OR ");
                    if (nCondRow > 1 && nConds[i] > 1) buf.append("(");
                    int k = 0;
                    for (int l = 0; l < queries.size(); l++)
                    {
                        Query query = queries.get(l);
                        //-- Where = false のみ条件を対象とする --
                        if (query.conds[i].length() > 0 && !query.where)
                        {
                            if (k > 0)
                                buf.append(" AND ");
                            buf.append("(");
                            // Here the placeholder is replaced by getResultExpr, so an expression
                            // field appears in its parentheses without any (+).
                            buf.append(toExpression(query.conds[i],
                                query.getResultExpr()));
                            buf.append(")");
                            k++;
                        }
                    }
                    if (nCondRow > 1 && nConds[i] > 1) buf.append(")");
                    j++;
                }
            }
            if (nCondRow > 1) buf.append(")");
        }

        //-- ＯＲＤＥＲ句の生成 --
        first = true;
        // ORDER BY follows the orders list, which Queries builds from ORDER numbers and
        // condition(SET_ORDER) can change. Ascending entries add nothing after the expression
        // because getSort returns an empty string; descending ones add DESC. The finished text
        // then goes through variable conversion.
        for (int i = 0; i < queries.orderSize(); i++)
        {
            Query query = queries.getOrder(i);
            if (first)
            {
                first = false;
                buf.append(" ORDER BY ");
            }
            else
                buf.append(", ");
            buf.append(query.getResultExpr());
            if (query.getSort().length() > 0)
            {
                buf.append(" " + query.getSort());
            }
        }

        //-- 変数置換で最終的なＳＱＬ文字列を得る --
        return convertVariable(buf.toString());
    }

    /**
     * ＳＱＬ文字列を生成します。
     */
    private String toExpression(String expression, String lvalue)
    {
        // Replaces every occurrence of EXPRESSION, searching again from the start after each
        // replacement; with lvalue L, a text holding the placeholder twice comes back with L in
        // both places, and text without it is returned unchanged.
        int pos;
        while ((pos = expression.indexOf(EXPRESSION)) >= 0)
        {
            expression = expression.substring(0, pos) + lvalue +
                expression.substring(pos + EXPRESSION.length());
        }
        return expression;
    }
    
    /**
     * 外部結合情報一覧を生成します。
     */
    private void MakeOuterJoinSection(StringBuffer buf)
    {
        // Opens one parenthesis per table beyond the second so each earlier join nests. With
        // tables T1, T2, T3 the result is (T1 DB1 LEFT OUTER JOIN T2 DB2 ON (p = c)) INNER JOIN T3
        // DB3 ON (p = c). Tables come in the order checkMainTable left, the first being the base.
        for (int i = 2; i < tables.size(); i++)
            buf.append("(");
        Table tab = tables.get(0);
        buf.append(tab.getName() + " " + tab.alias);
        for (int i = 1; i < tables.size(); )
            MakeOuterJoinSection(buf, tables.get(i++));
        // Each joined table closes two parentheses, its ON and the nesting, while the nesting
        // opens one fewer, so the last closing parenthesis is removed.
        buf.setLength(buf.length() - 1);
    }
    private void MakeOuterJoinSection(StringBuffer buf, Table tab)
    {
        // The join kind follows the table's first registered join; several joins on one table are
        // written as ON (a = b) AND (c = d).
        if (tab.isOuterChild())
            buf.append(" LEFT OUTER JOIN ");
        else
            buf.append(" INNER JOIN ");
        buf.append(tab.getName() + " " + tab.alias);
        for (int i = 0; i < tab.joinCount(); i++)
        {
            Join join = tab.joinAt(i);
            if (i == 0)
                buf.append(" ON (");
            else
                buf.append(") AND (");
            buf.append(join.parent + " = " + join.child);
        }
        buf.append("))");
    }

    //--------------------------------------------------------------------
    // Classes
    //--------------------------------------------------------------------
    /**
     * テーブル群を格納するクラスです。
     */
    private class Tables
    {
        /**
         * tables is in profile order until checkMainTable rewrites it into join order. tableNames
         * and tableAliass are keyed in uppercase, and a later table with the same key replaces the
         * earlier entry.
         */
        public Vector tables = new Vector();
        public Hashtable tableNames = new Hashtable();
        public Hashtable tableAliass = new Hashtable();
        
        /**
         * A TABLE_COUNT of 0 or a missing one rejects the file; the loop counter runs from 1 to
         * count, matching the DBn aliases.
         */
        public Tables() throws InvalidFileFormatException
        {
            //-- テーブル数を得る --
            int count = profile.getProperty("DATABASE", "TABLE_COUNT", 0);
            if (count == 0)
                throw new InvalidFileFormatException(
                    profile.toString(), "no table infomation");
            
            for (int i = 0; i++ < count; )
            {
                Table obj = new Table(i);
                //-- インデックス化 --
                tables.addElement(obj);
                // A table can be found by its full uppercase name. It can also be found by the
                // inner part of a quoted name ("\"MY TAB\"" gives MY TAB), when the driver quotes
                // names, or by the part after the last dot ("S.ORDERS" gives ORDERS).
                String name = obj.name.toUpperCase();
                tableNames.put(name, obj);
                String quote = getQuoteString();
                int pos = name.indexOf(quote);
                if (quote.length() > 0 && pos >= 0 && pos < name.length() - 1 &&
                    name.endsWith(quote))
                {
                    tableNames.put(
                        name.substring(pos + 1, name.length() - 1), obj);
                }
                else if ((pos = name.lastIndexOf('.')) >= 0)
                {
                    tableNames.put(
                        name.substring(pos + 1), obj);
                }
                tableAliass.put(obj.alias.toUpperCase(), obj);
            }
        }
        
        /**
         * Appends a table once; its level is set to -1 only after checkMainTable has finished
         * comparing levels.
         */
        private void addTable(Table tab)
        {
            if (!tables.contains(tab))
            {
                tables.addElement(tab);
                tab.level = -1;
            }
        }
        
        /**
         * Ranks tables for the choice of main table. An outer join adds 1 to its parent and then,
         * for each outer join whose child is that parent, recurses once per distinct grandparent,
         * so tables higher in a chain collect more: with joins A to B and B to C, A ends at 2, B
         * at 1 and C at 0. An inner join adds 10000 to both ends, ranking inner-joined tables
         * above outer-only ones.
         */
        private void checkJoinInfo(Join join)
        {
            Table parent = join.parent.table;
            Table child = join.child.table;

            if (join.oj)
            {
                Hashtable checks = new Hashtable();
                parent.level++;

                for (int i = 0; i < joins.size(); i++)
                {
                    join = joins.get(i);
                    if (join.oj && join.child.table == parent)
                    {
                        if (checks.put(join.parent.table, "") == null)
                            checkJoinInfo(join);
                    }
                }
            }
            else
            {
                parent.level += 10000;
                child.level += 10000;
            }
        }
        
        /**
         * Rebuilds the table list: levels are reset, each distinct child-parent pair of tables is
         * ranked once, the tables are sorted highest level first and put back starting with the
         * top one. A table that appears in no join is put back only if it sorts first.
         */
        public void checkMainTable()
        {
            Table[] tabs = new Table[tables.size()];
            tables.copyInto(tabs);
            tables.setSize(0);

            for (int i = 0; i < tabs.length; i++)
                tabs[i].level = 0;
            
            // childs maps a child table to the parent tables already seen for it, so repeated
            // joins between the same two tables are ranked only once.
            Hashtable childs = new Hashtable();
            for (int i = 0; i < joins.size(); i++)
            {
                Join join = joins.get(i);
                Hashtable parents = (Hashtable)childs.get(join.child.table);
                if (parents == null)
                    childs.put(join.child.table, parents = new Hashtable());
                if (parents.put(join.parent.table, "") == null)
                    checkJoinInfo(join);
            }
            
            //-- レベルの高い順にソートを行う --
            for (int i = 0; i < tabs.length - 1; i++)
            {
                // Exchange sort into descending level; equal levels can change relative order,
                // e.g. levels 0, 0, 2 for A, B, C end as C, B, A.
                for (int j = i + 1; j < tabs.length; j++)
                {
                    if (tabs[i].level < tabs[j].level)
                    {
                        Table x = tabs[i];
                        tabs[i] = tabs[j];
                        tabs[j] = x;
                    }
                }
            }
            //-- ジョインを子テーブルへ登録し、テーブルを結合順に並べ直す --
            for (int i = 0; i < joins.size(); i++)
            {
                Join join = joins.get(i);
                // Inner joins are turned so the higher-ranked table is the parent; outer joins
                // keep the sides set by KIND. Each join is then registered on its child table,
                // which MakeOuterJoinSection and isOuterChild read.
                if (!join.oj &&
                    join.parent.table.level < join.child.table.level)
                {
                    Column x = join.child;
                    join.child = join.parent;
                    join.parent = x;
                }
                join.child.table.addJoin(join);
            }
            // The top-ranked table goes first and becomes the base of the FROM clause.
            if (tabs.length > 0)
                addTable(tabs[0]);
            // First pass: for each table with inner joins, their parents are added and then the
            // table; the second pass does the same for outer joins, so tables reached only by
            // outer joins are placed after those reached by inner joins.
            for (int i = 0; i < tabs.length; i++)
            {
                Table tab = tabs[i];
                if (tab.joinCount() > 0)
                {
                    boolean fAdd = false;
                    for (int j = 0; j < tab.joinCount(); j++)
                    {
                        Join join = tab.joinAt(j);
                        if (!join.oj)
                        {
                            addTable(join.parent.table);
                            fAdd = true;
                        }
                    }
                    if (fAdd)
                        addTable(tab);
                }
            }
            for (int i = 0; i < tabs.length; i++)
            {
                Table tab = tabs[i];
                if (tab.joinCount() > 0)
                {
                    boolean fAdd = false;
                    for (int j = 0; j < tab.joinCount(); j++)
                    {
                        Join join = tab.joinAt(j);
                        if (join.oj)
                        {
                            addTable(join.parent.table);
                            fAdd = true;
                        }
                    }
                    if (fAdd)
                        addTable(tab);
                }
            }
        }
        
        public int size()
        {
            return tables.size();
        }
        
        public Table get(int index)
        {
            return (Table)tables.elementAt(index);
        }
        
        public Table findTableAlias(String name)
        {
            return (Table)tableAliass.get(name.toUpperCase());
        }
        
        public Table findTableName(String name)
        {
            return (Table)tableNames.get(name.toUpperCase());
        }
        
        /**
         * Alias first, then name, both case-insensitive; a null name gives null.
         */
        public Table findTable(String name)
        {
            Table rv = null;
            if (name == null)
            {
                ;
            }
            else if ((rv = findTableAlias(name)) == null)
            {
                rv = findTableName(name);
            }
            return rv;
        }
        
        public Column findColumn(Table table, String name)
        {
            // A dotted name is split at its last dot, so S.ORDERS.QTY looks up table S.ORDERS and
            // column QTY, and an unknown table gives null; a trailing dot leaves an empty column
            // name.
            int pos = name.lastIndexOf('.');
            if (pos >= 0)
            {
                table = findTable(name.substring(0, pos));
                if (table == null)
                    return null;
                name = pos + 1 < name.length() ? name.substring(pos + 1) : "";
            }
            
            Column rv = null;
            if (table != null)
                rv = table.findColumn(name);
            // Only an unqualified name falls back to scanning every table in list order, returning
            // the first match; a qualified name missing from its table gives null.
            if (rv == null && pos < 0)
            {
                for (int i = 0; i < tables.size(); i++)
                {
                    table = (Table)tables.elementAt(i);
                    if ((rv = table.findColumn(name)) != null)
                        return rv;
                }
                return rv;
            }
            return rv;
        }
    }

    /**
     * テーブルを格納するクラスです。
     */
    private class Table
    {
        /**
         * no is the 1-based profile index used to orient inner joins; level is the rank worked out
         * in checkMainTable.
         */
        public int no;
        public int level;
        public String alias;
        public String name;
        /**
         * Keeps the name read from the file so that SET_TABLENAME can restore it.
         */
        public String dbname;
        public Vector joins = new Vector();
        public Vector columns = new Vector();
        public Hashtable columnNames = new Hashtable();
        
        /**
         * The alias is DB plus the index, the name comes from that key in DATABASE, and columns
         * from keys F1 to Fcount in the section named after the alias, so DB2 with COUNT=3 reads
         * F1, F2 and F3; a repeated column name keeps the last one in the index.
         */
        public Table(int id)
        {
            no = id;
            alias = "DB" + id;
            name = profile.getProperty("DATABASE", alias);
            dbname = name;
            
            int count = profile.getProperty(alias, "COUNT", 0);
            
            for (int i = 0; i++ < count; )
            {
                Column obj = new Column(this, alias, i);
                columns.addElement(obj);        
                columnNames.put(obj.name.toUpperCase(), obj);
            }
        }
        
        public int columnCount()
        {
            return columns.size();
        }
        
        public Column columnAt(int index)
        {
            return (Column)columns.elementAt(index);
        }
        
        public boolean isOuterChild()
        {
            // A table counts as outer-joined when its first registered join is an outer join; a
            // table with no joins does not.
            return joinCount() > 0 ? joinAt(0).oj : false;
        }
        
        public int joinCount()
        {
            return joins.size();
        }
        
        public Join joinAt(int index)
        {
            return (Join)joins.elementAt(index);
        }
        
        public void addJoin(Join join)
        {
            joins.addElement(join);
        }
        
        public Column findColumn(String name)
        {
            return (Column)columnNames.get(name.toUpperCase());
        }
        
        //-- スペースを含むテーブル名はクォートする --
        public String getName()
        {
            // Quotes a name only when it contains a space. With a double quote, MY TAB becomes "MY
            // TAB" and S.MY TAB becomes S."MY TAB", since only the part after a last dot that
            // precedes the last space is quoted; a name already ending in the quote string is
            // returned as is, and an empty driver quote string falls back to a double quote.
            String quote = getQuoteString();
            //-- 既にクォートされているとみなして何もしない --
            if (quote.length() > 0 && name.endsWith(quote))
                return name;
            if (quote.length() == 0) quote = "\"";
            int spc;
            if ((spc = name.lastIndexOf(' ')) < 0)
                return name;
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot <= spc)
            {
                dot++;
                return name.substring(0, dot) + quote + 
                    name.substring(dot) + quote;
            }
            return quote + name + quote;
        }
        
        public String toString()
        {
            return getName();
        }
    }
    
    /**
     * 列を格納するクラスです。
     */
    private class Column
    {
        public Table table;
        public String name;
        public int type;
        public boolean select = false;
        public boolean oj = false;
        
        public Column(Table table, String section, int id)
        {
            this.table = table;
            // Columns come from keys Fn and Fn_TYPE of the table's section, the type defaulting to
            // 0.
            String key = "F" + id;
            name = profile.getProperty(section, key);
            type = profile.getProperty(section, key + "_TYPE", 0);
        }
        
        public String getName()
        {
            String quote = getQuoteString();
            // Qualifies with the table alias and wraps the column in the driver quote string,
            // giving DB1."QTY" with a double quote or DB1.QTY with an empty one.
            return table.alias + "." + quote + name + quote;
        }
        
        public String toString()
        {
            return getName();
        }
    }
    
    /**
     * ジョインを格納するクラスです。
     */
    private class Joins
    {
        public Vector joins = new Vector();
        public boolean outerjoins = false;
        
        public Joins() throws InvalidFileFormatException
        {
            // Builds JOIN1 to JOINcount; outerjoins becomes true when any of them is LEFT or
            // RIGHT, which switches generate between its two FROM layouts.
            int count = profile.getProperty("JOIN", "COUNT", 0);
            for (int i = 0; i++ < count; )
            {
                Join obj = new Join(i);
                if (obj.oj)
                    outerjoins = true;
                joins.addElement(obj);
            }
        }
        
        public int size()
        {
            return joins.size();
        }
        
        public Join get(int index)
        {
            return (Join)joins.elementAt(index);
        }
    }
    
    /**
     * テーブル間の結合情報を格納するクラスです。
     */
    private class Join
    {
        public Column parent;
        public Column child;
        public boolean oj = false;
        
        public Join(int id) throws InvalidFileFormatException
        {
            String section = "JOIN" + id;
            String name = "";
            
            try {
                // LEFT and RIGHT must name existing columns, resolved without table context; a
                // miss becomes an InvalidFileFormatException naming the section key and value.
                name = profile.getProperty(section, "LEFT");
                parent = (Column)getObject(null, name);
            } catch (SqlGeneratorException e) {
                throw new InvalidFileFormatException(profile.toString(),
                    "[" + section + "]LEFT=\"" + name + "\" ... " +
                    "column name not found");
            }
            try {
                name = profile.getProperty(section, "RIGHT");
                child = (Column)getObject(null, name);
            } catch (SqlGeneratorException e) {
                throw new InvalidFileFormatException(profile.toString(),
                    "[" + section + "]RIGHT=\"" + name + "\" ... " +
                    "column name not found");
            }
            // KIND LEFT keeps the LEFT column as parent and RIGHT swaps so the RIGHT column is
            // parent; the child's table is the one written with LEFT OUTER JOIN or marked (+). Any
            // other kind is an inner join, turned so the lower DB number is parent, e.g. DB3 to
            // DB1 becomes DB1 to DB3.
            name = profile.getProperty(section, "KIND");
            if (name.equalsIgnoreCase("LEFT"))
            {
                oj = true;
            }
            else if (name.equalsIgnoreCase("RIGHT"))
            {
                oj = true;
                Column x = parent;
                parent = child;
                child = x;
            }
            else
            {
                if (parent.table.no > child.table.no)
                {
                    Column x = parent;
                    parent = child;
                    child = x;
                }
            }
        }
    }
    
    /**
     * クエリ群を格納するクラスです。
     */
    private class Queries
    {
        public Vector queries = new Vector();
        public Vector orders = new Vector();
        public boolean distinct = false;
        public boolean all = false;
        public Vector aliasNames = new Vector();
        
        public Queries() throws InvalidFileFormatException
        {
            // DISTINCT and ALL are true for any non-empty value.
            distinct =
                profile.getProperty("QUERY", "DISTINCT", "").length() != 0;
            all =
                profile.getProperty("QUERY", "ALL", "").length() != 0;
            
            // Queries without a FIELD are dropped; those with SORT also join orders in profile
            // order.
            int count = profile.getProperty("QUERY", "COUNT", 0);
            for (int i = 0; i++ < count; )
            {
                Query obj = new Query(i);
                if (obj.isValid())
                {
                    queries.addElement(obj);
                    //-- SORT / ORDER 情報登録 --
                    if (obj.isSort())
                        orders.addElement(obj);
                }
            }
            
            //-- ORDER 解析 --
            Query[] sorts = new Query[orderSize()];
            // Queries with a positive ORDER are sorted by it and moved to the front as positions
            // 1, 2 and so on, the rest following in profile order. A (ASC, no ORDER), B (ORDER 3),
            // C (DESC, ORDER 1) give orders [A,B,C], then [C,A,B], then [C,B,A].
            int size = 0;
            for (int k = 0; k < orderSize(); k++)
            {
                Query obj = getOrder(k);
                if (obj.getSortOrder() > 0)
                    sorts[size++] = obj;
            }
            //-- ORDER 順ソート --
            if (size > 0)
            {
                for (int k = 0; k < size - 1; k++)
                {
                    for (int j = k + 1; j < size; j++)
                    {
                        if (sorts[k].getSortOrder() > sorts[j].getSortOrder())
                        {
                            Query obj = sorts[k];
                            sorts[k] = sorts[j];
                            sorts[j] = obj;
                        }
                    }
                }
                //-- 再格納 --
                for (int k = 0; k < size; k++)
                {
                    Query obj = sorts[k];
                    setSortOrder(obj, k + 1, obj.isDescSort());
                }
            }
        }
        
        public void checkConditions() throws InvalidFileFormatException
        {
            // Called from parse once every query and table exists.
            for (int i = 0; i < size(); i++)
                get(i).checkConditions();
        }
        
        public int size()
        {
            return queries.size();
        }
        
        public Query get(int index)
        {
            return (Query)queries.elementAt(index);
        }
        
        public int orderSize()
        {
            return orders.size();
        }
        
        public Query getOrder(int index)
        {
            return (Query)orders.elementAt(index);
        }
        
        public String[] getResultAliasNames()
        {
            // Returns a new array holding the names collected by the last generate.
            String[] rv = new String[aliasNames.size()];
            aliasNames.copyInto(rv);
            return rv;
        }

        public Query findResultName(String name)
        {
            // Matches case-insensitively against the PRINT alias, else the column name, else the
            // field text, returning the first query in profile order.
            for (int i = 0; i < size(); i++)
            {
                Query obj = get(i);
                String s;
                if (obj.alias.length() > 0)
                    s = obj.alias;
                else if (obj.column != null)
                    s = obj.column.name;
                else
                    s = obj.field;
                if (s.equalsIgnoreCase(name))
                    return obj;
            }
            return null;
        }

        public void clearSortOrder(Query obj)
        {
            // A null query clears every ordered query; either way a cleared query stops sorting
            // and drops out of ORDER BY.
            if (obj != null)
            {
                obj.setSort(false, false);
                orders.removeElement(obj);
            }
            else
            {
                for (int i = 0; i < orderSize(); i++)
                {
                    obj = getOrder(i);
                    obj.setSort(false, false);
                }
                orders.setSize(0);
            }
        }

        public void setSortOrder(Query obj, int index, boolean desc)
        {
            // Positions are 1-based and ignored when not positive. The query is removed first,
            // then inserted at position minus one, or appended when the list is shorter, so with
            // orders [A,B] and position 5 it goes to the end.
            if (obj != null && index > 0)
            {
                clearSortOrder(obj);
                obj.setSort(true, desc);
                index--;
                if (index < orderSize())
                    orders.insertElementAt(obj, index);
                else
                    orders.addElement(obj);
            }
        }
    }
    
    /**
     * クエリを格納するクラスです。
     */
    private class Query
    {
        /**
         * conds holds CONDITION1 to CONDITION10; select, where, group, pivot and trans choose
         * which clauses the query takes part in.
         */
        public String alias = null;
        public String sort = null;
        public int sortOrder = 0;
        public String field = null;
        public String[] conds = new String[MAX_CONDITIONS];
        public Column column = null;
        public Table table = null;
        public boolean select = false;
        public boolean where = false;
        public boolean group = false;
        public boolean pivot = false;
        public boolean trans = false;

        private String section;
        
        public Query(int id) throws InvalidFileFormatException
        {
            section = "COL" + id;
            alias = profile.getProperty(section, "PRINT");
            String total = profile.getProperty(section, "TOTAL");
            String func = null;

            // An empty TOTAL counts as WHERE. Each keyword matches case-insensitively in English
            // or in its configured spelling, and an unknown one rejects the file.
            if (total.length() == 0 || total.equalsIgnoreCase("WHERE") ||
                total.equalsIgnoreCase(KWD_WHERE))
            {
                where = true;
            }
            else if (total.equalsIgnoreCase("GROUP") ||
                total.equalsIgnoreCase(KWD_GROUP))
            {
                group = true;
            }
            else if (total.equalsIgnoreCase("CALC") ||
                total.equalsIgnoreCase(KWD_CALC))
            {
                // func is a MessageFormat pattern that receives FIELD, so TOTAL=SUM with FIELD=QTY
                // gives SUM(QTY); CALC leaves the field as written, and WHERE and GROUP set no
                // pattern.
                func = "{0}";
            }
            else if (total.equalsIgnoreCase("SUM") ||
                total.equalsIgnoreCase(KWD_SUM))
            {
                func = "SUM({0})";
            }
            else if (total.equalsIgnoreCase("AVG") ||
                total.equalsIgnoreCase(KWD_AVG))
            {
                func = "AVG({0})";
            }
            else if (total.equalsIgnoreCase("MAX") ||
                total.equalsIgnoreCase(KWD_MAX))
            {
                func = "MAX({0})";
            }
            else if (total.equalsIgnoreCase("MIN") ||
                total.equalsIgnoreCase(KWD_MIN))
            {
                func = "MIN({0})";
            }
            else if (total.equalsIgnoreCase("COUNT") ||
                total.equalsIgnoreCase(KWD_COUNT))
            {
                func = "COUNT({0})";
            }
            else if (total.equalsIgnoreCase("FIRST") ||
                total.equalsIgnoreCase(KWD_FIRST))
            {
                func = "FIRST({0})";
            }
            else if (total.equalsIgnoreCase("LAST") ||
                total.equalsIgnoreCase(KWD_LAST))
            {
                func = "LAST({0})";
            }
            else if (total.equalsIgnoreCase("STDEV") ||
                total.equalsIgnoreCase(KWD_STDEV))
            {
                func = "STDEV({0})";
            }
            else if (total.equalsIgnoreCase("VAR") ||
                total.equalsIgnoreCase(KWD_VAR))
            {
                func = "VAR({0})";
            }
            else
            {
                throw new InvalidFileFormatException(
                    profile.toString(),
                    "[" + section + "]TOTAL=\"" + total + "\" ... " +
                    "illegal keyword");
            }

            // DISP is read unless TOTAL is the WHERE keyword, so a query with an empty TOTAL can
            // still be selected. COL_LABEL and VALUE clear the group flag set above, and an empty
            // DISP leaves every display flag as TOTAL set it.
            if (!total.equalsIgnoreCase("WHERE") &&
                !total.equalsIgnoreCase(KWD_WHERE))
            {           
                String disp = profile.getProperty(section, "DISP");

                if (disp.equalsIgnoreCase("SELECT") ||
                    disp.equalsIgnoreCase(KWD_SELECT))
                {
                    select = true;
                }
                else if (disp.equalsIgnoreCase("ROW_LABEL") ||
                    disp.equalsIgnoreCase(KWD_ROW_LABEL))
                {
                    select = true;
                }
                else if (disp.equalsIgnoreCase("COL_LABEL") ||
                    disp.equalsIgnoreCase(KWD_COL_LABEL))
                {
                    group = false;
                    pivot = true;
                }
                else if (disp.equalsIgnoreCase("VALUE") ||
                    disp.equalsIgnoreCase(KWD_VALUE))
                {
                    group = false;
                    trans = true;
                }
                else if (disp.length() != 0)
                {
                    throw new InvalidFileFormatException(
                        profile.toString(),
                        "[" + section + "]DISP=\"" + disp + "\" ... " +
                        "illegal keyword");
                }
            }

            // This local sort hides the field of the same name, which changes only through
            // setSort. ORDER is kept only together with ASC or DESC.
            String sort = profile.getProperty(section, "SORT");
            int order = profile.getProperty(section, "ORDER", 0);
            if (sort.equalsIgnoreCase("ASC") ||
                sort.equalsIgnoreCase(KWD_ASC))
            {
                setSort(true, false);
                sortOrder = order;
            }
            else if (sort.equalsIgnoreCase("DESC") ||
                sort.equalsIgnoreCase(KWD_DESC))
            {
                setSort(true, true);
                sortOrder = order;
            }
            else if (sort.length() != 0)
            {
                throw new InvalidFileFormatException(
                    profile.toString(),
                    "[" + section + "]SORT=\"" + sort + "\" ... " +
                    "illegal keyword");
            }
            else
            {
                setSort(false, false);
            }

            // DB names the context table by alias or name; an unknown name leaves the context
            // null.
            String db = profile.getProperty(section, "DB");
            if (db.length() > 0)
                table = tables.findTable(db);

            // The formatted text is first parsed as a column; if that throws SqlGeneratorException
            // it is parsed as an expression, and if that fails too the file is rejected.
            String expr = profile.getProperty(section, "FIELD").trim();
            if (expr.length() != 0)
            {
                if (func != null)
                    expr = MessageFormat.format(func, expr);
                try {
                    column = parseColumnName(table, expr);
                    field = column.toString();
                    // Marking the column keeps it out of the select-all list in generate.
                    column.select = true;
                } catch (SqlGeneratorException e1) {
                    try {
                        field = parseExpression(table, expr);
                    } catch (SqlGeneratorException e2) {
                        throw new InvalidFileFormatException(
                            profile.toString(),
                            "[" + section + "]FIELD=\"" + expr + "\" ... " +
                            "illegal expression");
                    }
                }
                // Conditions are read only when FIELD is set; a query without FIELD keeps null
                // conds but is dropped as invalid before generate reads them.
                for (int i = 0; i < conds.length; i++)
                {
                    conds[i] = profile.getProperty(section,
                        "CONDITION" + (i + 1)).trim();
                }
            }
        }

        public void checkConditions() throws InvalidFileFormatException
        {
            for (int i = 0; i < conds.length; i++)
            {
                if (conds[i].length() != 0)
                {
                    try {
                        // Conditions are parsed without table context; on failure the message
                        // shows the raw text, since the assignment did not happen.
                        conds[i] = parseCondition(null, conds[i]);
                    } catch (SqlGeneratorException e) {
                        throw new InvalidFileFormatException(
                            profile.toString(),
                            "[" + section + "]CONDITION" + (i + 1) + "=\"" +
                            conds[i] + "\" ... " + "illegal expression");
                    }
                }
            }
        }

        public boolean isValid()
        {
            return field != null;
        }
        
        public String getJoinExpr()
        {
            String rv = getResultExpr();
            // Adds (+) only under the PLUS format and only for a plain column whose table is
            // outer-joined.
            if (ojformat == PLUS &&
                column != null && column.table.isOuterChild())
            {
                rv += " (+)";
            }
            return rv;
        }
        
        public String getResultExpr()
        {
            // Expression fields are parenthesised, so a field such as SUM(QTY) is written
            // (SUM(QTY)) in every clause that uses the result expression.
            return column != null ?
                field : ("(" + field + ")");
        }
        
        public boolean isSort()
        {
            return sort != null;
        }

        public String getSort()
        {
            return sort;
        }

        public void setSort(boolean order, boolean desc)
        {
            // Three states: null means no sort, an empty string ascending and DESC descending;
            // generate writes no keyword for ascending.
            sort = order ? (desc ? "DESC" : "") : null;
        }

        public boolean isDescSort()
        {
            return "DESC".equals(sort);
        }

        public int getSortOrder()
        {
            return sortOrder;
        }
    }
}
