package com.syvotia.chart;

/**
 * An arrow head painted with a link.
 *
 * @see AbstractLink#addArrow(Arrow)
 */
public interface Arrow extends Node
{
}
