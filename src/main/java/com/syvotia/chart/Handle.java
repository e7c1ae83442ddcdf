package com.syvotia.chart;

/**
 * A small grip laid out on a corner, edge or point of its owner node.
 *
 * @see AbstractHandle
 */
public interface Handle extends Node
{
    Node getOwnerNode();
}
