/*
 * Declares a class with no fields, constructors or methods at all.
 */
package com.callevel.eduhadoop.school.entity;

public class ClassScoreListBean {

}
