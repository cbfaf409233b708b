/*
 * Checked exception with an optional message; VrqConnect catches it from a variable's setValue,
 * prints its message and asks for the value again.
 */
package jp.co.cybelio.vrq;

/**
 * このアプリケーション専用のExceptionです.<br>
 * 
 */
public class QueryVariableFormatException extends Exception {

	private static final long serialVersionUID = -223446697253384821L;

	/**
     * 
     * QueryVariableFormatExceptionオブジェクトを生成します.
     * 
     */
    public QueryVariableFormatException() {
        super();
    }

    /**
     * 
     * QueryVariableFormatExceptionオブジェクトを生成します.
     * 
     * @param message
     *            例外メッセージです.
     */
    public QueryVariableFormatException(String message) {
        super(message);
    }

}
