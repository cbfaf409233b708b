/*
 * Wraps a driver SQLException and passes its message, string form, SQL state and chained
 * exceptions through the encoding's fromDB, so text the driver returned in its charset reads
 * correctly in the VM.
 */
package jp.co.cybelio.vrq.sql.query;

import java.sql.SQLException;

/**
 * ドライバ例外を取り扱うためのクラスです。
 * 通常サブクラスでの例外発生時に発行されます。
 * @see java.sql.SQLException
 */
public class SqlDriverException extends SQLException {

	protected SQLException exception;
	protected SqlDriverEncoding encoding;
	protected int counter;

	public SqlDriverException(SQLException e,SqlDriverEncoding enc) {
		super();
		exception = e;
		encoding = enc;
	}

	public String getMessage() {
		// The counter means the text is converted only if no other call on this object raised the
		// counter while the wrapped exception was producing it.
		int cnt = ++counter;
		String rv = exception.getMessage();
		if (cnt == counter)
			rv = encoding.fromDB(rv);
		return rv;
	}

	public String getLocalizedMessage() {
		int cnt = ++counter;
		String rv = exception.getLocalizedMessage();
		if (cnt == counter)
			rv = encoding.fromDB(rv);
		return rv;
	}

	public String toString() {
		int cnt = ++counter;
		String rv = exception.toString();
		if (cnt == counter)
			rv = encoding.fromDB(rv);
		return rv;
	}

	public String getSQLState() {
		return encoding.fromDB(exception.getSQLState());
	}

	public SQLException getNextException() {
		SQLException rv = encoding.fromDB(exception.getNextException());
		if (rv != null)
			rv = new SqlDriverException(rv,encoding);
		return rv;
	}
}
