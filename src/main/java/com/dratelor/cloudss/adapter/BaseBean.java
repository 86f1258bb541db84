/*
 * Empty public class with no fields or methods, so it holds no state.
 */
package com.dratelor.cloudss.adapter;

public class BaseBean {

}
