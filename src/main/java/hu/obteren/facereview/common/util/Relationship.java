/*
 * Relationship kinds with capitalized display labels and an uppercase text form.
 */
package hu.obteren.facereview.common.util;

public enum Relationship {

	FRIENDS("Friends"),
	FLIRTING("Flirting"),
	DATING("Dating"),
	SERIOUS("Serious");

	private final String displayValue;

	Relationship(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getDisplayValue() {
		return this.displayValue;
	}

	/**
	 * Gives the uppercase enum name, e.g. "DATING", the form Patterns.relationshipPattern accepts;
	 * null gives an empty string.
	 */
	public static String getValueStringRepresentation(Relationship relationship){
	    return relationship != null ? relationship.toString().toUpperCase() : "";
	}
}
