package jp.co.cybelio.vrq.dnd;

import jp.co.cybelio.vrq.om.FieldInfo;

/**
 * データベースのフィールド情報を表すクラスです。<br><br>
 * 
 * セクション・テーブル設定に関する情報を追加しています。<br><br>
 */

public class DbFieldInfo extends FieldInfo {

	/** implement Serializable */
	private static final long serialVersionUID = -4832060274124531508L;

	/** セクション番号 */
	protected int sectionNumber = -1; // 初期値

	/** テーブル名 */
	protected String tableName = "";

	/** リンクされているかどうか */
	protected boolean linked = false;

	/**
	 * セクション番号を取得します。<br><br>
	 * 
	 * @return セクション番号
	 */
	public int getSectionNumber() {
		return sectionNumber;
	}

	/**
	 * セクション番号を設定します。<br><br>
	 * 
	 * @param number セクション番号
	 */
	public void setSectionNumber(int number) {
		sectionNumber = number;
	}

	/**
	 * フィールドが所属するテーブルの名前を取得します。<br><br>
	 * 
	 * @return テーブル名
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * フィールドが所属するテーブルの名前を設定します。<br><br>
	 * 
	 * @param name テーブル名
	 */
	public void setTableName(String name) {
		if (name == null) {
			// Null is stored as "", so names set through here print as "" in toString and take
			// part in equals as "".
			tableName = "";
		} else {
			tableName = name;
		}
	}

	/**
	 * 指定したフィールドがリンクされているかを取得します。<br><br>
	 * 
	 * @return 指定したフィールドがリンクされている場合はtrue
	 */
	public boolean isLinked() {
		return linked;
	}

	/**
	 * 指定したフィールドがリンクされているかを設定します。<br><br>
	 * 
	 * @param linked リンクの有無
	 */
	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	/**
	 * Returns the hash code for this DbFieldInfo.
	 * @return hashCode hash code used when this class is stored in hash table.
	 */
	public int hashCode() {
		// The hash is derived from toString, matching equals. Changing any field that toString
		// prints changes the hash, so don't mutate an instance while it is a key in a hash table.
		return toString().hashCode();
	}

	/**
	 * Compares this DbFieldInfo with specified object for equality.
	 * @param obj object to be compared.
	 * @return TRUE if obj is equal to this object.
	 */
	public boolean equals(Object obj) {
		// null ならばfalseを返して終了
		if (obj == null) {
			return false;
		}

		// DbFieldInfo型のインスタンスでなければfalseを返して終了
		if (!(obj instanceof DbFieldInfo)) {
			return false;
		}

		DbFieldInfo dfi = (DbFieldInfo) obj;
		String str = dfi.toString(); // 比較オブジェクトの文字列表現

		if (str == null) { // 相手の文字列表現がnullなら
			if (this.toString() != null) { // 自身の文字列表現がnullでなければ
				return false; // falseを返して終了
			}
		} else { // 相手の文字列表現がnullでなければ
			// Equality compares full string forms, which start with the runtime class name. A
			// subclass instance with identical fields is therefore never equal to a plain
			// DbFieldInfo.
			if (!this.toString().equals(str)) { // 自身の文字列表現と異なるなら
				return false; // falseを返して終了
			}
		}

		return true; // ここまで到達できればtrueを返す
	}

	/**
	 * Returns a clone of this DbFieldInfo.
	 * @return a cloned DbFieldInfo.
	 */
	public Object clone() throws CloneNotSupportedException {
		DbFieldInfo dfi = (DbFieldInfo) super.clone(); // superによるcloneの実行

		// 各変数の代入
		dfi.sectionNumber = sectionNumber;
		dfi.tableName = tableName;
		dfi.linked = linked;

		return dfi;
	}

	/**
	 * このオブジェクトの文字列表現を返します。<br><br>
	 * 
	 * @return テーブル名, セクション番号, 名前, 型, 長さ, リンクの有無を表す文字列
	 */
	public String toString() {
		// Leading with the class name makes equals and hashCode class-sensitive.
		StringBuffer sb = new StringBuffer(getClass().getName());

		// 自身を表す文字列を構築します。
		sb.append("[tableName=");
		if (tableName == null) {
			sb.append("null");
		} else {
			sb.append("\"");
			sb.append(tableName);
			sb.append("\"");
		}
		sb.append(",sectionNumber=");
		sb.append(sectionNumber);
		sb.append(",name=\"");
		// A null name is appended as the text null, so it still compares consistently.
		sb.append(name);
		sb.append("\",type=");
		if (type == 32768) { // 型が未対応の場合
			sb.append("unknown");
		} else {
			sb.append(type);
		}
		sb.append(",length=");
		sb.append(length);
		sb.append(",linked=");
		sb.append(linked);
		sb.append("]");

		return sb.toString();
	}

}
