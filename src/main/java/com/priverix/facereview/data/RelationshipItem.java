package com.priverix.facereview.data;

/**
 * One row of the relationship type picker: the type's display name and whether it is checked.
 */
public class RelationshipItem {

	private String name;

	private boolean selected;

	public RelationshipItem(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
