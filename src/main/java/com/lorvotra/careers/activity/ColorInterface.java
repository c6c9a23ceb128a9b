/*
 * A callback contract for objects that take one int color value.
 */
package com.lorvotra.careers.activity;

public interface ColorInterface {
	void setColor(int color);
}
