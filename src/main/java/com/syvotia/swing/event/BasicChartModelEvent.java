/*
 * Carries one change to a chart's data as an event: whether entries were inserted, updated or
 * deleted, whether names or values changed, and the first and last category and series indexes
 * touched. The constructor sets every field once, the getters only return them, and toString turns
 * the two codes into words.
 */
package com.syvotia.swing.event;

import java.util.EventObject;

/**
 * 描述一批数据条目的有关更新
 *
 */
public class BasicChartModelEvent extends EventObject
{

    /**
     * INSERT, UPDATE and DELETE are the values for type. VALUE and NAME below are a separate set
     * for dataType, so UPDATE and VALUE sharing 0 never clash.
     */
    public static final int INSERT = 1;

    public static final int UPDATE = 0;

    public static final int DELETE = -1;

    public static final int VALUE = 0;

    public static final int NAME = 1;

    /**
     * A -1 marker callers may pass as an index; the constructor stores it like any other number.
     */
    public static final int ALL_INDEX = -1;

    /** 描述第一条目的索引 */
    private int firstCategory;

    /** 描述最后一个条目的索引 */
    private int lastCategory;

    /** 描述图表或工作表中第一个数据列的索引 */
    private int firstSeries;

    /** 描述图表或工作表中最后一个数据列的索引 */
    private int lastSeries;

    /** 更改类型,此属性的值为<code>INSERT</code>、<code>UPDATE</code> 或
        <code>DELETE</code>。 */
    private int type;

    /** 发生改变的数据类型，<code>NAME</code> 或 <code>VALUE</code> */
    private int dataType;

    /**
     * Stores each argument as given with no range or code checks, so firstCategory may exceed
     * lastCategory and type may be any int.
     */
    public BasicChartModelEvent(Object source, int firstCategory,
                                int lastCategory, int firstSeries,
                                int lastSeries, int type, int dataType)
    {
        super(source);
        this.firstCategory = firstCategory;
        this.lastCategory = lastCategory;
        this.firstSeries = firstSeries;
        this.lastSeries = lastSeries;
        this.type = type;
        this.dataType = dataType;
    }

    public int getType()
    {
        return type;
    }

    public int getDataType()
    {
        return dataType;
    }

    public int getFirstCategory()
    {
        return firstCategory;
    }

    public int getLastCategory()
    {
        return lastCategory;
    }

    public int getFirstSeries()
    {
        return firstSeries;
    }

    public int getLastSeries()
    {
        return lastSeries;
    }

    public String toString()
    {
        // A type outside INSERT, UPDATE and DELETE leaves typeString null, which concatenation
        // prints as "null"; for example, type 5 yields type=null.
        String typeString = null;
        if (type == INSERT) {
            typeString = "INSERT";
        }
        else if (type == UPDATE) {
            typeString = "UPDATE";
        }
        else if (type == DELETE) {
            typeString = "DELETE";
        }

        // The same applies to dataType: a value other than NAME or VALUE prints as dataType=null.
        String dataTypeString = null;
        if (dataType == NAME) {
            dataTypeString = "NAME";
        }
        else if (dataType == VALUE) {
            dataTypeString = "VALUE";
        }

        return getClass().getName() + "type=" + typeString + ",dataType=" +
            dataTypeString + ",firstCategory=" + firstCategory +
            ",lastCategory=" + lastCategory + ",firstSeries=" + firstSeries +
            ",lastSeries=" + lastSeries;
    }
}
