package jp.co.cybelio.vrq.io;

import java.io.IOException;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.VrqObject;

/**
 * Writes a VrqObject in vrq form. save takes no path, so the target comes from the object.
 */
public interface VrqFileWriter
{
	/**
	 * VrqObjectに保存されているデータをVrq形式で保存する <br>
	 * <br>
	 * 
	 * @param vrqObject
	 *            VrqObject
	 * @throws IOException
	 *             ファイルオープン時のエラー及び書き込み時のエラー
	 * @throws VrqObjectException
	 *             VrqObjectの内容を保存できない場合
	 */
	void save(VrqObject vrqObject) throws IOException, VrqObjectException;
}
