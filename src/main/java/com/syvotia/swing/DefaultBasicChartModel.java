package com.syvotia.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 默认二维图形数据模型
 *
 */
public class DefaultBasicChartModel extends AbstractBasicChartModel {

    /**
     * Values are stored by category: data holds one list per category, each with one value slot
     * per series. data and categoryNames stay the same length, and each inner list is as long as
     * seriesNames.
     */
    private List categoryNames = new ArrayList();
    private List seriesNames = new ArrayList();
    private List data = new ArrayList();

    /**
     * 添加一个序列
     *
     * @param seriesName 序列名称
     * @param values     序列值
     */
    public void addSeries(String seriesName, double[] values) {
        addSeries(seriesName, toArray(values));
    }

    /**
     * addSeries 方法
     *
     * @param seriesName 序列名称
     * @param values     序列值
     * @param index      位置
     */
    public void addSeries(String seriesName, double[] values, int index) {
        addSeries(seriesName, toArray(values), index);
    }

    /**
     * addSeries 方法
     *
     * @param seriesName 序列名称
     * @param values     序列值
     */
    public void addSeries(String seriesName, Number[] values) {
        addSeries(seriesName, values, getSeriesCount());
    }

    /**
     * addSeries 方法
     *
     * @param seriesName 序列名称
     * @param values     序列值
     * @param index      位置
     */
    public void addSeries(String seriesName, Number[] values, int index) {
        // index must lie between 0 and the current series count, or the list throws
        // IndexOutOfBoundsException.
        seriesNames.add(index, seriesName);
        // With no categories yet, one unnamed (null) category is created per value, or a single
        // one if values is null, so the new series has slots to fill.
        if (data.isEmpty()) {
            if (values == null) {
                data.add(new ArrayList());
                categoryNames.add(null);
            } else {
                int len = values.length;
                for (int i = 0; i < len; i++) {
                    data.add(new ArrayList());
                    categoryNames.add(null);
                }
            }
        }
        // Every category list gets the new value at the same index, which keeps series positions
        // aligned across categories. A null values array fills those slots with null.
        int len = getCategoryCount();
        for (int i = 0; i < len; i++) {
            List category = (List) data.get(i);
            category.add(index, values == null || i >= values.length ? null : values[i]);
        }
        fireSeriesInserted(index, index);
    }

    /**
     * remove series from model
     *
     * @param seriesIndex seriesIndex
     */

    public void removeSeries(int seriesIndex) {
        // A series is a column across all categories, so its slot is removed from every category
        // list before its name is dropped.
        int len = getCategoryCount();
        for (int i = 0; i < len; i++) {
            List category = (List) data.get(i);
            category.remove(seriesIndex);
        }
        seriesNames.remove(seriesIndex);
        fireSeriesDeleted(seriesIndex, seriesIndex);
    }

    /**
     * indexOfSeriesName 方法
     *
     * @param seriesName 名称
     * @return 位置
     */
    public int indexOfSeriesName(String seriesName) {
        return seriesNames.indexOf(seriesName);
    }

    /**
     * addCategory 方法
     *
     * @param categoryName 名称
     * @param values       序列值
     */
    public void addCategory(String categoryName, double[] values) {
        addCategory(categoryName, toArray(values));
    }

    /**
     * addCategory 方法
     *
     * @param categoryName 名称
     * @param values       序列值
     * @param index        位置
     */
    public void addCategory(String categoryName, double[] values, int index) {
        addCategory(categoryName, toArray(values), index);
    }

    /**
     * addCategory 方法
     *
     * @param categoryName 名称
     * @param values       序列值
     */
    public void addCategory(String categoryName, Number[] values) {
        addCategory(categoryName, values, getCategoryCount());
    }

    /**
     * addCategory 方法
     *
     * @param categoryName 名称
     * @param values       序列值
     * @param index        位置
     */
    public void addCategory(String categoryName, Number[] values, int index) {
        if (values == null) {
            values = new Number[0];
        }
        categoryNames.add(index, categoryName);
        // The row is copied into a resizable list and fitted to the series count. With 3 series, 5
        // values keep only the first 3, and 1 value gets two nulls appended.
        List valueList = new ArrayList(Arrays.asList(values));
        int len = getSeriesCount();
        if (values.length > len) {
            valueList.subList(len, values.length).clear();
        } else if (values.length < len) {
            valueList.addAll(Collections.nCopies(len - values.length, null));
        }
        data.add(index, valueList);
        fireCategoryInserted(index, index);
    }

    /**
     * removeCategory 方法
     *
     * @param categoryIndex 位置
     */
    public void removeCategory(int categoryIndex) {
        // A category is a whole row, so removing its list and its name is enough.
        data.remove(categoryIndex);
        categoryNames.remove(categoryIndex);
        fireCategoryDeleted(categoryIndex, categoryIndex);
    }

    /**
     * indexOfCategoryName 方法
     *
     * @param categoryName 类别名称
     * @return 位置
     */
    public int indexOfCategoryName(String categoryName) {
        return categoryNames.indexOf(categoryName);
    }

    /**
     * getCategoryCount 方法
     * 返回二维图形模型中类别数
     *
     * @return 数目
     */
    public int getCategoryCount() {
        return categoryNames.size();
    }

    /**
     * getSeriesCount 方法
     * 返回二维图形模型中序列数
     *
     * @return 数目
     */
    public int getSeriesCount() {
        return seriesNames.size();
    }

    /**
     * 得到特定类别的名称
     *
     * @param categoryIndex 类别的位置
     * @return 名称
     */
    public String getCategoryName(int categoryIndex) {
        return (String) categoryNames.get(categoryIndex);
    }

    /**
     * setCategoryName 方法
     *
     * @param categoryName  名称
     * @param categoryIndex 位置
     */
    public void setCategoryName(String categoryName, int categoryIndex) {
        String oldValue = getCategoryName(categoryIndex);
        // No event is fired when the name is unchanged, null included.
        if (eq(oldValue, categoryName)) {
            return;
        }
        categoryNames.set(categoryIndex, categoryName);
        fireCategoryNameUpdated(categoryIndex, categoryIndex);
    }

    /**
     * 得到特定序列的名称
     *
     * @param seriesIndex 序列位置
     * @return 名称
     */
    public String getSeriesName(int seriesIndex) {
        return (String) seriesNames.get(seriesIndex);
    }

    /**
     * setSeriesName 方法
     *
     * @param seriesName  名称
     * @param seriesIndex 位置
     */
    public void setSeriesName(String seriesName, int seriesIndex) {
        String oldValue = getSeriesName(seriesIndex);
        if (eq(oldValue, seriesName)) {
            return;
        }
        seriesNames.set(seriesIndex, seriesName);
        fireSeriesNameUpdated(seriesIndex, seriesIndex);
    }

    /**
     * 得到在图形中特定类别和序列的值
     *
     * @param categoryIndex 类别位置
     * @param seriesIndex   序列位置
     * @return 值
     */
    public Number getValue(int categoryIndex, int seriesIndex) {
        return (Number) ((List) data.get(categoryIndex)).get(seriesIndex);
    }

    /**
     * setValue 方法
     *
     * @param value         值
     * @param categoryIndex 类别位置
     * @param seriesIndex   序列位置
     */
    public void setValue(Number value, int categoryIndex, int seriesIndex) {
        Number oldValue = getValue(categoryIndex, seriesIndex);
        // Setting an equal value, or null over null, fires no update event.
        if (eq(oldValue, value)) {
            return;
        }
        ((List) data.get(categoryIndex)).set(seriesIndex, value);
        fireValueUpdated(categoryIndex, seriesIndex);
    }

    /**
     * Null-safe equality used to suppress redundant change events.
     */
    private static boolean eq(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Category Names:\n");
        sb.append(categoryNames);
        sb.append("\nSeries Names:\n");
        sb.append(seriesNames);
        sb.append("\nData:\n");
        sb.append(data);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * A null array stays null, so the double[] overloads keep the null handling of the Number[]
     * versions.
     */
    private static Number[] toArray(double[] array) {
        if (array == null) {
            return null;
        }
        Number[] result = new Number[array.length];
        for (int i = 0; i < array.length; i++) {
            // Each primitive is boxed into a Double so it can be stored in the Number lists.
            result[i] = new Double(array[i]);
        }
        return result;
    }

}
