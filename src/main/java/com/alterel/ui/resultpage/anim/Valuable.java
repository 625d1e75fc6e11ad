/*
 * Contract for an object whose float value can be set and read, and which also reports an integer
 * step.
 */
package com.alterel.ui.resultpage.anim;

public interface Valuable {
	void setValue(float value);
	float getValue();
	int getStep();
}
