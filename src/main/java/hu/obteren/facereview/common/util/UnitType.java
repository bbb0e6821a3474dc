/*
 * Names the two kinds of measurement, height and weight.
 */
package hu.obteren.facereview.common.util;

public enum UnitType {

	HEIGHT,
	WEIGHT
}
