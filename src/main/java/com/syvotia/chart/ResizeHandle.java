/*
 * Makes the eight rectangular resize handles around a node, one per compass direction, each with
 * the matching resize cursor. Dragging a handle moves only the edges that handle controls while
 * the opposite edges stay fixed. The handle type, 0 to 7, both indexes the cursor array and
 * selects the branch in setCenterLocation.
 */
package com.syvotia.chart;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * ResizeHandle表示8个调整大小的Handle
 */
class ResizeHandle extends AbstractHandle {

    private ResizeHandle(Node ownerNode, int type) {
        super(ownerNode, type);
        setPaintShape(createPaintShape());
    }

    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }

    /**
     * Handle i gets cursor[i], so the type order NW, N, NE, W, E, SW, S, SE must match the switch
     * cases in setCenterLocation.
     */
    static List createHandles(Node ownerNode) {
        if (ownerNode == null)
            throw new NullPointerException("owner cannot be null");

        Cursor cursor[] = new Cursor[8];
        cursor[0] = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);//西北角
        cursor[1] = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);//北
        cursor[2] = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);//东北
        cursor[3] = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);//西边
        cursor[4] = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);//东边
        cursor[5] = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);//西南
        cursor[6] = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);//南
        cursor[7] = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);//东南角

        List handles = new ArrayList(8);
        for (int i = 0; i < 8; i++) {
            ResizeHandle h = new ResizeHandle(ownerNode, i);
            h.revalidate();
            h.setCursor(cursor[i]);
            handles.add(h);
        }
        return handles;
    }

    /**
     * x_center and y_center serve as the current left and top, and width and height come from
     * getOwnerNode(). The moved edges follow the new point. Using min and abs lets a drag past the
     * opposite edge flip the box instead of giving it a negative size. For type 7 with the node at
     * (10,10), size 20x20, dragging to (4,30) gives x = 4, y = 10, w = 6, h = 20. The result is
     * applied to the ownerNode argument.
     */
    void setCenterLocation(int x_center, int y_center,
                           int new_x_center, int new_y_center, Node ownerNode) {
        Node node = getOwnerNode();
        int w = node.getWidth();
        int h = node.getHeight();
        int right = x_center + w;
        int bottom = y_center + h;
        int x = x_center, y = y_center;
        switch (getType()) {
            case 0://西北角
                w = Math.abs(new_x_center - right);
                h = Math.abs(new_y_center - bottom);
                x = Math.min(new_x_center, right);
                y = Math.min(new_y_center, bottom);
                break;
            case 1://北
                y = Math.min(new_y_center, bottom);
                h = Math.abs(new_y_center - bottom);
                break;
            case 2://东北
                w = Math.abs(new_x_center - x_center);
                h = Math.abs(new_y_center - bottom);
                x = Math.min(new_x_center, x_center);
                y = Math.min(new_y_center, bottom);
                break;
            case 3://最西边
                w = Math.abs(new_x_center - right);
                x = Math.min(new_x_center, right);
                break;
            case 4://最东边
                w = Math.abs(new_x_center - x_center);
                x = Math.min(new_x_center, x_center);
                break;
            case 5://西南
                w = Math.abs(new_x_center - right);
                h = Math.abs(new_y_center - y_center);
                x = Math.min(new_x_center, right);
                y = Math.min(new_y_center, y_center);
                break;
            case 6://最南边
                h = Math.abs(new_y_center - y_center);
                y = Math.min(new_y_center, y_center);
                break;
            case 7://东南
                w = Math.abs(new_x_center - x_center);
                h = Math.abs(new_y_center - y_center);
                x = Math.min(new_x_center, x_center);
                y = Math.min(new_y_center, y_center);
                break;
            default:
                break;
        }
        ownerNode.setBounds(x, y, w, h);
    }
}
