/*
 * Two input states: normal and filtering.
 */
package com.priverix.facereview.data;

public enum InputMode{
	NORMAL, FILTERING
}
