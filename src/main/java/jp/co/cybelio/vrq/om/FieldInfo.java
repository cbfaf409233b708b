package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * [DBxxxx]セクションのフィールド情報(Fn, Fn_TYPE, Fn_LENGTH)です。
 */
public class FieldInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** フィールド名 */
	protected String name = "";

	/** 型 */
	protected int type;

	/** 長さ */
	protected int length;

	/**
	 * フィールド名を返す．
	 * 
	 * @return フィールド名
	 */
	public String getName() {
		return name;
	}

	/**
	 * フィールド名を設定する．
	 * 
	 * @param name フィールド名
	 */
	public void setName(String name) {
		if(name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}

	/**
	 * 型を返す．
	 * 
	 * @return 型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 型を設定する．
	 * 
	 * @param type 型
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 長さを返す．
	 * 
	 * @return 長さ
	 */
	public int getLength() {
		return length;
	}

	/**
	 * 長さを設定する．
	 * 
	 * @param length 長さ
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * ハッシュコードを返す．
	 * 
	 * @return ハッシュコード
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * 等価性の判断をする．
	 * 
	 * @param obj 比較するオブジェクト
	 * @return 等しい場合はtrue, 等しくない場合false
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof FieldInfo)) {
			return false;
		}
		return toString().equals(obj.toString());
	}

	/**
	 * オブジェクトのコピーを作成して返す．
	 *
	 * @return コピーされたオブジェクト
	 */
	public Object clone() throws CloneNotSupportedException {
		// The name is an immutable string, so the shallow copy made by super.clone is enough.
		return super.clone();
	}

	/**
	 * 文字列表現を返す．
	 * 
	 * @return 文字列表現
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("[name=\"");
		sb.append(name);
		sb.append("\",type=");
		sb.append(type);
		sb.append(",length=");
		sb.append(length);
		sb.append("]");
		return sb.toString();
	}
}
