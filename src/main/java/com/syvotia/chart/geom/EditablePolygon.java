package com.syvotia.chart.geom;

import java.awt.Polygon;

/**
 * 可编辑的多边形。
 * 
 */
class EditablePolygon extends Polygon {

	/**
	 * 删除多边形所有的点。
	 */
	public void clearPoints() {
		// The arrays are kept for reuse; clearing bounds makes Polygon recompute them on the next
		// request.
		npoints = 0;
		bounds = null;
	}

	/**
	 * 返回点的计数。
	 * 
	 * @return 返回点的计数。
	 */
	public int getPointCount() {
		return npoints;
	}

	/**
	 * 设置第index个点为x, y。
	 * 
	 * @param x
	 *            X坐标。
	 * @param y
	 *            Y坐标。
	 * @param index
	 *            从0开始的点索引。
	 */
	public void setPoint(int x, int y, int index) {
		if (index < 0 || index > npoints)
			return;

		if (npoints <= xpoints.length) {
			int tempX[] = new int[npoints * 2];
			int tempY[] = new int[npoints * 2];

			for (int k = 0, i = 0; i < npoints; i++) {
				if (i == index) {
					tempX[k] = x;
					tempY[k++] = y;
				} else {
					tempX[k] = xpoints[i];
					tempY[k++] = ypoints[i];
				}
			}
			xpoints = tempX;
			ypoints = tempY;
		}

		bounds = null;
	}

	/**
	 * 删除(x, y)点。
	 * 
	 * @param x
	 *            X坐标。
	 * @param y
	 *            Y坐标。
	 */
	public void removePoint(int x, int y) {
		int index = indexOfPoint(x, y);
		if (index != -1)
			removePointAt(index);
	}

	/**
	 * 删除从0开始的第index个点。
	 * 
	 * @param index
	 *            从0开始的点索引。
	 */
	public void removePointAt(int index) {
		// Out-of-range indexes are ignored without error.
		if (index < 0 || index > npoints - 1)
			return;

		int n = xpoints.length;
		int tempX[] = new int[n];
		int tempY[] = new int[n];
		// Later points shift down by one; the array length stays the same. Example: points a, b, c
		// with index 1 leave a, c and npoints 2.
		for (int k = 0, i = 0; i < n; i++) {
			if (i == index) {
				continue;
			} else {
				tempX[k] = xpoints[i];
				tempY[k++] = ypoints[i];
			}
		}

		xpoints = tempX;
		ypoints = tempY;
		npoints--;
		bounds = null;
	}

	/**
	 * 查找(x, y)，如果找到返回它的索引值，否则返回-1。
	 * 
	 * @param x X坐标。
	 * @param y Y坐标。
	 * @return 如果找到返回它的索引值，否则返回-1。
	 */
	public int indexOfPoint(int x, int y) {
		int index = -1;

		// Returns the first match, so removePoint drops only the first of duplicate points.
		for (int i = 0; i < npoints; i++) {
			int mX = xpoints[i];
			int mY = ypoints[i];

			if (mX == x && mY == y) {
				index = i;
				break;
			}
		}

		return index;
	}
}
