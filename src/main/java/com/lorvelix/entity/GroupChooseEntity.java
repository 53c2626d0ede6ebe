package com.lorvelix.entity;

import java.io.Serializable;

/** A row of the group chooser; state 1 chosen, -1 not chosen, 0 fixed. */
public class GroupChooseEntity implements Serializable {
    public int state;
    public String name;
}
