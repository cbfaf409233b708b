package jp.co.cybelio.vrq.sql.query;

/**
 * SQL処理におけるメッセージ出力を実装するためのインターフェースです。
 */
public interface SqlDriverMessage {

	/**
	 * メッセージを出力します。
	 * @param t 処理を行っているインスタンス
	 * @param key  メッセージのキー
	 * @param msgs メッセージ引数値の配列
	 */
	void warningOutput(Throwable t,String key,Object[] msgs);

	/**
	 * メッセージを出力します。
	 * @param t 処理を行っているインスタンス。
	 * @param key メッセージのキー
	 */
	void warningOutput(Throwable t,String key);
}
