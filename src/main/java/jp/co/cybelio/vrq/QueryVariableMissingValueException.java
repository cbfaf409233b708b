/*
 * Checked exception for query variables that still lack values. Its message is either given
 * directly or built from one variable or from every unfilled variable of a set, each rendered
 * through MESSAGE_PATTERN with column and condition positions shown 1-based.
 */
package jp.co.cybelio.vrq;

import java.text.MessageFormat;
import java.util.Iterator;

import jp.co.cybelio.vrq.om.QueryVariable;
import jp.co.cybelio.vrq.om.QueryVariableSet;

/**
 * このアプリケーション専用のExceptionです.<br>
 * 
 */
public class QueryVariableMissingValueException extends Exception {

    /** serialVersionUID. */
    private static final long serialVersionUID = -7515853199460195176L;

    /** このExceptionのデフォルトメッセージフォーマットです. */
    private static final String MESSAGE_PATTERN =
            "A value is not set to the query variable. (COL{0}, CONDITION{1}, index[{2}], Type[{3}], Prompt[{4}])";

    /**
     * QueryVariableMissingValueExceptionオブジェクトを生成します.<br>
     * 
     */
    public QueryVariableMissingValueException() {
        super();
    }

    /**
     * QueryVariableMissingValueExceptionオブジェクトを生成します.<br>
     * 
     * @param message
     *            例外メッセージです.
     */
    public QueryVariableMissingValueException(String message) {
        super(message);
    }

    /**
     * QueryVariableMissingValueExceptionオブジェクトを生成します.<br>
     * 例外メッセージは、QueryVariableMissingValueException.MESSAGE_PATTERN
     * 
     * @param variable
     *            変数情報です.
     * @see #MESSAGE_PATTERN
     */
    public QueryVariableMissingValueException(QueryVariable variable) {
        super(createMessage(variable));
    }

    /**
     * 例外メッセージを生成します.<br>
     * 
     * @param variable
     *            変数情報
     * @return 例外メッセージ
     */
    private static String createMessage(QueryVariable variable) {
        // Column and condition indices are shown one higher than stored, while the variable's own
        // index is shown unchanged; a variable with column index 0, condition index 2 and index 5
        // reads COL1, CONDITION3, index[5].
        Object[] args = new Object[] {
                new Integer(variable.getColumnIndex() + 1),
                new Integer(variable.getConditionIndex() + 1),
                new Integer(variable.getIndex()), variable.getType(),
                variable.getPrompt() };
        // MessageFormat renders the Integer arguments with the default locale's number format, so
        // a large index may appear with grouping separators.
        return MessageFormat.format(MESSAGE_PATTERN, args);
    }

    /**
     * 複数の変数情報を元にQueryVariableMissingValueExceptionオブジェクトを生成します.<br>
     * 
     * @param variables
     *            変数情報のセット
     */
    public QueryVariableMissingValueException(QueryVariableSet variables) {
        super(createMessage(variables));
    }

    /**
     * 例外メッセージを生成します.<br>
     * 
     * @param variables
     *            変数情報のセット
     * @return 例外メッセージ
     */
    private static String createMessage(QueryVariableSet variables) {
        Iterator it = variables.iterator();
        StringBuffer msg = new StringBuffer();
        while (it.hasNext()) {
            QueryVariable qv = (QueryVariable) it.next();
            // Variables for which isFilled(true) holds are skipped, so only the ones still missing
            // a value are listed.
            if (qv.isFilled(true)) {
                continue;
            }
            Object[] args = new Object[] {
                    new Integer(qv.getColumnIndex() + 1),
                    new Integer(qv.getConditionIndex() + 1),
                    new Integer(qv.getIndex()), qv.getType(), qv.getPrompt() };
            // Each entry is preceded by a newline, so a non-empty message starts with a line
            // break; if every variable is filled the message is empty.
            msg.append("\n");
            msg.append(MessageFormat.format(MESSAGE_PATTERN, args));
        }
        return msg.toString();
    }

}
