/*
 * Reformats a SQL string clause by clause: SELECT, FROM, WHERE, GROUP BY, HAVING and ORDER BY
 * start unindented lines, and the clause text after them goes on lines indented by four spaces.
 * wordwrap splits the input on commas and whitespace and builds the current line in line; newLine
 * trims it and appends it to sqlString, and isString turns each whitespace token into at most one
 * space. In FROM and WHERE a line that opens a parenthesis ends once the parentheses close. All
 * working state lives in static fields that init resets at the start of each call.
 */
package jp.co.cybelio.vrq.util;

import java.util.StringTokenizer;

/**
 * <code>SqlWordWrap</code>は、SQL文を整形出力するユーティリティクラスです。
 */
public class SqlWordWrap {

    /** 改行および分割をする文字を選択します。 */
    private static final String DELIMITER = ", \t\n\r\f";

    /** 区切り文字のカンマです。 */
    private static final String COMMA  = ",";

    /** SELECT句を処理中の状態です。 */
    private static final int STAT_SELECT  = 0;

    /** FROM句を処理中の状態です。 */
    private static final int STAT_FROM    = 1;

    /** WHERE句を処理中の状態です。 */
    private static final int STAT_WHERE   = 2;

    /** GROUP BY句を処理中の状態です。 */
    private static final int STAT_GROUPBY = 3;

    /** HAVING句を処理中の状態です。 */
    private static final int STAT_HAVING  = 4;

    /** ORDER BY句を処理中の状態です。 */
    private static final int STAT_ORDERBY = 5;

    /** 句が判別されていない状態です。 */
    private static final int STAT_UNKNOWN = -1;

    /** 状態を保持します。 */
    private static int lineStat      = STAT_UNKNOWN;

    /** 行頭にインデントを付けるかどうかを保持します。 */
    private static boolean needsIndent = false;

    /** カッコの数をカウントします。 */
    private static int parenCount    = -1;

    /** 要求に応じて行を改行します。 */
    private static boolean needsNewLine = false;

    /** ラインを保持します。 */
    private static StringBuffer line = new StringBuffer();

    /** 処理された結果を保持します。 */
    private static StringBuffer sqlString = new StringBuffer();

    /**
     * <code>sql</code> の文字列を整形してStringを返します。<br>
     *
     * @param sql SQL文字列
     * @return 整形後の文字列
     */
    public static String wordwrap(String sql) {
        if (sql == null) { return ""; }

        // Required because the previous call leaves its line, output and clause state in the
        // static fields.
        init();

        // With returnDelims true each comma and whitespace character comes back as its own
        // one-character token, which isString and the comma check rely on.
        StringTokenizer st = new StringTokenizer(sql, DELIMITER, true);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            // Keywords match only as whole tokens, ignoring case, so one joined to other text,
            // such as "(SELECT", is plain text.
            if (token.equalsIgnoreCase("SELECT")) {
                if (line.length() > 0) { newLine(); }
                needsIndent = false;
                line.append(token);
                lineStat    = STAT_SELECT;
                // Skips whitespace up to the first word after SELECT. DISTINCT stays on the SELECT
                // line. The first column token is left in token and handled by the common code
                // below the keyword chain; at the end of the text that token is "".
                while (true) {
                    token = st.hasMoreTokens() ? st.nextToken() : "";
                    if (isString(token)) {
                        if (token.equalsIgnoreCase("DISTINCT")) {
                            line.append(token);
                            newLine();
                            needsIndent = true;
                        } else {
                            newLine();
                            needsIndent = true;
                            break;
                        }
                    }
                }
            } else if (token.equalsIgnoreCase("FROM")) {
                // The pending line is flushed while needsIndent still holds the previous clause's
                // value; FROM is then written unindented, and continue skips the shared code
                // because the keyword is already placed.
                newLine();
                needsIndent = false;
                line.append(token);
                newLine();
                lineStat    = STAT_FROM;
                needsIndent = true;
                // Setting 0 turns on the parenthesis rule below; init starts it at -1, so
                // parenCount == 0 cannot hold before the first FROM or WHERE.
                parenCount  = 0;
                continue;
            } else if (token.equalsIgnoreCase("WHERE")) {
                newLine();
                needsIndent = false;
                line.append(token);
                newLine();
                lineStat    = STAT_WHERE;
                needsIndent = true;
                parenCount  = 0;
                continue;
            } else if (token.equalsIgnoreCase("HAVING")) {
                newLine();
                needsIndent = false;
                line.append(token);
                newLine();
                lineStat    = STAT_HAVING;
                needsIndent = true;
                continue;
            } else if (token.equalsIgnoreCase("GROUP")) {
                newLine();
                needsIndent = false;
                line.append(token);
                lineStat    = STAT_GROUPBY;
                // BY is pulled onto the GROUP line and the line ends; the first other word ends
                // the loop without a newLine, so after GROUP without BY that word stays on the
                // GROUP line.
                while (true) {
                    token = st.hasMoreTokens() ? st.nextToken() : "";
                    if (isString(token)) {
                        if (token.equalsIgnoreCase("BY")) {
                            line.append(token);
                            newLine();
                            needsIndent = true;
                        } else {
                            needsIndent = true;
                            break;
                        }
                    }
                }
            } else if (token.equalsIgnoreCase("ORDER")) {
                newLine();
                needsIndent = false;
                line.append(token);
                lineStat    = STAT_ORDERBY;
                while (true) {
                    token = st.hasMoreTokens() ? st.nextToken() : "";
                    if (isString(token)) {
                        if (token.equalsIgnoreCase("BY")) {
                            line.append(token);
                            newLine();
                            needsIndent = true;
                        } else {
                            needsIndent = true;
                            break;
                        }
                    }
                }
            }

            // カッコの数を数える (FROM句、WHERE句のみ)
            if (lineStat == STAT_FROM || lineStat == STAT_WHERE) {
                // Counts every parenthesis in the token, so "f(a(b))" adds two and takes two away;
                // any '(' also requests a line break once the count is back to 0.
                for (int i = 0 ; i < token.length() ; i++ ) {
                    char c = token.charAt(i);
                    if (c == '(') {
                        parenCount++;
                        needsNewLine = true;
                    } else if ( c == ')') {
                        parenCount--;
                    }
                }
            }

            // 区切り文字なら改行する
            if ( token.equals(COMMA) &&
                 (lineStat == STAT_SELECT  ||
                  lineStat == STAT_FROM    ||
                  lineStat == STAT_GROUPBY ||
                  lineStat == STAT_ORDERBY )) {
                // The comma stays at the end of its line. parenCount is not checked here, so in
                // FROM a comma inside parentheses also ends the line; WHERE and HAVING commas stay
                // inline.
                line.append(token);
                newLine();
                continue;

            // 空白でなければ出力ラインに加える
            } else if (isString(token)) {
                line.append(token);
            }

            // カッコの中でないときに改行が要求されていたら改行する
            if (parenCount == 0 && needsNewLine) {
                newLine();
                needsNewLine = false;
            }
        }

        // 最後に残ったデータを出力する
        if (line.length() > 0) newLine();

        // 整形されたSQLを返す
        return sqlString.toString();
    }

    /**
     * <code>str</code>がスペースなどの空白文字の場合は、出力ラインに空白を一つ加えて
     * <code>return false</code>、それ以外の文字列である場合は、<code>return true</code> をそれぞれ返します。<br>
     *
     * @param str チェックする文字列
     * @return 結果
     */
    private static boolean isString(String str) {
        if ( str == null ) { return false; }
        // A whitespace token adds one space only to a non-empty line not already ending in a
        // space, so runs collapse and lines never start with one.
        if ( str.length() == 1 &&
             ( str.equals(" ") ||
               str.equals("\t") ||
               str.equals("\n") ||
               str.equals("\r") ||
               str.equals("\f") ) ) {
            String strLine = line.toString();
            if (strLine.length() != 0
                && strLine.charAt(strLine.length() - 1) != ' ') {
              line.append(" ");
            }
            return false;
        }
        return true;
    }

    /**
     * 新しい行を作ります。<br>
     * 
     */
    private static void newLine() {
        // Trimming removes spaces isString left at either end; a blank line is dropped, but line
        // is still replaced.
        String strLine = line.toString().trim();
        if (strLine.length() == 0) {
            // 空行の場合は出力しない
            line = new StringBuffer();
            return;
        }

        // Indentation follows needsIndent at the moment of the flush, not when the text was
        // collected.
        if (needsIndent) sqlString.append("    ");
        sqlString.append(strLine);
        sqlString.append("\n");

        line = new StringBuffer();
    }

    /**
     * 初期化します。<br>
     */
    private static void init() {
        lineStat      = STAT_UNKNOWN;
        needsIndent   = false;
        parenCount    = -1;
        needsNewLine  = false;
        line          = new StringBuffer();
        sqlString     = new StringBuffer();
    }

}
