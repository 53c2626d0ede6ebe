package com.lorvelix.entity;

import java.io.Serializable;

/** A wish role as the role list answers carry it. */
public class Role implements Serializable {
}
