/*
 * Height units with lowercase display labels, and conversions between a unit and its text form.
 */
package hu.obteren.facereview.common.util;

public enum HeightUnit {

	CM("cm"),
	IN("in");

	private String displayValue;

	HeightUnit(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getDisplayValue() {
		return this.displayValue;
	}

	public static String getValueStringRepresentation(HeightUnit heightUnit){
	    // Gives the lowercase enum name, "cm" or "in", and an empty string for null.
	    return heightUnit != null ? heightUnit.toString().toLowerCase() : "";
	}

	/**
	 * Matches regardless of case: "CM" lowercases to "cm" and maps to CM; any other text, or null,
	 * gives null.
	 */
	public static HeightUnit getHeightUnitByString(String heightUnit) {
		HeightUnit unit = null;

		if (heightUnit != null) {
			if (heightUnit.equals(CM.getDisplayValue()) || heightUnit.toLowerCase()
					.equals(CM.getDisplayValue())) {
				unit = CM;
			} else if (heightUnit.equals(IN.getDisplayValue()) || heightUnit
					.toLowerCase().equals(IN.getDisplayValue())) {
				unit = IN;
			}
		}

		return unit;
	}
}
