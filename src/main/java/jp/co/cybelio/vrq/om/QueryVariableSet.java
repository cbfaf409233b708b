/*
 * Keeps query variables in a TreeSet ordered by QueryVariable.compareTo, that is by column,
 * condition and variable index, so iteration and lookups run in that order. Lookups by prompt or
 * by the three indexes are linear scans that return the first match. isValueFilled reports whether
 * every member has a value, optionally counting defaults. Hash and equality are derived from the
 * members' toString text joined in order, while toString is itself built from that hash.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * QueryVariableのセットを格納するクラス
 */
public class QueryVariableSet implements Serializable, Cloneable {
	private static final long serialVersionUID = -6750472660754793778L;

	/**
	 * Elements must be QueryVariable. A variable with the same three indexes as a member is
	 * treated as a duplicate and not added, even if its prompt or value differs.
	 */
	private TreeSet variables = new TreeSet();
	
	/**
	 * クエリ変数の指定値があるかどうか
	 * <p>
	 * QueryVariableの value が未入力の場合
	 * 未入力値があるとみなす
	 * @return true:全て入力されている <br>
	 *         false:未入力値が存在する
	 * @see QueryVariable#getValue()
	 */
	public boolean isValueFilled() {
		return isValueFilled(false);
	}
	/**
	 * クエリ変数の指定値があるかどうか
	 * <p>
	 * QueryVariableのdefaultValueをパラメータとして使うか
	 * どうかのフラグを渡す
	 * @param useDefault デフォルト値を入力値として採用するか
	 *                   どうかの指定
	 * @return true:全て入力されている <br>
	 *         false:未入力値が存在する
	 * @see QueryVariable#getValue()
	 */
	public boolean isValueFilled(boolean useDefault) {
		// An empty set reports true, since no member is unfilled.
		Iterator it = iterator();
		while (it.hasNext()) {
			QueryVariable qv = (QueryVariable)it.next();
			if (!qv.isFilled(useDefault)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 指定のプロンプトを持つQueryVariableを返す
	 * @param prompt プロンプト文字列
	 * @return プロンプト文字列が一致するQueryVariable
	 *         無かった場合null
	 */
	public QueryVariable getQueryVariable(String prompt) {
		Iterator it = iterator();
		while (it.hasNext()) {
			QueryVariable qv = (QueryVariable)it.next();
			// Prompts are never null because setPrompt maps null to "", so a null argument simply
			// finds nothing and returns null.
			if (qv.getPrompt().equals(prompt)) {
				return qv;
			}
		}
		return null;
	}
	/**
	 * 指定のCOLUMN_INDEX,CONDITON_INDEX,INDEXを持つQueryVariableを返す
	 * @param colIndex 列インデックス[0-n]
	 * @param condIndex 列の検索条件インデックス
	 * @param index クエリ変数インデックス[0-n]
	 * @return 指定の3値に対応するQueryVariable
	 *         無かった場合null
	 */
	public QueryVariable getQueryVariable(int colIndex, int condIndex, int index) {
		Iterator it = iterator();
		while (it.hasNext()) {
			QueryVariable qv = (QueryVariable)it.next();
			if (qv.getColumnIndex() == colIndex
					&& qv.getConditionIndex() == condIndex
					&& qv.getIndex() == index) {
				return qv;
			}
		}
		return null;
	}
	/**
	 * QueryVariableセットへ指定のQueryVariableを加える
	 * @param variable 格納するQueryVariable
	 * @return true:成功 false:失敗
	 */
	public boolean add(QueryVariable variable) {
		// The instanceof test also rejects null, returning false instead of passing null to the
		// TreeSet.
		if (! (variable instanceof QueryVariable)) {
			return false;
		}
		// TreeSet.add returns false when compareTo finds an equal member, leaving the existing one
		// in place.
		return variables.add(variable);
	}
	public void clear() {
		variables.clear();
	}
	public boolean isEmpty() {
		return variables.isEmpty();
	}
	/**
	 * The iterator walks the live set, so removing through it changes this set.
	 */
	public Iterator iterator() {
		return variables.iterator();
	}
	public int size() {
		return variables.size();
	}

	public int hashCode() {
		// Members are joined in index order, so two sets holding equal variables give the same
		// text and hash.
		StringBuffer sb = new StringBuffer();
		Iterator it = iterator();
		while (it.hasNext()) {
			QueryVariable qv = (QueryVariable)it.next();
			sb.append(qv.toString());
		}
		return sb.toString().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof QueryVariableSet)) {
			return false;
		}
		QueryVariableSet qvs = (QueryVariableSet) obj;
		// toString is the class name plus the hex hash, so two sets compare equal when the hashes
		// of their joined member strings match.
		String str = qvs.toString();
		if (str == null) {
			if (toString() != null) {
				return false;
			}
		} else {
			if (!toString().equals(str)) {
				return false;
			}
		}
		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		QueryVariableSet qvs = (QueryVariableSet)super.clone();
		// A new TreeSet and cloned members keep the copy from sharing the set or any variable with
		// the original.
		qvs.variables = new TreeSet();
		Iterator it = iterator();
		while (it.hasNext()) {
			QueryVariable qv = (QueryVariable)it.next();
			qvs.variables.add(qv.clone());
		}
		return qvs;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append("@");
		// The hex part follows the content hash, so this string changes whenever a member is added
		// or altered.
		sb.append(Integer.toHexString(hashCode()));
		return sb.toString();
	}
}
