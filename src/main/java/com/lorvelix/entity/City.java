package com.lorvelix.entity;

/** A place of the hometown picker; hasSub when it has places below it. */
public class City {
    public String name;
    public boolean hasSub;
}
