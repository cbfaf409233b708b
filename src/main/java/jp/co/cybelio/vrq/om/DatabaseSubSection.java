package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * VRQファイルのDATABASEセクション内のサブセクションに対応するBeanです．<br>
 * 
 */
public class DatabaseSubSection implements Serializable, Cloneable, Section {
	
	/**
	 * for Serializable
	 */
	private static final long serialVersionUID = -8207183602799731206L;
	
	/**
	 * DatabaseSubSectionセクションのタイトルのプレフィックス
	 */
	public static final String SECTION_TITILE_PREFIX = "DB";
	
	/**
	 * セクション内で使用するキーの定義
	 */
	public static final String KEY_TOP = "TOP";
	public static final String KEY_LEFT = "LEFT";
	public static final String KEY_WIDTH = "WIDTH";
	public static final String KEY_HEIGHT = "HEIGHT";
	public static final String KEY_COUNT = "COUNT";
	
	
	/**
	 * DB名称
	 */
	protected String name;
	
	
	/**
	 * フィールド情報コレクション
	 */
	protected ArrayList fields;
	
	
	/**
	 * y座標
	 */
	protected int top;
	
	
	/**
	 * x座標
	 */
	protected int left;
	
	
	/**
	 * 横幅
	 */
	protected int width;
	
	
	/**
	 * 高さ
	 */
	protected int height;
	
	
	/**
	 * コンストラクタ
	 */
	public DatabaseSubSection() {
		super();
		
		name = "";
		top = 0;
		left = 0;
		width = 0;
		height = 0;
		fields = new ArrayList();
	}
	
	
	/**
	 * 名称を返す．
	 * 
	 * @return 名称
	 */
	public String getName() {
		return name;
	}
	
	
	/**
	 * 名称を設定する．
	 * 
	 * @param name 名称
	 */
	public void setName(String name) {
		if(name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}
	
	
	/**
	 * 上座標を返す．
	 * 
	 * @return 上座標
	 */
	public int getTop() {
		return top;
	}
	
	
	/**
	 * 上座標を設定する．
	 * 
	 * @param top 上座標
	 */
	public void setTop(int top) {
		// top and left are stored as given and may be negative; only width and height are clamped.
		this.top = top;
	}
	
	
	/**
	 * 左座標を返す．
	 * 
	 * @return 左座標
	 */
	public int getLeft() {
		return left;
	}
	
	
	/**
	 * 左座標を設定する．
	 * 
	 * @param left 左座標
	 */
	public void setLeft(int left) {
		this.left = left;
	}
	
	
	/**
	 * 横幅を返す．
	 * 
	 * @return 横幅
	 */
	public int getWidth() {
		return width;
	}
	
	
	/**
	 * 横幅を設定する．
	 * 
	 * @param width 横幅
	 */
	public void setWidth(int width) {
		// Negative widths become 0, e.g. setWidth(-5) stores 0.
		if(width < 0) {
			this.width = 0;
		} else {
			this.width = width;
		}
	}
	
	
	/**
	 * 高さを返す．
	 * 
	 * @return 高さ
	 */
	public int getHeight() {
		return height;
	}
	
	
	/**
	 * 高さを設定する．
	 * 
	 * @param height 高さ
	 */
	public void setHeight(int height) {
		// Negative heights become 0, the same as width.
		if(height < 0) {
			this.height = 0;
		} else {
			this.height = height;
		}
	}
	
	
	/**
	 * フィールド情報項目数を返す．
	 * 
	 * @return 項目数
	 */
	public int getCount() {
		return fields.size();
	}
	
	
	/**
	 * Iteratorを返す．
	 * 
	 * @return Iterator
	 */
	public Iterator iterator() {
		// The iterator is live, so remove() through it edits this subsection's fields directly.
		return fields.iterator();
	}
	
	
	/**
	 * FieldInfoオブジェクトをすべて削除する．
	 */
	public void clear() {
		fields.clear();
	}
	
	
	/**
	 * FieldInfoオブジェクトを追加する．
	 * 
	 * @param field FieldInfoオブジェクト
	 * @return 追加した場合true, nullの場合false
	 */
	public boolean add(FieldInfo field) {
		if(field == null) {
			return false;
		}
		
		return fields.add(field);
	}
	
	
	/**
	 * FieldInfoオブジェクトを削除する．
	 * 
	 * @param index 削除FieldInfoオブジェクトのインデックス
	 * @return 削除したFieldInfoオブジェクト
	 */
	public Object remove(int index) {
		// An invalid index throws IndexOutOfBoundsException. Unlike add, this method does not
		// validate.
		return fields.remove(index);
	}
	
	
	/**
	 * 指定したインデックスのFieldInfoオブジェクトを返す．
	 * 
	 * @param index インデックス
	 * @return FieldInfoオブジェクト
	 */
	public FieldInfo get(int index) {
		return (FieldInfo)fields.get(index);
	}
	
	
	/**
	 * セクションのタイプを返す．<br>
	 * テーブルのタイプ
	 * 
	 * @return セクションのタイプ
	 * @see jp.co.cybelio.vrq.om.Section#getSectionType()
	 */
	public int getSectionType() {
		return TYPE_DATABASE_SUB;
	}
	
	
	/**
	 * ハッシュコードを返す．
	 * 
	 * @return ハッシュコード
	 */
	public int hashCode() {
		// The name, the four geometry values, the field count and each field's hashCode() are
		// joined into one string, each ended by a line break so that different values never join
		// alike, and that string is hashed.
		StringBuffer sb = new StringBuffer();
		sb.append(name).append('\n');
		sb.append(top).append('\n');
		sb.append(left).append('\n');
		sb.append(width).append('\n');
		sb.append(height).append('\n');
		sb.append(getCount()).append('\n');
		
		Iterator it = iterator();
		while(it.hasNext()) {
			FieldInfo fi = (FieldInfo)it.next();
			sb.append(fi.hashCode()).append('\n');
		}
		
		return sb.toString().hashCode();
	}
	
	
	/**
	 * 等価性の判断をする．
	 * 
	 * @param obj 比較するオブジェクト
	 * @return 等しい場合はtrue, 等しくない場合false
	 */
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof DatabaseSubSection)) {
			return false;
		}
		
		DatabaseSubSection dss = (DatabaseSubSection)obj;
		// toString is the class name plus hashCode() in hex. Two subsections are therefore equal
		// exactly when their runtime class and hashCode() match.
		String str = dss.toString();
		
		if(str == null) {
			if(toString() != null) {
				return false;
			}
		} else {
			if(!toString().equals(str)) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * オブジェクトのコピーを作成して返す．
	 *
	 * @return コピーされたオブジェクト
	 */
	public Object clone() throws CloneNotSupportedException {
		
		// A new list is built and filled with each field's clone(), so the copy and the original
		// never share the list.
		DatabaseSubSection dss = (DatabaseSubSection)super.clone();
		
		dss.name = name;
		dss.top = top;
		dss.left = left;
		dss.width = width;
		dss.height = height;
		dss.fields = new ArrayList();
		
		Iterator it = iterator();
		while(it.hasNext()) {
			FieldInfo fi = (FieldInfo)it.next();
			FieldInfo copy = (FieldInfo)fi.clone();
			dss.add(copy);
		}
		
		return dss;
	}
	
	
	/**
	 * 文字列表現を返す．
	 * 
	 * @return 文字列表現
	 */
	public String toString() {
		// equals, and DatabaseSection.hashCode through this text, both depend on this format.
		// Changing it changes equality for both classes.
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("@");
		sb.append(Integer.toHexString(hashCode()));
		return sb.toString();
	}
}
