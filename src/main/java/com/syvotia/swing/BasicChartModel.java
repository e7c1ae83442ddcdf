package com.syvotia.swing;

import com.syvotia.swing.event.BasicChartModelListener;

/**
 * The data of a basic chart: values by category and series, with a name for each category and
 * series.
 *
 * @see AbstractBasicChartModel
 */
public interface BasicChartModel {

	int getCategoryCount();

	int getSeriesCount();

	String getCategoryName(int category);

	void setCategoryName(String name, int category);

	String getSeriesName(int series);

	void setSeriesName(String name, int series);

	Number getValue(int category, int series);

	void setValue(Number value, int category, int series);

	void addBasicChartModelListener(BasicChartModelListener l);

	void removeBasicChartModelListener(BasicChartModelListener l);
}
