/*
 * Runs a VRQ query from the command line without a graphical interface. main first fills the
 * static option tables, then parseArguments turns the arguments into instance fields (credentials,
 * output paths, flags and the VRQ file path), and run uses those fields: it loads the VRQ file,
 * asks on the console for each variable without a value, writes the answers back, builds the SQL
 * through an SqlDriver, and then prints it, writes it to a file, or executes it and writes the
 * rows as CSV. The option tables must be filled before parseArguments; while they are empty no
 * argument is taken as a switch, so the first argument becomes the file path. Results reach the
 * shell as exit code 0 or -1.
 */
package jp.co.cybelio.vrq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jp.co.cybelio.vrq.io.VrqIniFileReader;
import jp.co.cybelio.vrq.om.QueryVariable;
import jp.co.cybelio.vrq.om.QueryVariableSet;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.sql.query.SqlDriver;
import jp.co.cybelio.vrq.util.DBAccessUtilities;
import jp.co.cybelio.vrq.util.SqlDriverUtilities;
import jp.co.cybelio.vrq.util.SqlWordWrap;

/**
 * 
 * グラフィック部分を持たないVrqObjectからの実行を行う場合のエントリ・クラスです。<br>
 * <br>
 * VrqFileを元に変数情報を入手し、ユーザに入力を促し、SQL文の作成を行います。<br>
 */
public class VrqConnect {

    /** configuration instance. */
    private static VrqConnectConfiguration config =
            VrqConnectConfiguration.getInstance();

    /** コマンドライン引数のセット. */
    private static final Hashtable SINGLE_OPTION_SWITCH = new Hashtable();

    /** 変数の入力を読むコンソールです. 読み進めた行を失わないよう、全ての入力で共有します. */
    private static final BufferedReader CONSOLE =
            new BufferedReader(new InputStreamReader(System.in));

    /** SINGLE_OPTION_SWITCHの更新情報です. */
    private static final String[][] SINGLE_OPTION_SWITCH_LIST = { { "-", "01" },
            { "-verbose", "02" }, { "-v", "03" }, { "-version", "03" },
            { "-h", "04" }, { "-help", "04" } };

    /** コマンドライン引数のセット. */
    private static final Hashtable OPTION_SWITCH = new Hashtable();

    /** OPTION_SWITCHの更新情報です. */
    private static final String[][] OPTION_SWITCH_LIST = { { "-u", "21" },
            { "-user", "21" }, { "-p", "22" }, { "-passwd", "22" },
            { "-csv", "25" }, { "-sql", "27" } };

    /** 実行結果をsystemコンソールに出力するかのフラグです. */
    private boolean stdout = false;
    
    /** printout detailed information for analysis. */
    private boolean verbose = false;

    /** ユーザ名. */
    private String user = null;

    /** パスワード. */
    private String passwd = null;

    /** 結果出力csvファイルパス. */
    private String outputCsv = null;

    /** 生成sqlファイルパス. */
    private String outputSql = null;

    /** VrqFileのパス. */
    private String vrqFilePath = null;

    /** リソースバンドルです. */
    private ResourceBundle rb;

    /**
     * 
     * VrqConnectオブジェクトを生成します<br>
     * 
     */
    public VrqConnect() {
        // If no bundle is found for the default locale the Japanese bundle is tried; if that also
        // fails, MissingResourceException escapes the constructor.
        try {
            rb = ResourceBundle.getBundle(this.getClass().getName());
        } catch (MissingResourceException mre) {
            rb =
                    ResourceBundle.getBundle(this.getClass().getName(),
                            Locale.JAPANESE);
        }
    }

    /**
     * 実行します。
     * 
     * <pre>
     * 
     * リターン・コード
     *  0  ... 正常終了.
     * -1  ... エラー終了.
     *</pre>
     * 
     * @return リターン・コード
     */
    protected int run() {

        VrqObjectConfiguration vrqConfig = VrqObjectConfiguration.getInstance();
        // The -verbose flag is handed to the shared VrqObjectConfiguration before anything is
        // loaded.
        vrqConfig.setDebugMode(verbose);
        
        VrqObject vrqObject = null;
        // When run is reached through main, vrqFilePath is not null here, because parseArguments
        // shows help and exits when no path was given.
        if (vrqFilePath != null) {
            try {
                VrqIniFileReader vifr = new VrqIniFileReader();
                vrqObject = vifr.load(new File(vrqFilePath));
            } catch (Exception e) {
                // Any load failure is reported only by the localized message, without the
                // exception's detail.
                System.err.println(rb.getString("error.loadVrq"));
                return -1;
            }
        }

        QueryVariableSet vars =
                DBAccessUtilities.getQueryVariableSet(vrqObject);
        
        SqlDriver sqlDriver = null;
        String strSql = null;
        try {
            // 値が未入力の変数についてユーザに入力を促します.
            Iterator it = vars.iterator();
            while (it.hasNext()) {
                QueryVariable qv = (QueryVariable) it.next();
                // Variables for which isFilled(false) holds keep their value; the rest are
                // prompted one by one in the set's iteration order.
                if (qv.isFilled(false)) {
                    continue;
                }
                promptQueryVariable(qv);
            }
            // The answers are written back into vrqObject before the driver is created, so the SQL
            // built below reflects them; a QueryVariableMissingValueException is printed through
            // toString, which gives its class name and message.
            DBAccessUtilities.updateQueryVariables(vrqObject, vars);
        } catch (QueryVariableMissingValueException qvmve) {
            System.err.println(qvmve);
            return -1;
        }
        
        try {
            sqlDriver =
                    SqlDriverUtilities
                            .createSqlDriver(vrqObject, user, passwd);
            // A null driver ends the run with -1 and no message of its own.
            if (sqlDriver == null) {
                return -1;
            }

            strSql = sqlDriver.getSqlString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        // The SQL text is printed only when no CSV output was requested; with "-" outputCsv is the
        // empty string, so the rows are printed instead of the SQL.
        if (outputCsv == null) {
            System.out.println(strSql);
        }

        if (outputSql != null) {
            try {
                // Only the file receives the word-wrapped SQL; printing and execution use the
                // unwrapped strSql.
                createSqlFile(outputSql, SqlWordWrap.wordwrap(strSql));
            } catch (IOException ioe) {
                System.err.println(rb.getString("error.sqlFileIO"));
                sqlDriver.close();
                return -1;
            }
        }

        // Without CSV output the work ends here; from here on each return closes the driver first.
        if (outputCsv == null) {
            sqlDriver.close();
            return 0;
        }

        try {
            // Database errors and file errors get separate messages; a FileNotFoundException from
            // opening the file is an IOException and so is reported as a CSV file error.
            createCsvFile(outputCsv, strSql, sqlDriver);
        } catch (SQLException sqle) {
            System.err.println(rb.getString("error.dbAccess"));
            sqlDriver.close();
            return -1;
        } catch (IOException ioe) {
            System.err.println(rb.getString("error.csvFileIO"));
            sqlDriver.close();
            return -1;
        }

        sqlDriver.close();
        return 0;
    }

    /**
     * 変数へのユーザ入力をコンソールで促し、値の更新を行います.<br>
     * 
     * @param var
     *            変数情報です.
     */
    private static void promptQueryVariable(QueryVariable var) {
        // Builds a prompt such as "Code (NUMBER)  default[10]: " for prompt Code, type NUMBER and
        // default 10; the two spaces come from ") " followed by " default[", and without a
        // non-empty default the text is "Code (NUMBER) : ".
        StringBuffer prompt = new StringBuffer(var.getPrompt());
        prompt.append(" (");
        prompt.append(var.getType());
        prompt.append(") ");

        String defVar = var.getDefaultValue();
        if (defVar != null && defVar.length() > 0) {
            prompt.append(" default[");
            prompt.append(defVar);
            prompt.append("]");
        }
        prompt.append(": ");

        boolean ok = true;

        // The loop repeats only when setValue rejects the input with QueryVariableFormatException:
        // its message is printed and the same prompt is shown again, as the continue jumps to the
        // while test with ok false.
        do {
            System.out.print(prompt.toString());
            try {
                // One reader serves every prompt, so lines it has read ahead, as from piped
                // input, are kept for the later prompts.
                String line = CONSOLE.readLine();

                // An empty line takes the default only when the default is non-empty; otherwise
                // the value is left unchanged. At end of input, line is null and is passed to
                // setValue, which then leaves the variable without a value.
                if (line != null && line.length() == 0) {
                    if (defVar != null && defVar.length() > 0) {
                        var.setValue(defVar);
                    }
                } else {
                    var.setValue(line);
                }

            } catch (QueryVariableFormatException qvfe) {
                ok = false;
                System.out.println(qvfe.getMessage());
                continue;
            } catch (IOException ioe) {
                // A read error clears the variable and ends the loop, since ok is then set to true
                // below.
                var.clearValue();
            }

            ok = true;

        } while (!ok);
    }

    /**
     * SQL文をファイルに出力します。
     * 
     * @param path
     *            SQLファイル出力パスです.
     * @param sql
     *            SQL文字列です.
     * @throws IOException
     *             ファイル出力時にエラーが発生した場合に投げられます.
     */
    private void createSqlFile(String path, String sql) throws IOException {
        // Copying line by line ends each line with the platform line separator whatever separators
        // sql contains, and the output uses the platform default charset.
        BufferedReader br = new BufferedReader(new StringReader(sql));
        // FileOutputStream replaces any existing file at path.
        BufferedWriter bw =
                new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                        new File(path))));

        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }

            bw.flush();
        } finally {
            // The writer, and with it the file, is closed even when a write fails.
            bw.close();
        }
        br.close();
    }

    /**
     * SQL文の実行結果をCSVファイルに出力します。
     * 
     * @param path
     *            CSVファイル出力パスです.path は""の場合はシステムコンソールのみ出力します.
     * @param sql
     *            SQL文字列です.
     * @param driver
     *            SQLを実行するドライバです.
     * @throws SQLException
     *             DBアクセス時にエラーが発生した場合に投げられます.
     * @throws FileNotFoundException
     *             ファイルが存在しない場合に投げられます.
     * @throws IOException
     *             ファイル出力時にエラーが発生した場合に投げられます.
     */
    private void createCsvFile(String path, String sql, SqlDriver driver)
            throws SQLException, FileNotFoundException, IOException {

        boolean stdoutOnly = false;
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        // The empty path is how "-" asks for console output only; run calls this only with a
        // non-null path.
        if (path != null && path.equals("")) {
            stdoutOnly = true;
        }

        if (!stdoutOnly) {
            // The file is opened before the query is executed, so an unwritable path fails before
            // any rows are fetched.
            fos = new FileOutputStream(new File(path));
            bw = new BufferedWriter(new OutputStreamWriter(fos));
        }

        // The file is closed whether or not the query and the writes succeed.
        try {
            driver.execute(sql);
            // The column count is read once after execute, and column indices run from 0 to cnt -
            // 1.
            int cnt = driver.getColumnCount();
            while (driver.fetch()) {
                StringBuffer sb = new StringBuffer();
                // Values are appended as the driver returns them, separated by commas with none
                // after the last, so three columns a, b, c give the row a,b,c.
                for (int i = 0; i < cnt; i++) {
                    sb.append(driver.getColumnData(i));
                    if (i < cnt - 1) {
                        sb.append(",");
                    }
                }
                // stdout is set only by "-"; because a later -csv can replace the empty path, rows
                // may go both to the console and to a file.
                if (stdout) {
                    System.out.println(sb.toString());
                }
                if (!stdoutOnly) {
                    bw.write(sb.toString());
                    bw.newLine();
                }
            }
        } finally {
            // Flushing and closing happen in finally, so the file is flushed and closed even when
            // execute, fetch or a write throws.
            if (!stdoutOnly) {
                bw.flush();
                bw.close();
                fos.close();
            }
        }
    }

    /**
     * コマンドライン引数を解析します.<br>
     * 
     * @param args
     *            コマンドライン引数のセット
     * @return 正常終了の場合、trueを返す.
     */
    private boolean parseArguments(String[] args) {
        boolean showVersion = false;
        boolean showHelp = false;

        int index = 0;
        // Arguments are read left to right: switches without a value advance by one, switches with
        // a value consume the next argument, and the first argument that is neither becomes the
        // VRQ file path and ends parsing, so anything after it is ignored.
        while (index < args.length) {

            // Matching ignores case, so -HELP and -Help both give type 04.
            String type = getSingleOptionSwitchType(args[index]);
            if (type != null) {
                // 結果をシステムコンソールにのみ出力
                if (type.equals("01")) {
                    stdout = true;
                    // "-" means console output only; since later arguments overwrite earlier ones,
                    // "- -csv out.csv" writes out.csv and also echoes rows, while "-csv out.csv -"
                    // writes no file.
                    outputCsv = "";
                }
                // printout detailed information for analysis. 
                else if (type.equals("02")) {
                    verbose = true;
                }
                // バージョン表示
                else if (type.equals("03")) {
                    showVersion = true;
                }
                // ヘルプ表示
                else if (type.equals("04")) {
                    showHelp = true;
                }
                index++;
                continue;
            }

            type = getOptionSwitchType(args[index]);
            if (type == null) {
                vrqFilePath = args[index];
                break;
            }

            String nextArg = null;
            // A value is taken only if a next argument exists and is not itself a switch; for -u
            // -p secret, -u gets no value and parsing fails with error.noUserName. "-" is a switch
            // too, so it can never be a value.
            if (index < args.length - 1) {
                nextArg = args[index + 1];
                if (isOptionSwitch(nextArg)) {
                    nextArg = null;
                }
            }

            if (type.equals("21")) {
                if (nextArg != null) {
                    user = nextArg;
                } else {
                    System.err.println(rb.getString("error.noUserName"));
                    return false;
                }
                index += 2;
                continue;
            } else if (type.equals("22")) {
                if (nextArg != null) {
                    passwd = nextArg;
                } else {
                    System.err.println(rb.getString("error.noPasswd"));
                    return false;
                }
                index += 2;
                continue;
            } else if (type.equals("25")) {
                if (nextArg != null) {
                    outputCsv = nextArg;
                } else {
                    System.err.println(rb.getString("error.noCsvFile"));
                    return false;
                }
                index += 2;
                continue;
            } else if (type.equals("27")) {
                if (nextArg != null) {
                    outputSql = nextArg;
                } else {
                    System.err.println(rb.getString("error.noSqlFile"));
                    return false;
                }
                index += 2;
                continue;
            }
            index++;
        }

        // Without a VRQ file path help is shown, which also ends the program below.
        if (vrqFilePath == null) {
            showHelp = true;
        }

        if (showVersion) {
            System.out.println("VrqConnect version " + config.getVersion()
                    + " build " + config.getBuildNumber());
            System.out.println();
        }

        if (showHelp) {
            System.out.println(rb.getString("vrqConnect.help"));
        }

        // Version and help may both be printed; either one exits with status 0 even when a valid
        // path was given, so run is not reached.
        if (showHelp || showVersion) {
            System.exit(0);
        }

        if (vrqFilePath != null) {
            File f = new File(vrqFilePath);
            // A path that names a directory is rejected as well as a missing one.
            if (!f.exists() || !f.isFile()) {
                System.err.println(vrqFilePath);
                System.err.print("  ");
                System.err.println(rb.getString("error.vrqFileNotFound"));
                return false;
            }
        }
        return true;
    }

    /**
     * SINGLE_OPTION_SWITCHから引数に一致するタイプを取得できます。
     * @param str
     *            コマンドライン引数文字列.
     * @return 引数に一致するタイプ
     */
    private String getSingleOptionSwitchType(String str) {
        // Keys are compared with equalsIgnoreCase in a linear scan, because Hashtable.get would
        // match case exactly; null is returned when nothing matches, including for a null
        // argument.
        Enumeration enu = SINGLE_OPTION_SWITCH.keys();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            if (key.equalsIgnoreCase(str)) {
                return (String) SINGLE_OPTION_SWITCH.get(key);
            }
        }
        return null;
    }

    /**
     * OPTION_SWITCHから引数に一致するタイプを取得できます。
     * 
     * @param str
     *            コマンドライン引数文字列.
     * @return 引数に一致するタイプ
     */
    private String getOptionSwitchType(String str) {
        Enumeration enu = OPTION_SWITCH.keys();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            if (key.equalsIgnoreCase(str)) {
                return (String) OPTION_SWITCH.get(key);
            }
        }
        return null;
    }

    /**
     * 引数はオプション・スイッチかどうかを判定します。
     * 
     * @param str
     *            コマンドライン引数文字列.
     * @return 引数はオプション・スイッチの場合はtrue
     */
    private boolean isOptionSwitch(String str) {
        // Both valued and value-less switches count, so neither kind can be taken as the value of
        // a preceding option.
        String type = getOptionSwitchType(str);
        if (type != null) {
            return true;
        }

        type = getSingleOptionSwitchType(str);
        if (type != null) {
            return true;
        }

        return false;
    }

    /**
     * オプションスイッチ・テーブルを作成します。
     */
    private static void createOptionSwitchTable() {
        int cnt = 0;
        String key = null;
        String value = null;

        cnt = SINGLE_OPTION_SWITCH_LIST.length;
        // Aliases map to one type code, e.g. -v and -version both give 03; calling this again only
        // puts the same pairs again.
        for (int i = 0; i < cnt; i++) {
            key = SINGLE_OPTION_SWITCH_LIST[i][0];
            value = SINGLE_OPTION_SWITCH_LIST[i][1];
            SINGLE_OPTION_SWITCH.put(key, value);
        }

        cnt = OPTION_SWITCH_LIST.length;
        for (int i = 0; i < cnt; i++) {
            key = OPTION_SWITCH_LIST[i][0];
            value = OPTION_SWITCH_LIST[i][1];
            OPTION_SWITCH.put(key, value);
        }

    }

    /**
     * アプリケーションのエントリ・ポイントです.<br>
     * 
     * @param args
     *            コマンドライン引数のセット
     */
    public static void main(String[] args) {
        // コマンドライン引数解析用テーブルの作成
        createOptionSwitchTable();

        VrqConnect vrqConnect = new VrqConnect();
        // A parse failure exits with -1 without calling run, and run's return code becomes the
        // exit status.
        if (!vrqConnect.parseArguments(args)) {
            System.exit(-1);
        }

        int ret = vrqConnect.run();
        System.exit(ret);
    }

}
