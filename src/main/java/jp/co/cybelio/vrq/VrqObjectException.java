package jp.co.cybelio.vrq;

/**
 * Vrqオブジェクト操作メソッドで発生する例外のための共通スーパークラス。
 */
public class VrqObjectException extends Exception {

	/** implement Serializable */
	private static final long serialVersionUID = 179037899244958764L;

	/**
	 * コンストラクタ。<br><br>
	 */
	public VrqObjectException() {
		super();
	}

	/**
	 * コンストラクタ。<br><br>
	 * 
	 * @param message メッセージ
	 */
	public VrqObjectException(String message) {
		super(message);
	}

	/**
	 * コンストラクタ。<br><br>
	 * 
	 * @param message メッセージ
	 * @param cause 例外
	 */
	public VrqObjectException(String message, Throwable cause) {
		// Keeps the underlying failure reachable through getCause. Use this form when wrapping a
		// lower-level exception.
		super(message, cause);
	}

	/**
	 * コンストラクタ。<br><br>
	 * 
	 * @param cause 例外
	 */
	public VrqObjectException(Throwable cause) {
		// With only a cause, the message becomes cause.toString(), or null when the cause is null.
		super(cause);
	}

}
