/*
 * Declares no fields or methods, so an instance holds no data beyond its type.
 */
package com.callevel.eduhadoop.entity;

public class RefreChildBean {
}
