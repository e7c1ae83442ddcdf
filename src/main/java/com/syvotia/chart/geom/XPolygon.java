/*
 * Extends the AWT Polygon so its point arrays can be edited in place: inserting at an index,
 * removing by index or by coordinates, finding a point, and clearing. Each edit that changes the
 * points sets bounds to null, so Polygon recomputes its cached bounding box the next time it is
 * asked.
 */
package com.syvotia.chart.geom;

import java.awt.Polygon;

class XPolygon extends Polygon {
	
	public void renew() {
		// The arrays are kept, but the point count is set to zero.
		npoints = 0;
		bounds = null;
	}
	
	public int getPointCount() {
		return npoints;
	}
	
	public void addPoint(int x, int y, int index) {
		// An index equal to npoints appends the point. Any index outside 0..npoints returns
		// without changing anything.
		if (index < 0 || index > npoints) {
			// Silently ignore
			return;
		}

		if (npoints <= xpoints.length) {
			// Copies the points into new arrays of size npoints*2+1 and inserts the new point
			// before the old point at index. For example, inserting at index 1 into (a,b) gives
			// (a,new,b).
			int[] xa = new int[npoints * 2 + 1];
			int[] ya = new int[npoints * 2 + 1];
			int newi = 0;
			for (int i = 0; i < npoints; i++) {
				if (i == index) {
					xa[newi] = x;
					ya[newi] = y;
					newi++;
				}
				xa[newi] = xpoints[i];
				ya[newi] = ypoints[i];
				newi++;
			}
			// Appending after the last point
			if (index == npoints) {
				xa[newi] = x;
				ya[newi] = y;
			}
			xpoints = xa;
			ypoints = ya;
			npoints++;
		}
		bounds = null;
	}

	public void removePoint(int x, int y) {
		int index = indexOfPoint(x, y);
		if (index != -1) {
			removePoint(index);
		}
	}
	
	public void removePoint(int index) {
		if (index < 0 || index > npoints - 1) {
			// Silently ignore
			return;
		}
		
		int length = xpoints.length; // Length is the same for both arrays
		int[] xa = new int[length];
		int[] ya = new int[length];
		// Copies every slot except the one at index, shifting the later points down by one. The
		// arrays keep their length.
		for (int i = 0, newi = 0; i < length; i++) {
			if (i != index) {
				xa[newi] = xpoints[i];
				ya[newi] = ypoints[i];
				newi++;
			}
		}
		xpoints = xa;
		ypoints = ya;
		npoints--;
		bounds = null;
	}
	
	public int indexOfPoint(int x, int y) {
		// Returns only the first matching point, or -1 if no point matches.
		for (int i = 0; i < npoints; i++) {
			int ix = xpoints[i];
			int iy = ypoints[i];
			if (ix == x && iy == y) {
				return i;
			}
		}
		return -1;
	}
}
