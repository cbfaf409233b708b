/*
 * SQLWarning counterpart of SqlDriverException. Each text accessor delegates to the wrapped
 * warning and decodes the result through the encoding, and chained exceptions and warnings come
 * back wrapped with the same encoding.
 */
package jp.co.cybelio.vrq.sql.query;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * ドライバ例外を取り扱うためのクラスです。
 * 通常サブクラスでの例外発生時に発行されます。
 * @see java.sql.SQLException
 */
public class SqlDriverWarning extends SQLWarning {

	protected SQLWarning exception;
	protected SqlDriverEncoding encoding;
	protected int counter;

	public SqlDriverWarning(SQLWarning e,SqlDriverEncoding enc) {
		super();
		exception = e;
		encoding = enc;
	}

	public String getMessage() {
		// Text is decoded only when the counter still equals the value taken here, that is, when
		// no other call on this object ran in between.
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

	public SQLWarning getNextWarning() {
		// The cast relies on fromDB returning a warning for a warning; ISO8859_1Encoding does this
		// by wrapping it in SqlDriverWarning.
		SQLWarning rv = (SQLWarning)encoding.fromDB(exception.getNextWarning());
		if (rv != null)
			rv = new SqlDriverWarning(rv,encoding);
		return rv;
	}
}
