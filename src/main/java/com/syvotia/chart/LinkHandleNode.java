/*
 * Dark gray, non-resizable rectangular handle for a link; its layout step asks an owning
 * AbstractLink to rebuild its link shape and does nothing for other owners.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

class LinkHandleNode extends AbstractHandle {
	private static final Paint fillColor = Color.darkGray;

	LinkHandleNode(Node ownerNode) {
		// Without a position, the handle gets 10.
		this(ownerNode, 10);
	}

	LinkHandleNode(Node ownerNode, int position) {
		super(ownerNode, position);
		setFillPaint(fillColor);
		setPaintShape(createPaintShape());
		setResizable(false);
	}

	protected Shape createPaintShape() {
		return new Rectangle2D.Float();
	}

	public void doLayout() {
		if (getOwnerNode() instanceof AbstractLink) {
			((AbstractLink) getOwnerNode()).configureLinkShape();
		}
	}
}
