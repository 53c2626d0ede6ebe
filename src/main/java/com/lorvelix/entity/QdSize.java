/*
 * An empty entity class that declares no fields, constructors or methods.
 */
package com.lorvelix.entity;

public class QdSize {
}
