/*
 * Wraps the field descriptions being dragged as a Transferable that offers a single data flavor.
 * The constructor copies the given array into a list, and getTransferData hands that same list
 * back only when asked for FIELD_DATA_FLAVOR.
 */
package jp.co.cybelio.vrq.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * DnDにおいて使用する backing object です。<br><br>
 * 
 */
public class DbFieldInfoSelection implements Transferable {

	/** フィールド・データ */
	protected ArrayList fieldData;

	/** フィールドデータのデータフレーバー */
	public static final DataFlavor FIELD_DATA_FLAVOR = new DataFlavor(DbFieldInfo.class,
			"Database Field Info Data");

	/** サポートするデータフレーバーの配列 */
	static final DataFlavor[] flavors = {
		FIELD_DATA_FLAVOR };

	/**
	 *  指定したフィールド情報を保持するコンストラクタ。<br><br>
	 *  
	 * @param data フィールド情報配列
	 */
	public DbFieldInfoSelection(DbFieldInfo[] data) {
		// A null or empty array leaves the list empty rather than failing, so a drop still
		// receives a list.
		fieldData = new ArrayList();
		if (data == null || data.length == 0) {
			return;
		}

		for (int i = 0; i < data.length; i++) {
			fieldData.add(data[i]);
		}
		return;
	}

	/**
	 * サポートするデータフレーバー配列を返します。<br><br>
	 * 
	 * @return サポートするデータフレーバー配列
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * 指定されたデータフレーバーがサポートされるかどうかを返します。<br><br>
	 * 
	 * @param flavor 確認対象のデータフレーバー
	 * @return 指定されたデータフレーバーがサポートされる場合は true、
	 *         そうでない場合には false
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < flavors.length; i++) {
			// DataFlavor.equals compares MIME type and representation class, so an equivalent
			// flavor built elsewhere also matches.
			if (flavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定されたデータフレーバーに対応するフィールドデータを返します。<br><br>
	 * 
	 * @param flavor 切り出し対象のデータフレーバー
	 * @return 切り出したフィールドデータ
	 */
	public Object getTransferData(DataFlavor flavor)
		throws IOException, UnsupportedFlavorException {
		// The list itself is returned, not a copy; any other flavor ends in
		// UnsupportedFlavorException.
		if (flavor.equals(FIELD_DATA_FLAVOR)) {
			return fieldData;
		}
		throw new UnsupportedFlavorException(flavor);
	}

}
