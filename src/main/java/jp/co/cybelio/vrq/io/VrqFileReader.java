package jp.co.cybelio.vrq.io;

import java.io.File;
import java.io.IOException;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.VrqObject;

/**
 * Reads a vrq file into a VrqObject. The two-argument form takes the encoding explicitly instead
 * of leaving it to the implementation.
 */
public interface VrqFileReader
{

	/**
	 * Vrqファイルを読み込んでVrqObjectを返します
	 * 
	 * @param vrq
	 *            Vrqファイル
	 * @return vrqファイルを読み込んで出来たVrqObject
	 * @throws IOException
	 *             ファイル入力I/O異常
	 * @throws VrqObjectException
	 *             VrqObject生成時の異常
	 */
	VrqObject load(File vrq) throws IOException, VrqObjectException;

	/**
	 * エンコーディングを指定してvrqファイルを読み込んでVrqObjectを返します
	 * 
	 * @param vrq
	 *            vrqファイル
	 * @param encoding
	 *            エンコーディング
	 * @return vrqファイルを読み込んで出来たVrqObject
	 * @throws IOException
	 *             ファイル入力I/O異常
	 * @throws VrqObjectException
	 *             VrqObject生成時の異常
	 */
	VrqObject load(File vrq, String encoding) throws IOException,
			VrqObjectException;
}
