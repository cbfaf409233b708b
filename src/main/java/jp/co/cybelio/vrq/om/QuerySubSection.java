/*
 * Holds one query column entry: several string attributes, a numeric order, and a list of
 * condition rows whose length is kept equal to conditionCount, from 1 to 10. The constructor
 * builds that many empty QueryCondition rows. setConditionCount grows or trims the list from the
 * end to match a new count, and clear either blanks the existing rows or rebuilds them when the
 * list length differs from the count. Conditions are read and written by index, and out-of-range
 * indexes are ignored. hashCode folds every attribute and condition row into one string, and
 * toString and equals are built on that hash.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * パラメータファイル([COLxxxx]セクション)
 */
public class QuerySubSection implements Serializable, Cloneable, Section {

    // クラスの定数 //
    private static final long serialVersionUID = -8046630133107727091L;
    public static final String SECTION_TITILE_PREFIX = "COL"; //$NON-NLS-1$
    public static final String KEY_FIELD = "FIELD"; //$NON-NLS-1$
    public static final String KEY_DB = "DB"; //$NON-NLS-1$
    public static final String KEY_PRINT = "PRINT"; //$NON-NLS-1$
    public static final String KEY_SORT = "SORT"; //$NON-NLS-1$
    public static final String KEY_ORDER = "ORDER"; //$NON-NLS-1$
    public static final String KEY_TOTAL = "TOTAL"; //$NON-NLS-1$
    public static final String KEY_DISP = "DISP"; //$NON-NLS-1$
    /**
     * Used when a constructor count falls outside MIN_CONDITION_COUNT to MAX_CONDITION_COUNT.
     */
    public static final int DEFAULT_CONDITION_COUNT = 4;
    public static final int MIN_CONDITION_COUNT = 1;
    public static final int MAX_CONDITION_COUNT = 10;

    /**
     * Stands for no order; setOrder maps every value of zero or below to it.
     */
    public static final int ORDER_UNDEFINED = 0;

    // 属性 //
    /** 属性「COL(DB.FIELD)」 */
    protected String field;
    /** 属性「DB」 */
    protected String db;
    /** 属性「PRINT」 */
    protected String print;
    /** 属性「SORT」 */
    protected String sort;
    /** 属性「ORDER」 */
    protected int order;
    /** 属性「TOTAL」 */
    protected String total;
    /** 属性「DISP」 */
    protected String disp;
    /** 属性「DefaultCondition」 */
    protected ArrayList conditions;
    /** 属性「ConditionCount」 */
    protected int conditionCount;

    /**
     * コンストラクタ
     */
    public QuerySubSection() {
        this(DEFAULT_CONDITION_COUNT);
    }

    /**
     * コンストラクタ
     */
    public QuerySubSection(int condCount) {
        this.field = ""; //$NON-NLS-1$
        this.db = ""; //$NON-NLS-1$
        this.print = ""; //$NON-NLS-1$
        this.sort = ""; //$NON-NLS-1$
        this.order = ORDER_UNDEFINED;
        this.total = ""; //$NON-NLS-1$
        this.disp = ""; //$NON-NLS-1$

        // デフォルトの条件行を生成
        if ((condCount < MIN_CONDITION_COUNT) || (condCount > MAX_CONDITION_COUNT))
            conditionCount = DEFAULT_CONDITION_COUNT;
        else
            conditionCount = condCount;

        // The constructor does not clamp: new QuerySubSection(0) and new QuerySubSection(11) both
        // get 4 rows, while new QuerySubSection(7) gets 7.
        this.conditions = new ArrayList(conditionCount);
        for (int i = 0; i < conditionCount; i++) {
            QueryCondition qd = new QueryCondition();
            this.conditions.add(qd);
        }
    }

    /**
     * 属性「COL(DB.FIELD)」を取得します。
     * @return 属性「COL(DB.FIELD)」
     */
    public String getField() {
        return field;
    }

    /**
     * 属性「COL(DB.FIELD)」を設定します。
     * @param str 属性「COL(DB.FIELD)」
     */
    public void setField(/* nullable */String str) {
        if (str == null)
            this.field = ""; //$NON-NLS-1$
        else
            this.field = str;
    }

    /**
     * 属性「DB」を取得します。
     * @return 属性「DB」
     */
    public String getDb() {
        return db;
    }

    /**
     * 属性「DB」を設定します。
     * @param str 属性「DB」
     */
    public void setDb(/* nullable */String str) {
        if (str == null)
            this.db = ""; //$NON-NLS-1$
        else
            this.db = str;
    }

    /**
     * 属性「PRINT」を取得します。
     * @return 属性「PRINT」
     */
    public String getPrint() {
        return print;
    }

    /**
     * 属性「PRINT」を設定します。
     * @param str 属性「PRINT」
     */
    public void setPrint(/* nullable */String str) {
        if (str == null)
            this.print = ""; //$NON-NLS-1$
        else
            this.print = str;
    }


    /**
     * 属性「SORT」を取得します。
     * @return 属性「SORT」
     */
    public String getSort() {
        return sort;
    }

    /**
     * 属性「SORT」を設定します。
     * @param str 属性「SORT」
     */
    public void setSort(/* nullable */String str) {
        if (str == null)
            this.sort = ""; //$NON-NLS-1$
        else
            this.sort = str;
    }

    /**
     * 属性「ORDER」を取得します。
     * @return 属性「ORDER」
     */
    public int getOrder() {
        return order;
    }

    /**
     * 属性「ORDER」を設定します。
     * @param value 属性「ORDER」
     */
    public void setOrder(int value) {
        // Zero and negative values mean no order: setOrder(-3) stores 0, and setOrder(2) stores 2.
        if (value <= 0)
            this.order = ORDER_UNDEFINED;
        else
            this.order = value;
    }

    /**
     * 属性「TOTAL」を取得します。
     * @return 属性「TOTAL」
     */
    public String getTotal() {
        return total;
    }

    /**
     * 属性「TOTAL」を設定します。
     * @param str 属性「TOTAL」
     */
    public void setTotal(/* nullable */String str) {
        if (str == null)
            this.total = ""; //$NON-NLS-1$
        else
            this.total = str;
    }

    /**
     * 属性「DISP」を取得します。
     * @return 属性「DISP」
     */
    public String getDisp() {
        return disp;
    }

    /**
     * 属性「DISP」を設定します。
     * @param str 属性「DISP」
     */
    public void setDisp(/* nullable */String str) {
        if (str == null)
            this.disp = ""; //$NON-NLS-1$
        else
            this.disp = str;
    }

    /**
     * DefaultConditionのイテレータを取得します。
     * @return DefaultConditionのイテレータ
     */
    public Iterator iterator() {
        return conditions.iterator();
    }

    public void clear() {
        // When the list still has conditionCount rows, the same QueryCondition objects are kept
        // and each is given an empty condition; otherwise the list is replaced by conditionCount
        // new rows. Only condition rows are reset, and field, db and the other attributes keep
        // their values.
        if (this.conditions.size() == conditionCount) {
            Iterator it = iterator();
            while(it.hasNext())
            {
                QueryCondition qd = (QueryCondition)it.next();
                qd.setCondition(""); //$NON-NLS-1$
            }
        }
        else {
            this.conditions.clear();
            for (int i = 0; i < conditionCount; i++) {
                QueryCondition qd = new QueryCondition();
                this.conditions.add(qd);
            }
        }
    }

    public String getCondition(int index) {
        // An index outside 0 to size-1 returns an empty string instead of throwing.
        if (index >= 0 && this.conditions.size() > index) {
            QueryCondition qd = (QueryCondition)this.conditions.get(index);
            return qd.getCondition();
        }

        return ""; //$NON-NLS-1$
    }

    public void setCondition(int index, /* nullable */String cond) {
        // An out-of-range index is ignored, so a write past the current row count is dropped
        // rather than growing the list; setConditionCount must raise the count first.
        if (index >= 0 && this.conditions.size() > index) {
            QueryCondition qd = (QueryCondition)this.conditions.get(index);
            qd.setCondition(cond);
        }
    }

    public int getConditionCount() {
        return this.conditionCount;
    }

    public void setConditionCount(int count) {
        // Unlike the constructor, this clamps to the nearest bound: setConditionCount(0) gives 1,
        // and setConditionCount(12) gives 10.
        if (count < MIN_CONDITION_COUNT)
            conditionCount = MIN_CONDITION_COUNT;
        else if (count > MAX_CONDITION_COUNT)
            conditionCount = MAX_CONDITION_COUNT;
        else
            conditionCount = count;

        // diff is measured against the list's actual size. With 4 rows, setConditionCount(6) gives
        // a diff of 2 and appends two empty rows.
        int diff = conditionCount - this.conditions.size();
        if (diff == 0)
            return ;

        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                QueryCondition qd = new QueryCondition();
                this.conditions.add(qd);
            }
        }
        else {
            // 余分な条件行を末尾から削除
            int lastIndex = this.conditions.size() - 1;
            // Trimming removes from the end, so the first rows keep their conditions. With 4 rows
            // and a new count of 2, diff is -2, and indexes 3 then 2 are removed.
            for (int i = 0; i < -diff; i++) {
                this.conditions.remove(lastIndex--);
            }
        }
    }

    /* (non-Javadoc)
     * @see jp.co.cybelio.vrq.om.Section#getSectionType()
     */
    public int getSectionType() {
        return TYPE_QUERY_SUB;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        StringBuffer sb = new StringBuffer();

        // Each value is ended by a line break, so text moved from one field to the next changes
        // the hash.
        sb.append(field).append('\n');
        sb.append(db).append('\n');
        sb.append(print).append('\n');
        sb.append(sort).append('\n');
        sb.append(order).append('\n');
        sb.append(total).append('\n');
        sb.append(disp).append('\n');

        // Each row's text is appended after its position number, so the hash depends on the order
        // and number of rows as well as their text; conditionCount itself shows up only through
        // the number of rows.
        int index = 0;
        Iterator it = iterator();
        while(it.hasNext())
        {
            QueryCondition qd = (QueryCondition)it.next();
            sb.append(index++);
            sb.append(qd.toString());
        }

        return sb.toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof QuerySubSection))
            return false;

        QuerySubSection qss = (QuerySubSection) obj;
        // toString is the class name plus this object's hash in hex, so this comparison rests on
        // the hashCode values of the two objects.
        String str = qss.toString();

        if (str == null) {
            if (this.toString() != null)
                return false;
        } else {
            if (!this.toString().equals(str))
                return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone leaves the copy sharing this object's conditions list and its
        // QueryCondition rows; the new list below keeps edits to the copy's conditions from
        // reaching the original.
        QuerySubSection qss = (QuerySubSection) super.clone();

        // Clone Objects //
        qss.field = this.field;
        qss.db = this.db;
        qss.print = this.print;
        qss.sort = this.sort;
        qss.order = this.order;
        qss.total = this.total;
        qss.disp = this.disp;

        qss.conditions = new ArrayList();
        // With the new list empty, setConditionCount adds conditionCount fresh rows, and the loop
        // then copies each row's text by index through getCondition and setCondition.
        qss.setConditionCount(this.conditionCount);
        for (int i = 0; i < this.conditionCount; i++) {
            qss.setCondition(i, this.getCondition(i));
        }

        return qss;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The text is the class name, "@" and the content hash in hex, so it follows the stored
        // values rather than object identity.
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("@"); //$NON-NLS-1$
        sb.append(Integer.toHexString(hashCode()));

        return sb.toString();
    }
}
