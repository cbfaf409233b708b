/*
 * Converter for aggregation conditions; its constructor only marks the type, and the factory fills
 * commands and titles.
 */
package jp.co.cybelio.vrq.util;

/**
 * 集計条件の入力補助クラスから新コマンド、見出しタイトル取得に使用されます
 */
public class TotalCommandConverter extends AbstractCommandConverter {
    /**
     * コンストラクタ
     * 初期のLocale, Command, Titleを生成して保持しておく
     */
    TotalCommandConverter() {
        super();
        this.type = CommandConverter.CONVERTER_TOTAL;
    }
}
