/*
 * Builds a URLClassLoader whose search path holds the given files, so that classes such as a JDBC
 * driver can be loaded from those jars under a chosen parent loader.
 */
package jp.co.cybelio.vrq.connect;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * JDBCドライバー指定の場合、指定の jarファイルから読み込むために
 * 独自の ClassLoader を作成する
 *
 */
public class JdbcDriverClassLoader extends URLClassLoader {
	/**
	 * コンストラクタ
	 */
	public JdbcDriverClassLoader() {
		super(new URL[]{});
	}
	
	public JdbcDriverClassLoader(File[] files, ClassLoader assignTo) {
		super(new URL[]{}, assignTo);
		
		if (files == null) {
			return;
		}
		
		// A file whose URL cannot be formed is skipped silently, and the others are still added; a
		// null array leaves the search path empty.
		for (int i = 0; i < files.length; i++) {
			try {
				addFile(files[i]);
			} catch (MalformedURLException mue) {
			}
		}
	}
	
	protected void addFile(File file) throws MalformedURLException {
		addURL(file.toURL());
	}
}
