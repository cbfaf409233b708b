/*
 * Checked exception for SQL generation failures; the two-argument constructor builds the message
 * as "s (detail)".
 */
package jp.co.cybelio.vrq.sql.query;

public class SqlGeneratorException extends Exception {
  public SqlGeneratorException() {
    super();
  }

  public SqlGeneratorException(String s) {
    super(s);
  }

  public SqlGeneratorException(String s, String detail) {
    super(s + " (" + detail + ")");
  }
}
