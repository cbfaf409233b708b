package jp.co.cybelio.vrq.sql.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;

/**  数値文字列を扱う（生成、解析）ときの機能を提供します。
 *  所望精度、正確な数値超えからのトランケートを行う目的等、数値文字列を
 *  String型へ変換するときに用います。シンタックス的に起りえる様々な接尾辞
 *  を取り除き、必要なリプレースを掛けて、戻します。
 *
 *  (+-eE.)受理可能な組合せは javaの数値リテラルが許すそのもの、16、8進数、
 *  float型等の型指定子などは、非サポートです。exponent部分の絶対値は1024まで
 *  を有効とし、それ以上はNumberFormatExceptionが発生します。またprecision
 *  の制限はvm固有である事はお忘れ無く。
 */ 
public abstract class NumberString {
	// 文字列分析用定数定義
	private final static char   SPACE = ' ';
	private final static char   PERIOD = '.';
	private final static char   MINUS = '-';
	private final static char   PLUS  = '+';
	private final static char   ZERO  = '0';
	private final static String SDIGITS = "0123456789";
	private final static String SEXPONENTS = "eE";
	private final static String SPERIOD = String.valueOf(PERIOD);
	private final static String SMINUS = String.valueOf(MINUS);
	private final static String SZERO = String.valueOf(ZERO);
	private final static String SEMPTY = "";
	// 文字列分析用ハードリミット
	private final static int    MAX_EXPONENT = 1024;

	// リフレクション による BigDecimal.toPlainString() support
	private static Method java_math_BigDecimal_toPlainString = null;
	static {
		// toPlainString is looked up by reflection; when it is absent the field stays null and
		// BigDecimal values fall back to String.valueOf.
		try {
			java_math_BigDecimal_toPlainString =
			BigDecimal.class.getMethod("toPlainString", null);
		} catch(final Throwable excp) {
			// toPlainString が無い環境では使用しない
		}
	}

	// 比較演算規定値定義
	private final static BigInteger BI_ZERO = new BigInteger(SZERO, 10);
	private final static BigDecimal BD_ZERO = new BigDecimal(0);

	/** 整数文字列(整数/固定少数に変化させるかいなか)を取得します。
	 *  javaのimportantなLOCALE対応はサポートしません。引数valとして
	 *  渡された文字列をサニタイズした整数か固定少数の文字列を返します。
	 *
	 *  正確な数値を扱う目的では十分に特別なアルゴリズムを用いますが、
	 *  fixed-precisionとしてシミュレートされることに注意。たとえば
	 *
	 *  12345666.1234l2y99y9942y.00 は
	 *  12345666.1234 として戻されます。
	 *
	 *  12345666.423 は 12345666.423 勿論です。
	 */
	public static String getNumberString(String v, boolean floating) {
		// [+-]sdigit[.digit][E[+-]digit] の形式の文字列を受付
		char cv[] = (v + (char)0).toCharArray();
		// cv ends with a (char)0 sentinel that matches no space, sign, digit, period or exponent
		// char, so every scan below stops without a bounds check.
		boolean sign=false;		// '+'/'-' 符号有りか無しか
		boolean negative=false;	// '-' 負号有りか無しか
		String digits1="", digits2="";
		int exponent = 0;
		int pos;
		int start;

		// 1.符号を認識
		for(pos=0; cv[pos] == SPACE; pos++);
		// '-' falls through into the '+' case, so both set sign and step past the char.
		switch(cv[pos]) {
		case MINUS:
			negative=true;
		case PLUS:
			sign=true;
			pos++;
		default:
		}

		// 2.整数・少数部を認識
		for(; cv[pos] == SPACE; pos++);
		int first = pos;
		// Leading zeros are skipped, so "007" keeps "7" and "0.5" leaves digits1 empty.
		for(; cv[pos] == ZERO; pos++);
		start=pos;
		for(; SDIGITS.indexOf(cv[pos]) >= 0; pos++);
		digits1 = String.valueOf(cv, start, pos-start);
		if(cv[pos] == PERIOD) {
			int p;
			int q;
			pos++;
			start=pos;
			q=pos;
			// q marks the end just after the last non-zero fraction digit, so trailing zeros drop:
			// "1.2300" keeps "23".
			while((p=SDIGITS.indexOf(cv[pos])) >= 0) {
				pos++;
				if(p != 0)
					q=pos;
			}
			digits2 = String.valueOf(cv, start, q-start);
		}
		// Text with no number, such as "abc" or null, is not read as zero.
		if(pos == first)
			throw new NumberFormatException(v);

		// 3.exponent部を認識し、絶対値がMAX_EXPONENTより大きければ例外を発生させる
		if(digits1.length() > 0 || digits2.length() > 0) {
			if(SEXPONENTS.indexOf(cv[pos]) >= 0) {
				String n;
				pos++;
				start=pos;
				// A '+' is left out of n while a '-' stays in for parseInt. "1e" or "1e+" gives an
				// empty n, and parseInt throws NumberFormatException.
				switch(cv[pos]) {
				case PLUS:
					start = ++pos;
					break;
				case MINUS:
					++pos;
				default:
				}
				while(SDIGITS.indexOf(cv[pos]) >= 0)
					pos++;
				n = String.valueOf(cv, start, pos-start);
				exponent=Integer.parseInt(n);
				if(Math.abs(exponent) > MAX_EXPONENT) { 
					throw new NumberFormatException(v);
				}
			}
		}

		// 4. 先頭に符号が無く、末尾に'-'があれば負数と解釈、これはdirtyだけど。
		if(!sign && cv[pos] == MINUS)
			negative=!negative;

		// 5.正規化
		if(exponent < 0) {
			// Example "123e-5": pos = 3-5 = -2, so two zeros are prefixed, giving digits2 "00123"
			// and the result "0.00123". With "12345e-2", pos is 3, giving "123" and "45".
			pos = digits1.length()+exponent; // posより前までがdigits1
			if(pos < 0) {
				if(digits1.length() != 0
				|| digits2.length() != 0) {
					StringBuffer sb = new StringBuffer();
					while(pos++ < 0)
						sb.append(ZERO);
					digits2 = sb.toString() + digits1 + digits2;
				}
				digits1="";
			} else if(pos > 0) {
				digits2 = digits1.substring(pos)+digits2;
				digits1 = digits1.substring(0,pos);
			} else {
				digits2 = digits1+digits2;
				digits1="";
			}
		} else if(exponent > 0) {
			// Example "1.5e3": pos = 1-3 = -2, so "1", "5" and two zeros give "1500".
			pos = digits2.length()-exponent; // digits2に残る桁数
			if(pos < 0) {
				StringBuffer sb = new StringBuffer();
				while(pos++ < 0)
					sb.append(ZERO);
				digits1 = digits1+digits2+sb.toString();
				digits2="";
			} else if(pos > 0) {
				// pos becomes the count of fraction digits moved left: "1.2345e2" moves "23",
				// leaving "123.45".
				pos = digits2.length()-pos;
				digits1 = digits1+digits2.substring(0,pos);
				digits2 = digits2.substring(pos);
			} else {
				digits1=digits1+digits2;
				digits2="";
			}
		}

		// 6.floatingかfixedか
		if(!floating)
			digits2="";

		// 7.結果
		String rv = ((negative?SMINUS:SEMPTY)
		+ (digits1.length() > 0?digits1:SZERO)
		+ (digits2.length() > 0?SPERIOD:SEMPTY)
		+ digits2);
 		// Fixed mode has cut the fraction without rounding, so "1.9" gives "1". With no integer
 		// digits the result starts with "0", so ".5" gives "0.5".
 		return rv;
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(Object v, String def) {
		return (v == null)? def : toString(v);
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(Object v) {
		if(v instanceof Float) {
			return toString(((Float) v).floatValue());
		} else if(v instanceof Double) {
			return toString(((Double) v).doubleValue());
		} else if(v instanceof BigInteger) {
			return toString((BigInteger) v);
		} else if(v instanceof BigDecimal) {
			return toString((BigDecimal) v);
		} else {
			return String.valueOf(v);
		}
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(int v) {
		return String.valueOf(v);
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(long v) {
		return String.valueOf(v);
	}

	/** 小数点を含む文字列から末尾の0と、不要になった小数点を取り除きます。
	 */
	public static String toFloatString(String v) {
		// An exponent form such as "1.0E-10" ends in exponent digits, which are kept.
		if(v.indexOf(PERIOD) >= 0 && v.indexOf('E') < 0 && v.indexOf('e') < 0) {
			int i = v.length();
			char c;
			// Trailing zeros and a bare period are removed: "2.50" gives "2.5" and "2.0" gives
			// "2".
			while(i-- > 0) {
				c = v.charAt(i);
				if(c != ZERO) {
					v = v.substring(0, i+(c==PERIOD?0:1));
					break;
				}
			}
		}
		return v;
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(float v) {
		// The float's own short form, "0.1" for 0.1f, read as a double keeps those digits.
		return toString(Double.parseDouble(String.valueOf(v)));
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(double v) {
		String rv = String.valueOf(v);
		// String.valueOf switches to E notation at 1e7, e.g. "1.0E7", which getNumberString
		// expands to "10000000". Below 1e-3 the E form, e.g. "1.0E-4", is returned as is, and so
		// is "Infinity", which holds no number to expand.
		return (Math.abs(v) >= 1e7 && !Double.isInfinite(v))
		?	getNumberString(rv, true)
		:	toFloatString(rv);
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(BigInteger v) {
		return String.valueOf(v);
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toString(BigDecimal v) {
		return toPlainString(v);
	}

	/** 数値の字句表現に変換します。
	 */
	public static String toPlainString(BigDecimal v) {
		String s;
		if(java_math_BigDecimal_toPlainString != null) {
			try {
				s = java_math_BigDecimal_toPlainString.invoke(v, null).toString();
			} catch(final Throwable excp) {
				// Illegal Access or Target Exception
				s = String.valueOf(v);
			}
		} else {
			// toPlainString が使えない場合
			s = String.valueOf(v);
		}
		return s;
	}

	/** 数値リテラル文字列(固定/浮動少数)を整数に変換。
	 */
	public static int toInt(String v) {
		return toInt(0, v, 10);
	}

	/** 数値リテラル文字列(固定/浮動少数)を整数に変換。
	 */
	public static int toInt(String v, int radix) {
		return toInt(0, v, radix);
	}

	/** 数値リテラル文字列(固定/浮動少数)を整数に変換。
	 */
	public static int toInt(int defval, String v) {
		return toInt(defval, v, 10);
	}

	/** 数値リテラル文字列(固定/浮動少数)を整数に変換。
	 */
	public static int toInt(int defval, String v, int radix) {
		try {
			defval = Integer.parseInt(v, radix);
		} catch(final Exception e) {
			try {
				// The fallback normalises forms like "1.5e3" to "1500" and parses that with the
				// same radix. Text with no digits fails there too, so toInt(5, "abc") returns 5.
				defval = Integer.parseInt(getNumberString(v, false), radix);
			} catch(final Exception e1) {
			}
		}
		return defval;
	}

	/** 数値リテラル文字列(固定/浮動少数)を長整数に変換。
	 */
	public static long toLong(String v) {
		return toLong(0, v, 10);
	}

	/** 数値リテラル文字列(固定/浮動少数)を長整数に変換。
	 */
	public static long toLong(String v, int radix) {
		return toLong(0, v, radix);
	}

	/** 数値リテラル文字列(固定/浮動少数)を長整数に変換。
	 */
	public static long toLong(long defval, String v) {
		return toLong(defval, v, 10);
	}

	/** 数値リテラル文字列(固定/浮動少数)を長整数に変換。
	 */
	public static long toLong(long defval, String v, int radix) {
		try {
			defval = Long.parseLong(v, radix);
		} catch(final Exception e) {
			try {
				defval = Long.parseLong(getNumberString(v, false), radix);
			} catch(final Exception e1) {
			}
		}
		return defval;
	}

	/** 数値リテラル文字列(固定/浮動少数)を浮動少数(double)に変換。
	 */
	public static double toDouble(String v) {
		return toDouble(0, v);
	}

	/** 数値リテラル文字列(固定/浮動少数)を浮動少数(double)に変換。
	 */
	public static double toDouble(double defval, String v) {
		return toDoubleObject(new Double(defval), v).doubleValue();
	}

	/** 数値リテラル文字列(固定/浮動少数)をDoubleに変換。
	 */
	public static Double toDoubleObject(String v) {
		return toDoubleObject(new Double(0), v);
	}

	/** 数値リテラル文字列(固定/浮動少数)をDoubleに変換。
	 */
	public static Double toDoubleObject(Double defval, String v) {
		try {
			defval = new Double(v);
		} catch(final Exception e) {
			try {
				// The fallback keeps the fraction, so a trailing-minus form like "2.5-" becomes
				// -2.5.
				defval = new Double(getNumberString(v, true));
			} catch(final Exception e1) {
			}
		}
		return defval;
	}

	/** 数値リテラル文字列(固定/浮動少数)をBig整数に変換。
	 */
	public static BigInteger toBigInteger(String v) {
		return toBigInteger(BI_ZERO, v, 10);
	}

	/** 数値リテラル文字列(固定/浮動少数)をBig整数に変換。
	 */
	public static BigInteger toBigInteger(BigInteger defval, String v) {
		return toBigInteger(defval, v, 10);
	}

	/** 数値リテラル文字列(固定/浮動少数)をBig整数に変換。
	 */
	public static BigInteger toBigInteger(BigInteger defval, String v, int radix) {
		try {
			defval = new BigInteger(v, radix);
		} catch(final Exception e) {
			try {
				defval = new BigInteger(getNumberString(v, false), radix);
			} catch(final Exception e1) {
			}
		}
		return defval;
	}

	/** 数値リテラル文字列(固定/浮動少数)をBig少数に変換。
	 */
	public static BigDecimal toBigDecimal(String v) {
		return toBigDecimal(BD_ZERO, v);
	}

	/** 数値リテラル文字列(固定/浮動少数)をBig少数に変換。
	 */
	public static BigDecimal toBigDecimal(BigDecimal defval, String v) {
		try {
			defval = new BigDecimal(v);
		} catch(final Exception e) {
			try {
				defval = new BigDecimal(getNumberString(v, true));
			} catch(final Exception e1) {
			}
		}
		return defval;
	}

}  // END OF CLASS
