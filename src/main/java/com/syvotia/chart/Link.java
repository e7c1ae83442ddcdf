package com.syvotia.chart;

import java.util.List;

/**
 * A connector between two points, or between the centres of two nodes, with optional inner points
 * and arrows.
 *
 * @see AbstractLink
 */
public interface Link extends Node
{
    void addArrow(Arrow arrow);
    void removeArrow(Arrow arrow);
    int getArrowCount();
    List getArrowList();
    void setStartNode(Node startNode);
    Node getStartNode();
    void setEndNode(Node endNode);
    Node getEndNode();
    void setStartArrow(Arrow startArrow);
    Arrow getStartArrow();
    void setEndArrow(Arrow endArrow);
    Arrow getEndArrow();
    void setStartLocation(int x1, int y1);
    int getStartX();
    int getStartY();
    void setEndLocation(int x2, int y2);
    int getEndX();
    int getEndY();
    void setLocation(int x1, int y1, int x2, int y2);
    void reset();
    void addPoint(int x, int y);
    void removePoint(int x, int y);
    int getPointX(int index);
    int getPointY(int index);
    int getPointCount();
    int getMinPointCount();
    int getMaxPointCount();
}
