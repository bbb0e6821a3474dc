/*
 * Shows a single-choice list of heights or weights, depending on the dialog type, in metric or
 * imperial units, with two buttons to switch between the units. onCreate settles the unit from the
 * user's setting or, when none is set, from the default locale. onStart then builds the list
 * through createListAdapter, preselects the row matching the stored selection and wires the unit
 * buttons. createListAdapter generates the rows and also refills the number-to-label map that
 * getIntegerValueOfHeight and getIntegerValueOfWeight search to turn a chosen label back into its
 * number. setDialogtpye has to be called before onCreate, because onCreate and onStart both branch
 * on the dialog type.
 */
package com.priverix.facereview.fragments.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.WeightUnit;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HeightAndWeightListDialog extends ListDialogForHeightAndWeight {

	/**
	 * Inclusive bounds of each list, in the unit of the name: 81 centimetre rows, 33 inch rows,
	 * 101 kilogram rows and 221 pound rows.
	 */
	public static final int fromHeightCmValue = 140; // cm
	public static final int toHeightCmValue = 220; // cm
	public static final int fromHeightInchValue = 55; // inches
	public static final int toHeightInchValue = 87; // inches
	public static final int fromWeightKgValue = 40; // kg
	public static final int toWeightKgValue = 140; // kg
	public static final int fromWeightLbValue = 88; // pounds
	public static final int toWeightLbValue = 308; // pounds

	/**
	 * Together with the unit fields, these flags decide which range createListAdapter builds; they
	 * stay false when the user already has a unit set.
	 */
	private boolean defaultHeightUnitIsMetric;
	private boolean defaultWeightUnitIsMetric;
	private DialogType dialogType;
	private int heightValue;
	private int weightValue;
	private FaceReviewApplication app;
	private int fromValue;
	private int toValue;

	private HeightUnit heightUnit;
	private WeightUnit weightUnit;

	private String selectedHeight;
	private String selectedWeight;
	/**
	 * Each maps the raw numbers of the current list to their displayed labels in ascending
	 * insertion order, and is rebuilt whenever the unit changes.
	 */
	private Map<Integer, String> heightValues;
	private Map<Integer, String> weightValues;
	/**
	 * Adapter index of the row equal to the stored selection; it stays 0, the first row, when
	 * nothing matches.
	 */
	private int positionToSelect = 0;

	public static enum DialogType {
		WEIGHT, HEIGHT
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The title is assigned before the superclass onCreate runs; with no dialog type set, it
		// is left untouched.
		if (DialogType.HEIGHT.equals(dialogType)) {
			this.title = getActivity().getApplicationContext().getResources().getString(R.string.your_height);
		} else if (DialogType.WEIGHT.equals(dialogType)) {
			this.title = getActivity().getApplicationContext().getResources().getString(R.string.your_weight);
		}

		super.onCreate(savedInstanceState);

		app = (FaceReviewApplication) getActivity().getApplicationContext();
		// A unit the user already chose wins. The locale defaults below only run when the unit for
		// this dialog's type is null; for example, a US locale with no weight unit yields LB, and
		// any locale other than US or UK yields KG.
		heightUnit = app.getUserHeightUnit();
		weightUnit = app.getUserWeightUnit();
		// No unit set by the user yet: pick a default based on the locale
		if (DialogType.HEIGHT.equals(dialogType) && heightUnit == null) {
			// Locale is compared with equals, so any locale equal to Locale.US or Locale.UK
			// matches. Any other locale falls to the default
			// branch.
			if (Locale.US.equals(Locale.getDefault())) {
				// US locale & unspecified unit system: default to imperial
				if (heightUnit == null) {
					defaultHeightUnitIsMetric = false;
					heightUnit = HeightUnit.IN;
				} else {
					if (heightUnit.equals(HeightUnit.CM)) {
						defaultHeightUnitIsMetric = true;
					} else if (heightUnit.equals(HeightUnit.IN)) {
						defaultHeightUnitIsMetric = false;
					}
				}
			} else if (Locale.UK.equals(Locale.getDefault())) {
				// UK locale & unspecified unit system: default to metric
				if (heightUnit == null) {
					defaultHeightUnitIsMetric = true;
					heightUnit = HeightUnit.CM;
				} else {
					if (heightUnit.equals(HeightUnit.CM)) {
						defaultHeightUnitIsMetric = true;
					} else if (heightUnit.equals(HeightUnit.IN)) {
						defaultHeightUnitIsMetric = false;
					}
				}
			} else {
				// Any other locale & unspecified unit system: default to metric
				if (heightUnit == null) {
					defaultHeightUnitIsMetric = true;
					heightUnit = HeightUnit.CM;
				} else {
					if (heightUnit.equals(HeightUnit.CM)) {
						defaultHeightUnitIsMetric = true;
					} else if (heightUnit.equals(HeightUnit.IN)) {
						defaultHeightUnitIsMetric = false;
					}
				}
			}
		} else if (DialogType.WEIGHT.equals(dialogType) && weightUnit == null) {
			if (Locale.US.equals(Locale.getDefault())) {
				// US locale & unspecified unit system: default to imperial
				if (weightUnit == null) {
					defaultWeightUnitIsMetric = false;
					weightUnit = WeightUnit.LB;
				} else {
					if (weightUnit.equals(WeightUnit.KG)) {
						defaultWeightUnitIsMetric = true;
					} else if (weightUnit.equals(WeightUnit.LB)) {
						defaultWeightUnitIsMetric = false;
					}
				}
			} else if (Locale.UK.equals(Locale.getDefault())) {
				// UK locale & unspecified unit system: default to imperial
				if (weightUnit == null) {
					defaultWeightUnitIsMetric = false;
					weightUnit = WeightUnit.LB;
				} else {
					if (weightUnit.equals(WeightUnit.KG)) {
						defaultWeightUnitIsMetric = true;
					} else if (weightUnit.equals(WeightUnit.LB)) {
						defaultWeightUnitIsMetric = false;
					}
				}
			} else {
				// Any other locale & unspecified unit system: default to metric
				if (weightUnit == null) {
					defaultWeightUnitIsMetric = true;
					weightUnit = WeightUnit.KG;
				} else {
					if (weightUnit.equals(WeightUnit.KG)) {
						defaultWeightUnitIsMetric = true;
					} else if (weightUnit.equals(WeightUnit.LB)) {
						defaultWeightUnitIsMetric = false;
					}
				}
			}
		}

		heightValues = new LinkedHashMap<Integer, String>();
		weightValues = new LinkedHashMap<Integer, String>();

	}

	@Override
	public void onStart() {
		super.onStart();

		listView.setAdapter(createListAdapter());
		// Scrolls to the preselected row computed while the adapter was built.
		listView.setSelection(positionToSelect);
		listView.setCacheColorHint(Color.TRANSPARENT);

		if (dialogType == DialogType.HEIGHT) {

			buttonUnitA.setText(getResources().getString(R.string.setting_height_unit_cm));
			buttonUnitA.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Button A switches to centimetres. The guard skips the rebuild only when the
					// unit is already CM and the metric flag is set; a first click on A sets both,
					// so a second click does nothing.
					if (HeightUnit.IN.equals(heightUnit) || !defaultHeightUnitIsMetric) {
						defaultHeightUnitIsMetric = true;
						heightUnit = HeightUnit.CM;
						setHeightUnitButtons();
						// The map is cleared before the rebuild so lookups see only the new unit's
						// labels; the two units' ranges don't overlap, so the old entries would
						// otherwise remain.
						heightValues.clear();
						listView.setAdapter(createListAdapter());
					}

				}
			});
			buttonUnitB.setText(getResources().getString(R.string.setting_height_unit_in));

			buttonUnitB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirror of button A for inches: the switch runs unless the unit is already IN
					// with the metric flag cleared.
					if (HeightUnit.CM.equals(heightUnit) || defaultHeightUnitIsMetric) {
						defaultHeightUnitIsMetric = false;
						heightUnit = HeightUnit.IN;
						setHeightUnitButtons();
						heightValues.clear();
						listView.setAdapter(createListAdapter());
					}

				}
			});

		} else if (dialogType == DialogType.WEIGHT) {
			buttonUnitA.setText(getResources().getString(R.string.setting_weight_unit_kg));
			buttonUnitA.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The weight buttons follow the same pattern for KG and LB, but refresh the
					// button backgrounds after rebuilding the list.
					if (WeightUnit.LB.equals(weightUnit) || !defaultWeightUnitIsMetric) {
						defaultWeightUnitIsMetric = true;
						weightUnit = WeightUnit.KG;
						weightValues.clear();
						listView.setAdapter(createListAdapter());
						setWeightUnitButtons();
					}

				}
			});
			buttonUnitB.setText(getResources().getString(R.string.setting_weight_unit_lb));
			buttonUnitB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (WeightUnit.KG.equals(weightUnit) || defaultWeightUnitIsMetric) {
						defaultWeightUnitIsMetric = false;
						weightUnit = WeightUnit.LB;
						weightValues.clear();
						listView.setAdapter(createListAdapter());
						setWeightUnitButtons();
					}

				}
			});

		}
		chooseLater.setText(R.string.choose_later);
		chooseLater.setCompoundDrawablesWithIntrinsicBounds(R.drawable.choose_later_indicator, 0, 0, 0);
		if (DialogType.HEIGHT.equals(dialogType)) {
			setHeightUnitButtons();
		} else if (DialogType.WEIGHT.equals(dialogType)) {
			setWeightUnitButtons();
		}
	}

	public void setDialogtpye(DialogType dialogType) {
		this.dialogType = dialogType;
	}

	/**
	 * A linear search of the map for the label; it returns the raw number in the current unit, or
	 * -1 when no label matches, e.g. a label from the other unit after a switch.
	 */
	public int getIntegerValueOfHeight(String heightValue) {
		for (Integer key : heightValues.keySet()) {
			if (heightValues.get(key).equals(heightValue)) {
				return key;
			}
		}
		return -1;
	}

	public int getIntegerValueOfWeight(String weightValue) {
		for (Integer key : weightValues.keySet()) {
			if (weightValues.get(key).equals(weightValue)) {
				return key;
			}
		}
		return -1;
	}

	private ArrayAdapter<String> createListAdapter() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				android.R.id.text1) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View newView = super.getView(position, convertView, parent);

				String item = getItem(position);
				((TextView) newView.findViewById(android.R.id.text1)).setText(item.toString());
				// A row is highlighted when it matches either stored selection, so one adapter
				// serves both dialog types.
				if (item.equals(selectedHeight) || item.equals(selectedWeight)) {
					((TextView) newView).setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
				} else {
					((TextView) newView).setBackgroundDrawable(null);
				}
				((TextView) newView).setGravity(Gravity.CENTER);

				return newView;
			}

		};

		String newString = null;
		if (dialogType == DialogType.HEIGHT) {
			// Centimetres whenever the unit is CM or the metric flag is set; otherwise inches.
			if ((heightUnit != null && HeightUnit.CM.equals(heightUnit)) || defaultHeightUnitIsMetric) {
				fromValue = fromHeightCmValue;
				toValue = toHeightCmValue;
			} else if ((heightUnit != null && HeightUnit.IN.equals(heightUnit)) || defaultHeightUnitIsMetric) {
				fromValue = fromHeightInchValue;
				toValue = toHeightInchValue;
			}
			for (int i = fromValue; i <= toValue; ++i) {
				newString = null;
				if ((heightUnit != null && HeightUnit.CM.equals(heightUnit)) || defaultHeightUnitIsMetric) {
					newString = String.valueOf(i) + " " + getResources().getString(R.string.setting_height_unit_cm);
					if (newString.equals(selectedHeight)) {
						// getCount() before add is the index the new row will get; e.g. a stored
						// selection of 170 with the cm label matches at i = 170, index 170 - 140 =
						// 30.
						positionToSelect = arrayAdapter.getCount();
					}
					arrayAdapter.add(newString);
				} else if ((heightUnit != null && HeightUnit.IN.equals(heightUnit)) || !defaultHeightUnitIsMetric) {
					// Inches are shown as feet and remaining inches
					newString = String.valueOf(i / 12) + " " + getResources().getString(R.string.setting_height_unit_ft)
							+ " " + String.valueOf(i % 12) + " "
							+ getResources().getString(R.string.setting_height_unit_in);
					// Worked feet split: i = 70 gives 70 / 12 = 5 and 70 % 12 = 10, so 5 ft 10 in;
					// the range 55 to 87 runs from 4 ft 7 in to 7 ft 3 in.
					if (newString.equals(selectedHeight)) {
						positionToSelect = arrayAdapter.getCount();
					}
					arrayAdapter.add(newString);
				}
				// Records each number with the label just added; because the map keeps insertion
				// order, iteration follows the rows.
				heightValues.put(i, newString);
			}
		} else if (dialogType == DialogType.WEIGHT) {
			// Kilograms when the unit is KG or the metric flag is set, otherwise one row per whole
			// pound; a stored selection of 75 with the kg label lands at index 75 - 40 = 35.
			if ((weightUnit != null && WeightUnit.KG.equals(weightUnit)) || defaultWeightUnitIsMetric) {
				fromValue = fromWeightKgValue;
				toValue = toWeightKgValue;
			} else if ((weightUnit != null && WeightUnit.LB.equals(weightUnit)) || !defaultHeightUnitIsMetric) {
				fromValue = fromWeightLbValue;
				toValue = toWeightLbValue;
			}
			for (int i = fromValue; i <= toValue; ++i) {
				newString = null;
				if ((weightUnit != null && WeightUnit.KG.equals(weightUnit)) || defaultWeightUnitIsMetric) {
					newString = String.valueOf(i) + " " + getResources().getString(R.string.setting_weight_unit_kg);
					if (newString.equals(selectedWeight)) {
						positionToSelect = arrayAdapter.getCount();
					}
					arrayAdapter.add(newString);
				} else if ((weightUnit != null && WeightUnit.LB.equals(weightUnit)) || !defaultHeightUnitIsMetric) {
					newString = String.valueOf(i) + " " + getResources().getString(R.string.setting_weight_unit_lb);
					if (newString.equals(selectedWeight)) {
						positionToSelect = arrayAdapter.getCount();
					}
					arrayAdapter.add(newString);
				}
				weightValues.put(i, newString);
			}
		}

		return arrayAdapter;
	}

	public void setHeightUnitButtons() {
		if (HeightUnit.CM.equals(heightUnit)) {
			buttonUnitA.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
			buttonUnitB.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_grey_background));
		} else if (HeightUnit.IN.equals(heightUnit)) {
			buttonUnitA.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_grey_background));
			buttonUnitB.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
		}
		// The unit is stored as the filter height unit only when preferences exist and none is
		// stored yet, so an existing filter unit is never overwritten.
		if (heightUnit != null && app.getPreferences() != null && app.getPreferences().getFilterHeightUnit() == null) {
			app.getPreferences().setFilterHeightUnit(heightUnit);
		}

	}

	public void setWeightUnitButtons() {
		if (WeightUnit.KG.equals(weightUnit)) {
			buttonUnitA.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
			buttonUnitB.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_grey_background));

		} else if (WeightUnit.LB.equals(weightUnit)) {
			buttonUnitA.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_grey_background));
			buttonUnitB.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
		}
		if (weightUnit != null && app.getPreferences() != null && app.getPreferences().getFilterWeightUnit() == null) {
			app.getPreferences().setFilterWeightUnit(weightUnit);
		}

	}

	/**
	 * Null is ignored, which keeps any earlier selection; the value is compared with the generated
	 * labels, so it must use the same label format.
	 */
	public void setSelectedHeight(String height) {
		if (height != null) {
			this.selectedHeight = height;
		}
	}

	public void setSelectedWeight(String weight) {
		if (weight != null) {
			this.selectedWeight = weight;
		}
	}

	/**
	 * Reflects the unit after the defaults and any button switches, so callers can read it once a
	 * value is chosen.
	 */
	public HeightUnit getHeightUnit() {
		return heightUnit;
	}

	public WeightUnit getWeightUnit() {
		return weightUnit;
	}

}
