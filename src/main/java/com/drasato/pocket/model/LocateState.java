/*
 * Three distinct int constants for locating, success and failure, so states can be compared with
 * ==.
 */
package com.drasato.pocket.model;

/**
 * 定位用的状态
 */
public class LocateState {
	public final static int LOCATING = 111;      //定位中
	public final static int SUCCESS = 888;       //定位成功
	public final static int FAILED = 666;        //定位失败

}
