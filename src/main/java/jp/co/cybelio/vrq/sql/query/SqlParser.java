/*
 * Rewrites SQL fragments by scanning a character buffer that ends in a '\0' sentinel and splicing
 * replacement text into it while one offset walks forward. convert splits the text into tokens and
 * rewrites them. It resolves bare and bracketed names through the generator's getObject and
 * substitutes [x|...] variables through getVariable. It turns #...# dates into ODBC escapes and
 * spaces out SQL keywords. In condition mode it puts the $(EXPRESSION) placeholder before values
 * and operators, so a bare value becomes a comparison. parse resolves one possibly qualified
 * column name and rejects any text left after it; both calls reset the buffer and offset that
 * every helper shares.
 */
package jp.co.cybelio.vrq.sql.query;

import java.text.MessageFormat;
import java.util.Hashtable;

import jp.co.cybelio.vrq.sql.util.CTypes;
import jp.co.cybelio.vrq.sql.util.NumberString;

/**
 * クエリ文字列の置換・変更を担う内部クラス。
 *
 */
public class SqlParser {

	/** "|" 変数とフィールド名セパレータ */
	public static final char VAR_SEPARATOR     = '|';
	/** "%" 変数の直接指定 */
	public static final char VAR_DIRECT        = '%';
	/** "." 名前の区切り文字 */
	public static final char NAME_SEPARATOR    = '.';
	/** "#" 日付フィールドクォート */
	public static final char DATE_SEPARATOR    = '#';
	/** "[" フィールド名クォート１ */
	public static final char FIELD_ESCAPE1     = '[';
	/** "]" フィールド名クォート２ */
	public static final char FIELD_ESCAPE2     = ']';
	/** "{" 特定日付形式の始まり */
	public static final char ISO_ESCAPE1       = '{';
	/** "}" 特定日付形式の終わり */
	public static final char ISO_ESCAPE2       = '}';
	/** "条件エスケープ文字" 条件式エスケープ文字 */
	public static final String EXPRESSION  = "$(EXPRESSION)";
	/** 文字列の終端文字 */
	private static final char  TERM            = '\0';

	/** SQL処理用ジェネレータ。 */
	private SqlGenerator    generator;
	/** ２０世紀フラグ */
	private boolean         y1900;

	/** 文字列を管理するバッファ。 */
	private char[]          string;
	/** 文字列処理オフセット */
	private int             offset;

	/** ISO日付形式 */
	private static final String  ISO_DATE   =
		"{0,number,0000}\u002D{1,number,00}\u002D{2,number,00}";
	/** ISO時間形式 */
	private static final String  ISO_TIME   =
		"{3,number,00}:{4,number,00}:{5,number,00}";
	/** ISO日付パラメータ形式 */
	private static final String  ISO_DATE_FORMAT      =
		"'{'d ''" + ISO_DATE + "'''}'";
	/** ISO時間パラメータ形式 */
	private static final String  ISO_TIME_FORMAT      =
		"'{'t ''" + ISO_TIME + "'''}'";
	/** ISO日付時間パラメータ形式 */
	private static final String  ISO_TIMESTAMP_FORMAT =
		"'{'ts ''" + ISO_DATE + " " + ISO_TIME + "'''}'";

	/**
	 * コンストラクタ。
	 *
	 * @param generator ジェネレータ
	 */
	public SqlParser( SqlGenerator generator ) {
		this.generator = generator;
		// The two-digit-year rule is read once here, so convertDateTime uses the generator's
		// setting as of construction; getObject and getVariable also delegate to this generator.
		this.y1900 = generator.isY1900();
	}

	/** 処理文字列を設定する。 */
	private void setParseString( String string ) {
		// The appended TERM lets getChar read one past the last real character and get '\0', which
		// every scanning loop treats as end of input; toString strips it again.
		this.string = ( string + TERM ).toCharArray();

		offset = 0;
	}

	/**
	 * 名前修飾された項目フィールドの属性情報を返す。
	 *
	 * @param info     クエリ情報
	 * @param string   パースする文字列
	 * @return オブジェクト
	 */
	public Object parse( Object info, String string ) throws SqlGeneratorException {

		setParseString( string );

		Object         rv  = null;
		StringBuffer   buf = new StringBuffer();

		// nextChar skips leading whitespace but leaves the offset on the first token character,
		// which the sub-parsers then consume themselves.
		switch ( nextChar() ) {
		case FIELD_ESCAPE1:
			// For "[Order Item].qty" the brackets are dropped and the dotted tail appended, so
			// getObject receives "Order Item.qty".
			parseQuotedChars( buf, FIELD_ESCAPE2 );
			parseDottedChars( buf );
			rv = getObject( info, buf.toString() );
			break;
		default:
			// A name that does not start with an identifier character leaves rv null, which falls
			// through to the exception below.
			if ( parseSymbolChars( buf ) ) {
				parseDottedChars( buf );
				rv = getObject( info, buf.toString() );
			}
			break;
		}

		// Trailing whitespace is allowed, but any other leftover text, or a null from getObject,
		// makes the name illegal; for "a b" the leftover "b" raises the exception.
		if ( rv != null && nextChar() == '\0' ) {
			return rv;
		}
		throw new SqlGeneratorException( "illegal Column Name" );
	}

	/**
	 * SQLの文字列を構文を理解しながら置換する。<br/>
	 * <b>[</b>で囲まれた文字列を項目オブジェクトまたは変数値に置換する。
	 *
	 * @param info   クエリ情報
	 * @param string SQL文字列
	 * @param condition 　条件式変換
	 * @param variable  変数式変換
	 *
	 * @return SQL文字列
	 */
	public String convert( Object info, String string,
							 boolean condition, boolean variable ) throws SqlGeneratorException {

		setParseString( string );

		// condition0 keeps the caller's flag for the whole call, while condition, like, is and not
		// describe only the current token and are recomputed from the *2 values at the end of each
		// pass.
		boolean      condition0       = condition;
		// like starts equal to condition, so a quoted literal as the first token gets '*' and '?'
		// wildcard translation in condition mode.
		boolean      like       = condition;
		boolean      is		= false;
		// Holds the buffer offset of a NOT keyword that was the previous token, or -1; a following
		// "=" uses it to replace "NOT =" with "<>".
		int          not		= -1;
		// Stays true from BETWEEN until its matching AND, so that AND is not taken as a condition
		// separator.
		boolean      between	= false;
		int          paren		= 0;
		StringBuffer buf   		= new StringBuffer();

		// Replacements shift the offset by their length change, so each pass resumes after any
		// text inserted for the previous token.
		for ( char c; (c = nextChar()) != '\0'; ) {
			Object obj;
			int end;

			buf.setLength( 0 );
			// Most branches replace the range from start to pos() once the token has been
			// consumed.
			int start = pos();
			// 次のトークンへ引き継ぐ状態
			boolean condition2 = false;
			// Because these default to false or -1, a flag set by one token lasts for exactly one
			// following token unless that token sets it again.
			boolean like2      = false;
			boolean is2        = false;
			int     not2       = -1;

			String str;

			switch ( c ) {
			case DATE_SEPARATOR: // "#" 日付フィールドクォート
				parseQuotedChars( buf, c );
				// In variable mode the date is consumed but left unchanged; otherwise
				// "#2002/8/24#" with condition true becomes "$(EXPRESSION) = {d '2002-08-24'}".
				if ( variable ) {
					break;
				}
				str = convertDateTime( buf.toString() );
				if ( condition ) {
					replace( start, pos(), EXPRESSION + " = " + str );
				} else {
					replace( start, pos(), str );
				}
				break;
			case '\'':
			case '"':
				parseQuotedChars( buf, c );
				if ( variable ) {
					break;
				}
				// A quote inside a "..." literal is doubled, since the literal is written in '...'.
				str = buf.toString().replace( "'", "''" );
				// Wildcards are translated only when the literal has no SQL wildcard already:
				// 'ab*' becomes 'ab%' and 'a?' becomes 'a_', but 'a%*' is kept as written.
				if ( ( condition || like ) &&
					 str.indexOf( '%' ) < 0 && str.indexOf( '_' ) < 0 ) {
					str = str.replace( '*', '%' ).replace( '?', '_' );
				}
				// The operator follows from the final text: 'ab*' yields "$(EXPRESSION) LIKE
				// 'ab%'" and 'ab' yields "$(EXPRESSION) = 'ab'"; outside condition mode the
				// literal is only rewritten into single quotes.
				if ( condition ) {
					String spc = "";
					if ( str.indexOf( '%' ) < 0 && str.indexOf( '_' ) < 0 ) {
						replace( start, pos(), EXPRESSION + spc + " = '" + str + "'" );
					} else {
						replace( start, pos(), EXPRESSION + spc + " LIKE '" + str + "'" );
					}
				} else {
					replace( start, pos(), "'" + str + "'" );
				}
				break;
			case FIELD_ESCAPE1: // "[" フィールド名クォート
				parseQuotedChars( buf, FIELD_ESCAPE2 );
				str = buf.toString();
				// A variable has the separator at index 1, such as "a|name". Variable mode
				// replaces the whole bracket with getVariable("a|name"). Condition mode keeps the
				// brackets and prefixes "$(EXPRESSION) = " unless the first character is the
				// direct marker '%'.
				if ( isVariable( str ) ) {
					if ( variable ) {
						replace( start, pos(), getVariable( str ) );
					} else if ( condition && str.charAt( 0 ) != VAR_DIRECT ) {
						replace( start, pos(), EXPRESSION + " = " + "[" + str + "]" );
					}
				} else {
					parseDottedChars( buf );
					if ( variable ) {
						break;
					}
					str = buf.toString();
					Object value;
					try {
						// A failed lookup is swallowed and the raw name, without brackets, is
						// written back.
						value = getObject( info, str );
					} catch ( Exception e ) {
						value = str;
					}
					replace( start, pos(), value );
				}
				break;
			case ISO_ESCAPE1:
				// After '{' the text up to the next whitespace, or the end, is passed through
				// unchanged.
				next();
				// Only the first word after '{' is skipped; text after the whitespace is split
				// into tokens normally on later passes.
				while ( !CTypes.isWhitespace( getChar() ) && getChar() != TERM ) {
					next();
				}
				break;
			case '(':
				is2 	 = true;
				// "(+)" is matched without consuming and then skipped whole, so an outer-join
				// marker neither counts as a parenthesis nor carries condition into the next
				// token.
				if ( regionMatches( "(+)" ) ) {
					// 外部結合 (+)
					pos( pos() + 3 );
				}else {
					++paren;
					next();
					if ( variable ) {
						break;
					}
					// The first token inside a parenthesis inherits the current condition, so
					// "(10)" in condition mode becomes "($(EXPRESSION) = 10)".
					condition2 = condition;
				}
				break;
			case ')':
				--paren;
				next();
				break;
			case ',':
				// After a comma, as after '(', is is set, so a following NULL is not turned into
				// "IS NULL" outside condition mode.
				is2 = true;
				next();
				break;
			default:
				if ( parseSymbolChars( buf ) ) { // アルファベット文字
					parseDottedChars( buf );
					if ( variable ) {
						break;
					}
					end = pos();
					str = buf.toString();
					// The next non-blank character tells a function call, which stays as written,
					// from a plain name or keyword; the offset now sits past any whitespace after
					// the word.
					c   = nextChar();
					if ( c == '(' ) {
						// IN(, AND(, OR( and a word followed by "(+)" are not function calls, so c
						// is cleared to let them reach the keyword or name handling below.
						if ( regionMatches ( "(+)" ) ) {
							// 外部結合 (+)
							c = '\0';
						}
						// IN,AND,ORの処理
						else if ( str.equalsIgnoreCase( "IN" ) ||
							 str.equalsIgnoreCase( "AND" ) ||
							 str.equalsIgnoreCase( "OR" )        ) {
							c = '\0';
						}
					}

					// Non-keywords become getObject results, with the raw text kept if the lookup
					// throws; any word followed by '(' is left untouched, keyword or not.
					if ( !isSqlKeyword( str ) || c == '(' ) {
						// キーワード以外はオブジェクトに変換、関数名はそのまま
						if ( c != '(' ) {
							try {
								obj = getObject( info, str );
							} catch ( Exception e ) {
								obj = str;
							}
							replace( start, end, obj );
						}
						break;
					}

					// Every keyword sets is, except AND and OR, which clear it below.
					is2 = true;
					int pos = pos();

					// Keywords get a space on each side. For "x)AND(y" a space goes before AND
					// because ')' is neither a space nor '(', and one goes after it because '(' is
					// not a space, ')' or the end, giving "x) AND (y". start, end and the saved
					// pos move by one for the leading space so later replacements still hit the
					// keyword.
					if ( start > 0 ) {
						pos( start - 1 );
						if ( " (".indexOf( getChar() ) < 0 ) {
							replace( start, end, ' ' + str );
							++start;
							++end;
							++pos;
						}
					}
					pos( end );
					if ( " )\0".indexOf( getChar() ) < 0 ) {
						replace( start, end, str + ' ' );
					}
					// The saved pos is not moved for a trailing space; it then points at that
					// space, which the next nextChar skips.
					pos( pos );

					// In "a BETWEEN 1 AND 2 AND b" the first AND only clears between, and the
					// second starts a new condition for b.
					if ( between ) { // 直前まで"BETWEEN"が確認されていた
						if ( str.equalsIgnoreCase( "AND" ) ) {
							between = false;
						}
					} else if ( str.equalsIgnoreCase( "BETWEEN" ) ) {
						between = true;
					} else if ( str.equalsIgnoreCase( "AND" ) ||
								str.equalsIgnoreCase( "OR" ) ) {
						// After AND or OR the next token is handled as the start of a new
						// condition, using the caller's flag.
						condition2 = condition0;
						is2        = false;
					} else if ( str.equalsIgnoreCase( "LIKE" ) ) {
						// A literal after LIKE gets wildcard translation, but only when convert
						// was called in condition mode.
						like2      = condition0;
					} else if ( str.equalsIgnoreCase( "IS" ) ) {
						is2        = true;
					} else if ( str.equalsIgnoreCase( "NOT" ) ) {
						not2       = start;
					}

					// In condition mode NULL becomes "$(EXPRESSION) IS NULL" when is is false.
					// Outside condition mode the same case becomes "IS NULL". NULL after a token
					// that set is, such as IS, a comma or '(', is left alone there.
					if ( str.equalsIgnoreCase( "NULL" ) ) {
						if ( condition ) {
							replace( start, end,
									 EXPRESSION + ( is ? " " : " IS " ) + str );
						} else if ( !is ) {
							replace( start, end, "IS " + str );
						}
					} else if ( str.equalsIgnoreCase( "NOT" ) ) {
						// not2 first held start. Subtracting pos() now and adding it after the
						// replacements below shifts not2 by whatever was inserted. For "NOT = 1"
						// in condition mode, "$(EXPRESSION) " (14 characters) goes before NOT, so
						// not2 ends at start+14, still on NOT. The following "=" then turns "NOT
						// =" into "<>".
						not2 -= pos();
						buf.setLength( 0 );
						// NOT NULL is replaced as one unit, giving "$(EXPRESSION) IS NOT NULL" in
						// condition mode or "IS NOT NULL" otherwise, with "IS " left out when is
						// is set.
						if ( parseSymbolChars( buf ) ) {
							if ( buf.toString().equalsIgnoreCase( "NULL" ) ) {
								if ( condition ) {
									replace( start, pos(),
											 EXPRESSION +
											 ( is ? " " : " IS " ) + str + " " +
											 buf );
								} else {
									replace( start, pos(),
											 ( is ? "" : "IS " ) + str + " " +
											 buf );
								}
							} else {
								// Any other word after NOT is pushed back for the next pass; only
								// NOT itself gets the placeholder.
								pos( end );
								if ( condition ) {
									replace( start, end,
											 EXPRESSION + ' ' + str );
								}
							}
						} else if ( condition ) {
							replace( start, end, EXPRESSION + ' ' + str );
						}
						not2 += pos();
					} else if ( condition ) {
						// Any other keyword in condition mode is prefixed, e.g. "LIKE" becomes
						// "$(EXPRESSION) LIKE".
						replace( start, end, EXPRESSION + ' ' + str );
					}
				} else { // 空白・記号文字 など
					// Numbers may carry a sign and a fraction; in condition mode "-1.5" becomes
					// "$(EXPRESSION) = -1.5".
					if ( parseNumberChars( buf ) ) {
						if ( variable || !condition ) {
							break;
						}
						replace( start, pos(), EXPRESSION + " = " + buf );
					} else if ( parsePunctChars( buf ) ) {
						if ( variable ) {
							break;
						}
						String str1 = buf.toString();
						// Starting the replacement at the NOT offset swallows "NOT " too, so "NOT
						// =" is written as "<>".
						if ( not >= 0 && str1.equals( "=" ) ) {
							// NOT =を <>に変換
							str1      = "<>";
							start     = not;
							is2       = true;
						}
						if ( condition ) {
							replace( start, pos(), EXPRESSION + ' ' + str1 );
						} else {
							replace( start, pos(), str1 );
						}
					} else {
						// Anything no branch consumed is stepped over, so every pass advances and
						// the loop ends at the sentinel.
						next();
					}
				}
				break;
			}

			condition = condition2;
			like      = like2;
			is        = is2;
			not       = not2;
		}

		String rv = toString();
		// In condition mode, a result that does not start with the placeholder after leading
		// spaces and '(' characters gets "$(EXPRESSION) = " in front. A lone name resolving to X
		// yields "$(EXPRESSION) = X", while "($(EXPRESSION) = 10)" is kept.
		if ( condition0 ) {
			int i;
			for ( i = 0; i < rv.length(); ++i ) {
				if ( " (".indexOf( rv.charAt( i ) ) < 0 ) {
					break;
				}
			}
			if ( !rv.substring( i ).startsWith( EXPRESSION ) ) {
				return EXPRESSION + " = " + rv;
			}
		}
		return rv;
	}

	/**
	 * asが変数を指すかを判定する。
	 *
	 * @param as 変数表現
	 * @return 変数の場合はtrue
	 */
	private boolean isVariable( String as ) {
		// True only when the separator is the second character: "a|name" is a variable, "|name"
		// and "ab|name" are not.
		return as.indexOf( VAR_SEPARATOR ) == 1;
	}

	/**
	 * 変数の値を返す。
	 *
	 * @param name 変数名
	 * @return 変数値
	 */
	private Object getVariable( String name )
		throws SqlGeneratorException {

		// The whole bracket content, prefix character included, goes to the generator; failures
		// here propagate out of convert.
		return generator.getVariable( name );
	}

	private Object getObject( Object info, String name )
		throws SqlGeneratorException {

		// convert catches failures from this lookup and writes back the raw name, but parse lets
		// them propagate.
		return generator.getObject( info, name );
	}

	//-------------------------------------------------------------------------
	// 日付及び時間処理用サブルーチン。
	//-------------------------------------------------------------------------

	/**
	 * 日付又は時間をODBCエスケープ規則に準拠した以下のいずれかの形式に変換する。
	 * <pre>
	 * 2002/8/24 15:45:30 => { ts '2002-08-24 15:45:30' }
	 * 2002/8/24          => { d  '2002-08-24'          }
	 *           15:45:30 => { t  '15:45:30'            }
	 * </pre>
	 *
	 * @param string 文字列
	 * @return ODBC形式文字列
	 * @throws SqlGeneratorException 実行例外発生時
	 */
	public String convertDateTime( String string ) throws SqlGeneratorException {

		String    rv  = null;
		int       num = 0;
		int       val;
		char      sep;
		Object[]  o   = new Object[ 6 ];
		boolean   d   = false;
		boolean   t   = false;
		int       s;

		// num is always the index just past the digits just read, and sep is the character there,
		// '\0' past the end.
		s   = skipSpace( 0, string );
		num = parseInt( s, string );
		val = NumberString.toInt( string.substring( s, num ) );
		sep = parseChar( num, string );

		// A '-' or '/' after the first number means a date. "2002/8/24 15:45:30" reads 2002, 8 and
		// 24, then 15 followed by ':' after the spaces, giving "{ts '2002-08-24 15:45:30'}".
		if ( sep == '-' || sep == '/' ) {
			// A year of one or two digits is widened: with y1900 false, 85 becomes 1985 and 02
			// becomes 2002; with y1900 true every short year gets 1900.
			if ( ( num - s ) <= 2 ) {
				val += y1900 || val >= 80 ? 1900 : 2000;
			}

			// The modulo keeps each field within its pattern width, e.g. a year 12345 is written
			// as 2345.
			o[ 0 ] = new Integer( val % 10000 );

			// ++num steps over the separator character before the next number is read.
			s   = ++num;
			num = parseInt( s, string );
			o[ 1 ] = new Integer( NumberString.toInt( string.substring( s, num ) ) % 100 );

			s   = ++num;
			num = parseInt( s, string );
			o[ 2 ] = new Integer( NumberString.toInt( string.substring( s, num ) ) % 100 );

			d   = true;
			s   = skipSpace( num, string );
			num = parseInt( s, string );
			// The number after the date is read as a possible hour; it only counts if a ':'
			// follows it.
			val = NumberString.toInt( string.substring( s, num ) );
			sep = parseChar( num, string );
		}
		// A ':' makes the text a time, alone as in "15:45:30" giving "{t '15:45:30'}", or after a
		// date.
		if ( sep == ':' ) {
			o[ 3 ] = new Integer( val % 100 );

			s   = ++num;
			num = parseInt( s, string );
			o[ 4 ] = new Integer( NumberString.toInt( string.substring( s, num ) ) % 100 );

			s   = ++num;
			num = parseInt( s, string );
			o[ 5 ] = new Integer( NumberString.toInt( string.substring( s, num ) ) % 100 );

			t   = true;
		}

		// Date-only output formats indices 0 to 2 only, so the unset hour fields are never read;
		// text such as "2002", with no '-', '/' or ':' after the first number, is rejected.
		if ( d && t ) {
			rv = MessageFormat.format( ISO_TIMESTAMP_FORMAT, o );
		} else if ( t ) {
			rv = MessageFormat.format( ISO_TIME_FORMAT, o );
		} else if ( d ) {
			rv = MessageFormat.format( ISO_DATE_FORMAT, o );
		} else {
			throw new SqlGeneratorException( "illegal date/time format" );
		}

		return rv;
	}

	//-------------------------------------------------------------------------
	// 文字解析用サブルーチン。
	//-------------------------------------------------------------------------

	private char parseChar( int num, String string ) {

		// Past the end the exception is swallowed and '\0' returned, so skipSpace and parseInt
		// stop at the end without their own bounds check.
		char rv = '\0';
		try {
			rv = string.charAt( num );
		} catch ( StringIndexOutOfBoundsException e ) {
		}

		return rv;
	}

	private int skipSpace( int num, String string ) {

		while ( CTypes.isWhitespace( parseChar( num, string ) ) ) {
			++num;
		}
		return num;
	}

	/**
	 * Returns the index just past a run of digits starting at num; it equals num when there are
	 * none, so the substring read is then empty.
	 */
	private int parseInt( int num, String string ) {

		while ( CTypes.isDigit( parseChar( num, string ) ) ) {
			++num;
		}
		return num;
	}

	/**
	 * Appends each ".part" at the offset, where a part is an identifier or text in "...", `...` or
	 * [...] with its quotes dropped, so ".[a b]" appends ".a b". Returns true only if at least one
	 * part completed; a dot with nothing usable after it is still appended.
	 */
	private boolean parseDottedChars( StringBuffer buf ) {

		boolean rv = false;

		for ( char c; (c = getChar()) == '.'; rv = true ) {
			buf.append( c );
			next();
			c = getChar();
			if ( c == '"' || c == '`' ) {
				parseQuotedChars( buf, c );
			} else if ( c == '[' ) {
				parseQuotedChars( buf, ']' );
			} else if ( !parseSymbolChars( buf ) ) {
				break;
			}
		}
		return rv;
	}

	/**
	 * Reads an optional sign, digits and an optional fraction, appending the text as is: "-1.5",
	 * "7." and ".5" all match. A sign not followed by a digit or '.' is pushed back with prev, so
	 * "-" can be read as an operator instead.
	 */
	private boolean parseNumberChars( StringBuffer buf ) {

		int  start = pos();
		char c     = getChar();

		switch ( c ) {
		case '+':
		case '-':
			next();
			c = getChar();
			if ( CTypes.isDigit( c ) || c == '.' ) {
				break;
			} else {
				prev();
				return false;
			}
		}

		if ( CTypes.isDigit( c ) || c == '.' ) {
			while ( CTypes.isDigit( getChar() ) ) {
				next();
			}
		} else {
			return false;
		}

		if ( getChar() == '.' ) {
			next();
			while ( CTypes.isDigit( getChar() ) ) {
				next();
			}
		}

		if ( buf != null ) {
			buf.append( this.substring( start, pos() ) );
		}
		return true;
	}

	private void parseQuotedChars( StringBuffer buf, char delim ) {

		// The offset must be on the opening character. Reading runs through the first delim and
		// leaves the offset just past it, appending only the text between, so "[a b]" appends "a
		// b".
		next();

		int  start = pos();
		char c;

		while ( ( c = getChar() ) != '\0' ) {
			next();
			if ( c == delim ) {
				break;
			}
		}

		if ( buf != null && start < pos() ) {
			buf.append( this.substring( start, pos() - 1 ) );
		}
	}

	private boolean parseSymbolChars( StringBuffer buf ) {

		// Returns false without moving when the current character cannot start an identifier as
		// CTypes defines it.
		if ( !CTypes.isIdentifierStart( getChar() ) ) {
			return false;
		}

		int  start = pos();
		char c;

		for ( next(); ( c = getChar() ) != '\0'; ) {
			if ( ! CTypes.isIdentifierPart( c ) ) {
				break;
			}
			next();
		}

		if ( buf != null ) {
			buf.append( this.substring( start, pos() ) );
		}
		return true;
	}

	private boolean parsePunctChars( StringBuffer buf ) {

		// The first character may be anything but an identifier start or digit. The run then ends
		// at an identifier start, digit, whitespace or opening character from this set, so ">='a'"
		// yields ">=" and "=(" yields "=".
		String checkCharacter = "\"'`[{(#$";

		int  start = pos();
		char c;

		while ( ( c = getChar() ) != '\0' ) {
			if ( start == pos() ) {
				if ( CTypes.isIdentifierStart( c ) ||
					 CTypes.isDigit( c ) ) {
					return false;
				}
			} else {
				if ( CTypes.isIdentifierStart( c ) ||
					 CTypes.isDigit(            c ) ||
					 CTypes.isWhitespace(       c ) ||
					 checkCharacter.indexOf( c ) >= 0 ) {
					break;
				}
			}
			next();
		}

		if ( buf != null ) {
			buf.append( this.substring( start, pos() ) );
		}
		return true;
	}

	private boolean regionMatches( String str ) {

		// Lookahead only: the offset is restored whether or not str matches at the current
		// position.
		int  start = pos();
		char c;

		for ( int i = 0; i < str.length(); ++i ) {
			c = getChar();
			if ( c != str.charAt( i ) ) {
				pos( start );
				return false;
			}
			next();
		}

		pos( start );
		return true;
	}

	//-------------------------------------------------------------------------
	// 文字列操作ルーチン。
	//-------------------------------------------------------------------------

	private char nextChar() {

		char rv;

		// The offset is left on the returned character, so the caller still has to consume it.
		while ( CTypes.isWhitespace( rv = getChar() ) ) {
			next();
		}

		return rv;
	}

	private char getChar() {
		// Reading beyond the sentinel would throw, so every scanner stops at '\0'.
		return string[ offset ];
	}

	private void next() {
		offset += 1;
	}

	private void prev() {
		offset -= 1;
	}

	private int pos() {
		return offset;
	}

	private int pos( int offset ) {
		this.offset = offset;
		return offset;
	}

	private int length() {
		return string.length;
	}

	private String substring( int start ) {

		// Runs to the end of the array, sentinel included, which replace relies on to keep the
		// terminator.
		return substring( start, string.length );
	}

	private String substring( int start, int end ) {

		return new String( string, start, end - start );
	}

	private void replace( int start, int end, Object o ) {
		String str = o.toString();

		// The buffer is rebuilt as prefix, replacement and the rest from end, so the sentinel
		// survives.
		string = new StringBuffer().append( substring( 0, start ) )
				.append( str ).append( substring( end ) ).toString()
				.toCharArray();
		// The offset shifts by the length change: with offset 3, replacing 0..3 by "$(EXPRESSION)
		// NOT" moves it to 17. That holds only when the offset was at or past end; convert resets
		// it with pos() after replacing ahead of it.
		offset -= ( end - start ) - str.length();
	}

	public String toString() {
		// Leaves out the trailing sentinel, so the result is the current rewritten text.
		return new String( string, 0, string.length - 1 );
	}

	
	// ---- キーワード処理 ----------------------------------------------------
	// ------------------------------------------------------------------------
	/**
	 * キーワードかを判定する。<br/>
	 * 判定対象は英字のみで記号文字は扱わない。<br/>
	 * 比較前に大文字に変換するため、大文字／小文字の区別はない。
	 *
	 * @param string キーワード
	 * @return キーワードの場合、true
	 */
	public static boolean isSqlKeyword( String string ) {
		// The lookup ignores case, so "between" and "BETWEEN" both match, and only names put in
		// the static block count.
		return keywords.containsKey( string.toUpperCase() );
	}

	/** キーワードセット */
	private static final Hashtable keywords = new Hashtable();

	/**
	 * The table is used as a set: each key maps to this one marker and only containsKey is
	 * checked.
	 */
	private static final Object PRESENT = new Object();

	/**
	 * SQL92標準のキーワード一覧。
	 */
	static {
		// Filled once at class load; convert gives words listed here spacing and placeholder
		// handling instead of resolving them as names, unless a '(' follows them.
		keywords.put( "ABSOLUTE", PRESENT );
		keywords.put( "ACTION", PRESENT );
		keywords.put( "ADA", PRESENT );
		keywords.put( "ADD", PRESENT );
		keywords.put( "ALL", PRESENT );
		keywords.put( "ALLOCATE", PRESENT );
		keywords.put( "ALTER", PRESENT );
		keywords.put( "AND", PRESENT );
		keywords.put( "ANY", PRESENT );
		keywords.put( "ARE", PRESENT );
		keywords.put( "AS", PRESENT );
		keywords.put( "ASC", PRESENT );
		keywords.put( "ASSERTION", PRESENT );
		keywords.put( "AT", PRESENT );
		keywords.put( "AUTHORIZATION", PRESENT );
		keywords.put( "AVG", PRESENT );
		keywords.put( "BEGIN", PRESENT );
		keywords.put( "BETWEEN", PRESENT );
		keywords.put( "BIT", PRESENT );
		keywords.put( "BIT_LENGTH", PRESENT );
		keywords.put( "BOTH", PRESENT );
		keywords.put( "BY", PRESENT );
		keywords.put( "CASCADE", PRESENT );
		keywords.put( "CASCADED", PRESENT );
		keywords.put( "CASE", PRESENT );
		keywords.put( "CAST", PRESENT );
		keywords.put( "CATALOG", PRESENT );
		keywords.put( "CHAR", PRESENT );
		keywords.put( "CHAR_LENGTH", PRESENT );
		keywords.put( "CHARACTER", PRESENT );
		keywords.put( "CHARACTER_LENGTH", PRESENT );
		keywords.put( "CHECK", PRESENT );
		keywords.put( "CLOSE", PRESENT );
		keywords.put( "COALESCE", PRESENT );
		keywords.put( "COLLATE", PRESENT );
		keywords.put( "COLLATION", PRESENT );
		keywords.put( "COLUMN", PRESENT );
		keywords.put( "COMMIT", PRESENT );
		keywords.put( "CONNECT", PRESENT );
		keywords.put( "CONNECTION", PRESENT );
		keywords.put( "CONSTRAINT", PRESENT );
		keywords.put( "CONSTRAINTS", PRESENT );
		keywords.put( "CONTINUE", PRESENT );
		keywords.put( "CONVERT", PRESENT );
		keywords.put( "CORRESPONDING", PRESENT );
		keywords.put( "COUNT", PRESENT );
		keywords.put( "CREATE", PRESENT );
		keywords.put( "CROSS", PRESENT );
		keywords.put( "CURRENT", PRESENT );
		keywords.put( "CURRENT_DATE", PRESENT );
		keywords.put( "CURRENT_TIME", PRESENT );
		keywords.put( "CURRENT_TIMESTAMP", PRESENT );
		keywords.put( "CURRENT_USER", PRESENT );
		keywords.put( "CURSOR", PRESENT );
		keywords.put( "DATE", PRESENT );
		keywords.put( "DAY", PRESENT );
		keywords.put( "DEALLOCATE", PRESENT );
		keywords.put( "DEC", PRESENT );
		keywords.put( "DECIMAL", PRESENT );
		keywords.put( "DECLARE", PRESENT );
		keywords.put( "DEFAULT", PRESENT );
		keywords.put( "DEFERRABLE", PRESENT );
		keywords.put( "DEFERRED", PRESENT );
		keywords.put( "DELETE", PRESENT );
		keywords.put( "DESC", PRESENT );
		keywords.put( "DESCRIBE", PRESENT );
		keywords.put( "DESCRIPTOR", PRESENT );
		keywords.put( "DIAGNOSTICS", PRESENT );
		keywords.put( "DISCONNECT", PRESENT );
		keywords.put( "DISTINCT", PRESENT );
		keywords.put( "DOMAIN", PRESENT );
		keywords.put( "DOUBLE", PRESENT );
		keywords.put( "DROP", PRESENT );
		keywords.put( "ELSE", PRESENT );
		keywords.put( "END", PRESENT );
		keywords.put( "END-EXEC", PRESENT );
		keywords.put( "ESCAPE", PRESENT );
		keywords.put( "EXCEPT", PRESENT );
		keywords.put( "EXCEPTION", PRESENT );
		keywords.put( "EXEC", PRESENT );
		keywords.put( "EXECUTE", PRESENT );
		keywords.put( "EXISTS", PRESENT );
		keywords.put( "EXTERNAL", PRESENT );
		keywords.put( "EXTRACT", PRESENT );
		keywords.put( "FALSE", PRESENT );
		keywords.put( "FETCH", PRESENT );
		keywords.put( "FIRST", PRESENT );
		keywords.put( "FLOAT", PRESENT );
		keywords.put( "FOR", PRESENT );
		keywords.put( "FOREIGN", PRESENT );
		keywords.put( "FORTRAN", PRESENT );
		keywords.put( "FOUND", PRESENT );
		keywords.put( "FROM", PRESENT );
		keywords.put( "FULL", PRESENT );
		keywords.put( "GET", PRESENT );
		keywords.put( "GLOBAL", PRESENT );
		keywords.put( "GO", PRESENT );
		keywords.put( "GOTO", PRESENT );
		keywords.put( "GRANT", PRESENT );
		keywords.put( "GROUP", PRESENT );
		keywords.put( "HAVING", PRESENT );
		keywords.put( "HOUR", PRESENT );
		keywords.put( "IDENTITY", PRESENT );
		keywords.put( "IMMEDIATE", PRESENT );
		keywords.put( "IN", PRESENT );
		keywords.put( "INCLUDE", PRESENT );
		keywords.put( "INDEX", PRESENT );
		keywords.put( "INDICATOR", PRESENT );
		keywords.put( "INITIALLY", PRESENT );
		keywords.put( "INNER", PRESENT );
		keywords.put( "INPUT", PRESENT );
		keywords.put( "INSENSITIVE", PRESENT );
		keywords.put( "INSERT", PRESENT );
		keywords.put( "INT", PRESENT );
		keywords.put( "INTEGER", PRESENT );
		keywords.put( "INTERSECT", PRESENT );
		keywords.put( "INTERVAL", PRESENT );
		keywords.put( "INTO", PRESENT );
		keywords.put( "IS", PRESENT );
		keywords.put( "ISOLATION", PRESENT );
		keywords.put( "JOIN", PRESENT );
		keywords.put( "KEY", PRESENT );
		keywords.put( "LANGUAGE", PRESENT );
		keywords.put( "LAST", PRESENT );
		keywords.put( "LEADING", PRESENT );
		keywords.put( "LEFT", PRESENT );
		keywords.put( "LEVEL", PRESENT );
		keywords.put( "LIKE", PRESENT );
		keywords.put( "LOCAL", PRESENT );
		keywords.put( "LOWER", PRESENT );
		keywords.put( "MATCH", PRESENT );
		keywords.put( "MAX", PRESENT );
		keywords.put( "MIN", PRESENT );
		keywords.put( "MINUTE", PRESENT );
		keywords.put( "MODULE", PRESENT );
		keywords.put( "MONTH", PRESENT );
		keywords.put( "NAMES", PRESENT );
		keywords.put( "NATIONAL", PRESENT );
		keywords.put( "NATURAL", PRESENT );
		keywords.put( "NCHAR", PRESENT );
		keywords.put( "NEXT", PRESENT );
		keywords.put( "NO", PRESENT );
		keywords.put( "NONE", PRESENT );
		keywords.put( "NOT", PRESENT );
		keywords.put( "NULL", PRESENT );
		keywords.put( "NULLIF", PRESENT );
		keywords.put( "NUMERIC", PRESENT );
		keywords.put( "OCTET_LENGTH", PRESENT );
		keywords.put( "OF", PRESENT );
		keywords.put( "ON", PRESENT );
		keywords.put( "ONLY", PRESENT );
		keywords.put( "OPEN", PRESENT );
		keywords.put( "OPTION", PRESENT );
		keywords.put( "OR", PRESENT );
		keywords.put( "ORDER", PRESENT );
		keywords.put( "OUTER", PRESENT );
		keywords.put( "OUTPUT", PRESENT );
		keywords.put( "OVERLAPS", PRESENT );
		keywords.put( "PAD", PRESENT );
		keywords.put( "PARTIAL", PRESENT );
		keywords.put( "PASCAL", PRESENT );
		keywords.put( "PLI", PRESENT );
		keywords.put( "POSITION", PRESENT );
		keywords.put( "PRECISION", PRESENT );
		keywords.put( "PREPARE", PRESENT );
		keywords.put( "PRESERVE", PRESENT );
		keywords.put( "PRIMARY", PRESENT );
		keywords.put( "PRIOR", PRESENT );
		keywords.put( "PRIVILEGES", PRESENT );
		keywords.put( "PROCEDURE", PRESENT );
		keywords.put( "PUBLIC", PRESENT );
		keywords.put( "READ", PRESENT );
		keywords.put( "REAL", PRESENT );
		keywords.put( "REFERENCES", PRESENT );
		keywords.put( "RELATIVE", PRESENT );
		keywords.put( "RESTRICT", PRESENT );
		keywords.put( "REVOKE", PRESENT );
		keywords.put( "RIGHT", PRESENT );
		keywords.put( "ROLLBACK", PRESENT );
		keywords.put( "ROWS", PRESENT );
		keywords.put( "SCHEMA", PRESENT );
		keywords.put( "SCROLL", PRESENT );
		keywords.put( "SECOND", PRESENT );
		keywords.put( "SECTION", PRESENT );
		keywords.put( "SELECT", PRESENT );
		keywords.put( "SESSION", PRESENT );
		keywords.put( "SESSION_USER", PRESENT );
		keywords.put( "SET", PRESENT );
		keywords.put( "SIZE", PRESENT );
		keywords.put( "SMALLINT", PRESENT );
		keywords.put( "SOME", PRESENT );
		keywords.put( "SPACE", PRESENT );
		keywords.put( "SQL", PRESENT );
		keywords.put( "SQLCA", PRESENT );
		keywords.put( "SQLCODE", PRESENT );
		keywords.put( "SQLERROR", PRESENT );
		keywords.put( "SQLSTATE", PRESENT );
		keywords.put( "SQLWARNING", PRESENT );
		keywords.put( "SUBSTRING", PRESENT );
		keywords.put( "SUM", PRESENT );
		keywords.put( "SYSTEM_USER", PRESENT );
		keywords.put( "TABLE", PRESENT );
		keywords.put( "TEMPORARY", PRESENT );
		keywords.put( "THEN", PRESENT );
		keywords.put( "TIME", PRESENT );
		keywords.put( "TIMESTAMP", PRESENT );
		keywords.put( "TIMEZONE_HOUR", PRESENT );
		keywords.put( "TIMEZONE_MINUTE", PRESENT );
		keywords.put( "TO", PRESENT );
		keywords.put( "TRAILING", PRESENT );
		keywords.put( "TRANSACTION", PRESENT );
		keywords.put( "TRANSLATE", PRESENT );
		keywords.put( "TRANSLATION", PRESENT );
		keywords.put( "TRIM", PRESENT );
		keywords.put( "TRUE", PRESENT );
		keywords.put( "UNION", PRESENT );
		keywords.put( "UNIQUE", PRESENT );
		keywords.put( "UNKNOWN", PRESENT );
		keywords.put( "UPDATE", PRESENT );
		keywords.put( "UPPER", PRESENT );
		keywords.put( "USAGE", PRESENT );
		keywords.put( "USER", PRESENT );
		keywords.put( "USING", PRESENT );
		keywords.put( "VALUE", PRESENT );
		keywords.put( "VALUES", PRESENT );
		keywords.put( "VARCHAR", PRESENT );
		keywords.put( "VARYING", PRESENT );
		keywords.put( "VIEW", PRESENT );
		keywords.put( "WHEN", PRESENT );
		keywords.put( "WHENEVER", PRESENT );
		keywords.put( "WHERE", PRESENT );
		keywords.put( "WITH", PRESENT );
		keywords.put( "WORK", PRESENT );
		keywords.put( "WRITE", PRESENT );
		keywords.put( "YEAR", PRESENT );
		keywords.put( "ZONE", PRESENT );
	}
}
