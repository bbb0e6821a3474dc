/*
 * Weight units with lowercase display labels, and conversions between a unit and its text form.
 */
package hu.obteren.facereview.common.util;

public enum WeightUnit {

	KG("kg"),
	LB("lb");

	private String displayValue;

	WeightUnit(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getDisplayValue() {
		return this.displayValue;
	}

	public static String getValueStringRepresentation(WeightUnit weightUnit){
	    return weightUnit != null ? weightUnit.toString().toLowerCase() : "";
	}

	/**
	 * Matches regardless of case: "LB" lowercases to "lb" and gives LB; other text gives null.
	 * Unlike the height lookup, a null argument throws NullPointerException.
	 */
	public static WeightUnit getWeightUnitByString(String weightUnit){
		return weightUnit.equals(KG.getDisplayValue()) || weightUnit.toLowerCase().equals(KG.getDisplayValue()) ? KG
				: weightUnit.equals(LB.getDisplayValue()) || weightUnit.toLowerCase().equals(LB.getDisplayValue()) ? LB : null;
	}
}
