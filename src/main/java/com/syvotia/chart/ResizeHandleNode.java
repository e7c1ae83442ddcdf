/*
 * Builds eight resize handles around a node and turns a drag on one of them into new bounds.
 * createHandles makes one handle per position 0 to 7, each with its direction cursor. layoutHandle
 * keeps the edges opposite the dragged handle fixed and stretches the others to the drag point.
 */
package com.syvotia.chart;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

class ResizeHandleNode extends AbstractHandle {

    /**
     * Private, so within this class handles come only from createHandles, which sets each one's
     * cursor.
     */
    private ResizeHandleNode(Node owner, int position) {
        super(owner, position);
        setPaintShape(createPaintShape());
    }

    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }

    static List createHandles(Node owner) {
        if (owner == null) {
            throw new NullPointerException("owner cannot be null");
        }
        // Cursor slot i goes to the handle made with position i, so this order must match the
        // order of positions.
        int count = 8;
        Cursor[] cursors = new Cursor[count];
        cursors[0] = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
        cursors[1] = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        cursors[2] = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
        cursors[3] = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
        cursors[4] = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        cursors[5] = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
        cursors[6] = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        cursors[7] = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
        List handles = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            ResizeHandleNode handle = new ResizeHandleNode(owner, i);
            handle.revalidate();
            handle.setCursor(cursors[i]);
            handles.add(handle);
        }
        return handles;
    }

    void layoutHandle(int x, int y, int dragX, int dragY, Node handleNode) {
        Node owner = getOwnerNode();
        int ow = owner.getWidth();
        int oh = owner.getHeight();
        // fx and fy are the right and bottom edges at the owner's current size, the fixed anchor
        // for left or top handles.
        int fx = x + ow;
        int fy = y + oh;
        // positions 0 to 7 run NW, N, NE, W, E, SW, S, SE
        switch (getType()) {
            case 0:
                // abs and min let a drag past the anchor flip the box instead of giving a negative
                // size: x 10 and width 40 give fx 50, and dragging to 70 gives width 20 at x 50.
                ow = Math.abs(dragX - fx);
                oh = Math.abs(dragY - fy);
                x = Math.min(dragX, fx);
                y = Math.min(dragY, fy);
                break;
            case 1: {
                // The top-middle handle moves only the top edge; x and width keep the owner's
                // values.
                y = Math.min(dragY, fy);
                oh = Math.abs(dragY - fy);
                break;
            }
            case 2: {
                ow = Math.abs(dragX - x);
                oh = Math.abs(dragY - fy);
                x = Math.min(dragX, x);
                y = Math.min(dragY, fy);
                break;
            }
            case 3: {
                ow = Math.abs(dragX - fx);
                x = Math.min(dragX, fx);
                break;
            }
            case 4: {
                // The east handle anchors on the left edge x, so x changes only when the drag
                // crosses it.
                ow = Math.abs(dragX - x);
                x = Math.min(dragX, x);
                break;
            }
            case 5: {
                ow = Math.abs(dragX - fx);
                oh = Math.abs(dragY - y);
                x = Math.min(dragX, fx);
                y = Math.min(dragY, y);
                break;
            }
            case 6: {
                oh = Math.abs(dragY - y);
                y = Math.min(dragY, y);
                break;
            }
            case 7: {
                ow = Math.abs(dragX - x);
                oh = Math.abs(dragY - y);
                x = Math.min(dragX, x);
                y = Math.min(dragY, y);
                break;
            }
            default:
                break;
        }
        // The bounds go to handleNode, not to this handle or the owner.
        handleNode.setBounds(x, y, ow, oh);
    }
}
