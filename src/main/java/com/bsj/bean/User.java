/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.bsj.bean;

public class User {
}
