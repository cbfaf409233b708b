/*
 * Reports driver messages through commons-logging or, when the LogFactory class is not found at
 * construction, through standard output and error. Calls without a throwable are informational and
 * appear only after setVerbose(true), since verbose starts false. Calls with a throwable are
 * reported at error level regardless of verbose. The args overload prints each argument on its own
 * indented line after the message; format is printed as given, not filled in with the arguments.
 */
package jp.co.cybelio.vrq.io;

import jp.co.cybelio.vrq.sql.query.SqlDriverMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultSqlDriverMessage implements SqlDriverMessage {
	private boolean verbose;
	private Log log;

	public DefaultSqlDriverMessage() {
		verbose = false;
		try {
			// commons-logging が無い場合は標準出力を使う
			Class.forName("org.apache.commons.logging.LogFactory");
			log = LogFactory.getLog(DefaultSqlDriverMessage.class);
		} catch (ClassNotFoundException cnfe) {
			log = null;
		}
	}

	public void warningOutput(Throwable e, String format) {
		if (e == null) {
			if (!verbose) {
				return;
			} else {
				if (log != null) {
					log.info(format);
				} else {
					System.out.println(format);
				}
				return;
			}
		} else {
			if (log != null) {
				log.error(format, e);
			} else {
				System.err.println(e + ": " + format);
			}
			return;
		}
	}

	/**
	 * The same routing as the two-argument form; a null args array prints only the message.
	 */
	public void warningOutput(Throwable e, String format, Object[] args) {
		if (e == null) {
			if (!verbose) {
				return;
			} else {
				if (log != null) {
					log.info(format);
					if (args != null) {
						for (int i = 0; i < args.length; i++) {
							log.info("  "+args[i]);
						}
					}
				} else {
					System.out.println(format);
					if (args != null) {
						for (int i = 0; i < args.length; i++) {
							System.out.println("  "+args[i]);
						}
					}
				}
				return;
			}
		} else {
			if (log != null) {
				log.error(format, e);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						log.error("  "+args[i]);
					}
				}
			} else {
				System.err.println(e + ": " + format);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						System.out.println("  "+args[i]);
					}
				}
			}
			return;
		}
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
}
