/*
 * Shows the user's search filters (country, city, age, gender, sexual orientation, height, weight,
 * relationship type) and lets each be changed through its own dialog. Every row reads from and
 * writes into the preferences object held by the application, so the data lives there and not in
 * this fragment. After a change, setPreferencesToServer sends the whole filter set through the
 * DAO; on success it broadcasts a refresh action that this fragment's own receiver turns into a
 * call to updateValuesForItems. updateValuesForItems both redraws the row labels and recomputes
 * the application's filter-enabled flag. onCreate must run before onCreateView, because the click
 * handlers and label code read the app field that onCreate sets.
 */
package com.priverix.facereview.fragments.tabs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.InputMode;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.dialogs.AgeIntervalDialog;
import com.priverix.facereview.fragments.dialogs.CityListDialog;
import com.priverix.facereview.fragments.dialogs.CountryListDialog;
import com.priverix.facereview.fragments.dialogs.ErrorDialog;
import com.priverix.facereview.fragments.dialogs.GenderListDialog;
import com.priverix.facereview.fragments.dialogs.HeightAndWeightIntervalDialog;
import com.priverix.facereview.fragments.dialogs.HeightAndWeightListDialog;
import com.priverix.facereview.view.PreferencesSettingsView;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.Relationship;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;

/**
 * Each handler guards against missing preferences before opening a dialog, and most dialog
 * callbacks end in dialogChanged, which dismisses the dialog and redraws all rows.
 */
public class PreferencesSettingsFragment extends SherlockFragment {

	/**
	 * Built anew in onCreateView; its filter rows are the click targets wired in
	 * initializeClickHandlers and the labels written by updateValuesForItems.
	 */
	private PreferencesSettingsView preferencesSettingsView;
	/**
	 * Set once in onCreate from the activity's application context; every preference read and
	 * write and every server call goes through it.
	 */
	private FaceReviewApplication app;
	/**
	 * Owning settings tab, supplied from outside through setParent.
	 */
	private SettingsTab parent;
	/**
	 * One receiver registered for two actions in onCreate and removed in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (FaceReviewApplication) getActivity().getApplicationContext();
		this.setHasOptionsMenu(true);

		// The receiver only forwards the action string, so refreshRequested decides what each
		// action triggers.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				PreferencesSettingsFragment.this.refreshRequested(intent.getAction());
			}
		};

		// The same receiver is registered under two separate filters; both routes end up in
		// refreshRequested.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter("com.priverix.facereview.ACTION_REFRESH_PREFERENCES"));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter("com.priverix.ACTION_LOGIN_LOGOUT"));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the receiver removes it for both filters at once, so no refresh reaches
		// the fragment after destruction.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A new view is created on every call, so the click handlers must be attached again each
		// time, which the next line does.
		preferencesSettingsView = new PreferencesSettingsView(this);

		initializeClickHandlers();
		// Without preferences data every row shows the empty text, and the error dialog is shown
		// only when the fragment is visible at this moment.
		if (app == null || app.getPreferences() == null) {
			setValuesToDefaultEmpty();
			Log.e("PreferencesSettingsFragment", "Cannot get preferences data from application!");
			if (isVisible()) {
				showErrorDialog();
			}
		} else {
			updateValuesForItems();
		}
		return preferencesSettingsView;

	}

	private void showErrorDialog() {
		// Posted to the UI thread so the dialog can be shown from any caller thread; its OK button
		// does nothing beyond closing the dialog.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ErrorDialog errorDialog = new ErrorDialog();
				errorDialog.setMessage(getString(R.string.retry_conn_error_msg));
				errorDialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				errorDialog.show(getActivity().getSupportFragmentManager(), "ErrorDialog");
			}
		});

	}

	private void initializeClickHandlers() {

		// Country row: opens a list dialog preselected with the current country, with a no-filter
		// button that removes the country restriction.
		preferencesSettingsView.countryFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping before preferences are loaded does nothing, which keeps the nested
				// listeners below from reading a null object.
				if (app.getPreferences() == null) return;

				final CountryListDialog countryDialog = new CountryListDialog();
				countryDialog.setInputMode(InputMode.FILTERING);
				countryDialog.setHasNoFilterButtonWithIcon(true);

				if (app.getPreferences().getFilterCountry() != null)
					countryDialog.setSelectedCountry(app.getPreferences().getFilterCountry());

				countryDialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");

				// Clearing the country also clears the city, because a city is only chosen inside
				// a country (see the city handler), and then the cleared set is sent.
				countryDialog.setEmptyClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						app.getPreferences().setFilterCountry(null);
						app.getPreferences().setFilterCity(null);
						dialogChanged(countryDialog);

						setPreferencesToServer();
					}
				});

				// A new country, or a first one, is stored, the old city is dropped and the change
				// is sent; picking the country already set only closes the dialog and sends
				// nothing.
				countryDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

						try {
							if ((app.getPreferences().getFilterCountry() != null && !app.getPreferences().getFilterCountry().equals((Country) ((Adapter) parent.getAdapter()).getItem(pos))) || app.getPreferences().getFilterCountry() == null) {

								app.getPreferences().setFilterCountry((Country) ((Adapter) parent.getAdapter()).getItem(pos));
								app.getPreferences().setFilterCity(null);
								dialogChanged(countryDialog);

								setPreferencesToServer();

							} else {

								dialogChanged(countryDialog);

							}

						} catch (Exception e) {
							// Failures are only printed to standard error; nothing already written
							// to the preferences is undone.
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});

			}
		});

		// City row: needs a country first, otherwise a toast asks for one and no dialog opens.
		preferencesSettingsView.cityFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				if (app.getPreferences().getFilterCountry() == null || app.getPreferences().getFilterCountry().equals("")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.choose_country_first), Toast.LENGTH_LONG).show();
				} else {

					final CityListDialog cityDialog = new CityListDialog();
					cityDialog.setInputMode(InputMode.FILTERING);
					cityDialog.setHasNoFilterButtonWithIcon(true);

					// The stored country is passed in so the dialog lists cities of that country;
					// the current city, possibly null, becomes the preselection.
					cityDialog.setSelectedCountry(app.getPreferences().getFilterCountry());
					cityDialog.setSelectedCity(app.getPreferences().getFilterCity());
					cityDialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");

					// The no-filter button removes only the city and keeps the country.
					cityDialog.setEmptyClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							app.getPreferences().setFilterCity(null);
							dialogChanged(cityDialog);

							setPreferencesToServer();
						}
					});

					cityDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

							try {

								// Cities are compared by name, not by object: choosing a city
								// whose name equals the stored one counts as no change, so the
								// dialog just closes without a server call.
								if ((app.getPreferences() != null) && ((app.getPreferences().getFilterCity() == null) || (app.getPreferences().getFilterCity() != null && !app.getPreferences().getFilterCity().getName().equals(((City) ((Adapter) parent.getAdapter()).getItem(pos)).getName())))) {

									app.getPreferences().setFilterCity((City) ((Adapter) parent.getAdapter()).getItem(pos));
									dialogChanged(cityDialog);
									setPreferencesToServer();
								} else {

									dialogChanged(cityDialog);

								}

							} catch (Exception e) {
								System.err.println("Caught Exception: " + e.getMessage());
							}
						}
					});

				}
			}
		});

		// Age row: an interval dialog seeded with the stored range, where 0 for both ends means no
		// age filter.
		preferencesSettingsView.ageFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				final AgeIntervalDialog ageDialog = new AgeIntervalDialog();
				ageDialog.setInputMode(InputMode.FILTERING);
				ageDialog.setHasNoFilterButtonWithIcon(true);

				ageDialog.setMinValue(app.getPreferences().getFilterAgeFrom());
				ageDialog.setMaxValue(app.getPreferences().getFilterAgeTo());

				// The no-filter button sends to the server in both branches; when the range is
				// already 0 to 0 it is sent unchanged, otherwise it is first reset to 0 to 0.
				ageDialog.setEmptyClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (((app.getPreferences().getFilterAgeFrom() == 0) && (app.getPreferences().getFilterAgeTo() == 0))) {

							setPreferencesToServer();
							dialogChanged(ageDialog);

						} else {
							app.getPreferences().setFilterAgeFrom(0);
							app.getPreferences().setFilterAgeTo(0);

							setPreferencesToServer();
							dialogChanged(ageDialog);
						}
					}
				});

				ageDialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");

				// Save compares the dialog's range with the stored one; for example stored 20 to
				// 30 and chosen 20 to 35 differ in the upper end, so both ends are stored and
				// sent.
				ageDialog.setSaveClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (app.getPreferences().getFilterAgeFrom() == ageDialog.getFromAge() && app.getPreferences().getFilterAgeTo() == ageDialog.getToAge()) {

							// Nothing changed: dialogChanged(null) only redraws the rows, and the
							// dialog is closed directly on the next line.
							dialogChanged(null);
							ageDialog.dismiss();

						} else {

							app.getPreferences().setFilterAgeFrom(ageDialog.getFromAge());
							app.getPreferences().setFilterAgeTo(ageDialog.getToAge());

							setPreferencesToServer();
							dialogChanged(ageDialog);
						}
					}
				});
			}
		});

		// Gender row: a list dialog preselected with the stored sex, where null means any gender.
		preferencesSettingsView.genderFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				final GenderListDialog genderDialog = new GenderListDialog(getResources().getString(R.string.select_desired_gender));
				genderDialog.setInputMode(InputMode.FILTERING);
				genderDialog.setSelectedGender(app.getPreferences().getFilterSex());
				genderDialog.setHasNoFilterButtonWithIcon(true);

				genderDialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");

				// Only a set gender is cleared and sent; with none set the dialog just closes.
				genderDialog.setEmptyClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (app.getPreferences().getFilterSex() != null) {
							app.getPreferences().setFilterSex(null);

							setPreferencesToServer();
							dialogChanged(genderDialog);
						} else {
							dialogChanged(genderDialog);
						}
					}
				});
				genderDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

						try {

							// A gender is stored and sent when none was set or when it differs
							// from the picked item; picking the current one only closes the
							// dialog.
							if ((app.getPreferences() != null) && ((app.getPreferences().getFilterSex() == null) || (app.getPreferences().getFilterSex() != null && !app.getPreferences().getFilterSex().equals((Sex) ((Adapter) parent.getAdapter()).getItem(pos))))) {

								app.getPreferences().setFilterSex((Sex) ((Adapter) parent.getAdapter()).getItem(pos));
								dialogChanged(genderDialog);
								setPreferencesToServer();
							} else {
								dialogChanged(genderDialog);

							}

						} catch (Exception e) {
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});

			}
		});

		// Sexual orientation row: a multi-choice AlertDialog with one checkbox per orientation,
		// built directly here instead of through a dialog fragment.
		preferencesSettingsView.sexualOrientationFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				// Labels come from SexualOrientation.values() in enum order, localized for the
				// activity.
				CharSequence[] items = new CharSequence[SexualOrientation.values().length];
				int idx = 0;
				for (SexualOrientation sexualOrientation : SexualOrientation.values()) {
					items[idx++] = sexualOrientation.getLocalizedName(getActivity());
				}

				// Initial states in the order hetero, bi, homo; the index mapping in the tick
				// listener below uses the same order.
				final boolean[] itemsChecked = { app.getPreferences().isFilterSexualOrientationHetero(), app.getPreferences().isFilterSexualOrientationBi(), app.getPreferences().isFilterSexualOrientationHomo() };

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.select_sexual_orientation));
				// Save redraws the rows and sends the current flags; dialogChanged gets null
				// because the AlertDialog closes itself after a button press.
				builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogChanged(null);
						setPreferencesToServer();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				// Each tick is written straight into the shared preferences, so ticked choices
				// stay in memory even when Cancel is pressed; only Save sends them.
				builder.setMultiChoiceItems(items, new boolean[] { app.getPreferences().isFilterSexualOrientationHetero(),

				app.getPreferences().isFilterSexualOrientationBi(), app.getPreferences().isFilterSexualOrientationHomo() }, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						itemsChecked[which] = isChecked;

						if (isChecked) {
							// Index 0 maps to hetero, 1 to bi and 2 to homo, matching the checked
							// array passed to setMultiChoiceItems.
							if (which == 0) {
								app.getPreferences().setFilterSexualOrientationHetero(true);
							} else if (which == 1) {
								app.getPreferences().setFilterSexualOrientationBi(true);
							} else if (which == 2) {
								app.getPreferences().setFilterSexualOrientationHomo(true);
							}
						} else {
							if (which == 0) {
								app.getPreferences().setFilterSexualOrientationHetero(false);
							} else if (which == 1) {
								app.getPreferences().setFilterSexualOrientationBi(false);
							} else if (which == 2) {
								app.getPreferences().setFilterSexualOrientationHomo(false);
							}

						}
					}
				});
				builder.show();
			}
		});

		// Info buttons next to some rows open a fixed explanatory message whose OK button only
		// closes it; they need no preferences and have no guard.
		preferencesSettingsView.sexualOrientationFilterInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder sexualalOrientationFilterInfo = new AlertDialog.Builder(getActivity());
				sexualalOrientationFilterInfo.setTitle(R.string.setting_information);
				sexualalOrientationFilterInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				sexualalOrientationFilterInfo.setMessage(R.string.sexual_orientation_filter_info);
				sexualalOrientationFilterInfo.show();
			}

		});

		// Height row: interval dialog of height type, seeded with the stored unit and range, where
		// 0 to 0 means no height filter.
		preferencesSettingsView.heightFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				final HeightAndWeightIntervalDialog heightDialog = new HeightAndWeightIntervalDialog();
				heightDialog.setInputMode(InputMode.FILTERING);
				heightDialog.setDialogtpye(HeightAndWeightListDialog.DialogType.HEIGHT);

				heightDialog.setHeightUnit(app.getPreferences().getFilterHeightUnit());

				heightDialog.setMinValue(app.getPreferences().getFilterHeightFrom());
				heightDialog.setMaxValue(app.getPreferences().getFilterHeightTo());

				// The no-filter button zeroes both ends but keeps the stored unit; an already
				// empty range only closes the dialog without a server call.
				heightDialog.setEmptyClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (((app.getPreferences().getFilterHeightFrom() == 0) && (app.getPreferences().getFilterHeightTo() == 0))) {

							dialogChanged(heightDialog);
						} else {
							app.getPreferences().setFilterHeightFrom(0);
							app.getPreferences().setFilterHeightTo(0);

							dialogChanged(heightDialog);
							setPreferencesToServer();
						}
					}
				});

				heightDialog.show(getActivity().getSupportFragmentManager(), "SettingsDialog");

				heightDialog.setSaveClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Values are stored and sent only when the stored unit is not null and the
						// range or unit differs; for example stored 160 to 190 in one unit and the
						// same numbers in another unit still count as a change. With a null stored
						// unit this branch is never taken and the dialog just closes.
						if ((app.getPreferences().getFilterHeightUnit() != null) && ((app.getPreferences().getFilterHeightFrom() != heightDialog.getFromValue()) || (app.getPreferences().getFilterHeightTo() != heightDialog.getToValue()) || (!app.getPreferences().getFilterHeightUnit().equals(heightDialog.getHeightUnit())))) {
							app.getPreferences().setFilterHeightFrom(heightDialog.getFromValue());
							app.getPreferences().setFilterHeightTo(heightDialog.getToValue());
							app.getPreferences().setFilterHeightUnit(heightDialog.getHeightUnit());
							dialogChanged(heightDialog);
							setPreferencesToServer();
						} else {
							// Unchanged input: the dialog is dismissed here and dismissed again
							// inside dialogChanged, which then redraws the rows.
							heightDialog.dismiss();
							dialogChanged(heightDialog);
						}
					}
				});
			}
		});

		preferencesSettingsView.heightFilterInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder relationshipFilterInfo = new AlertDialog.Builder(getActivity());
				relationshipFilterInfo.setTitle(R.string.setting_information);
				relationshipFilterInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				relationshipFilterInfo.setMessage(R.string.height_filter_info);
				relationshipFilterInfo.show();
			}
		});

		// Weight row: the same flow as height, with weight type and the weight unit and range;
		// here the no-filter listener is attached before the dialog is seeded.
		preferencesSettingsView.weightFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				final HeightAndWeightIntervalDialog weightDialog = new HeightAndWeightIntervalDialog();
				weightDialog.setInputMode(InputMode.FILTERING);
				weightDialog.setDialogtpye(HeightAndWeightListDialog.DialogType.WEIGHT);

				weightDialog.setEmptyClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Zeroing both ends removes the weight filter; an already empty range only
						// closes the dialog.
						if (((app.getPreferences().getFilterWeightFrom() == 0) && (app.getPreferences().getFilterWeightTo() == 0))) {
							dialogChanged(weightDialog);
						} else {
							app.getPreferences().setFilterWeightFrom(0);
							app.getPreferences().setFilterWeightTo(0);

							dialogChanged(weightDialog);
							setPreferencesToServer();
						}
					}
				});

				weightDialog.setWeightUnit(app.getPreferences().getFilterWeightUnit());

				weightDialog.setMinValue(app.getPreferences().getFilterWeightFrom());
				weightDialog.setMaxValue(app.getPreferences().getFilterWeightTo());

				weightDialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");

				weightDialog.setSaveClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved and sent only when the stored weight unit is set and the range or
						// unit differs from the dialog's values.
						if ((app.getPreferences().getFilterWeightUnit() != null) && ((app.getPreferences().getFilterWeightFrom() != weightDialog.getFromValue()) || (app.getPreferences().getFilterWeightTo() != weightDialog.getToValue()) || (!app.getPreferences().getFilterWeightUnit().equals(weightDialog.getWeightUnit())))) {
							app.getPreferences().setFilterWeightFrom(weightDialog.getFromValue());
							app.getPreferences().setFilterWeightTo(weightDialog.getToValue());
							app.getPreferences().setFilterWeightUnit(weightDialog.getWeightUnit());
							dialogChanged(weightDialog);
							setPreferencesToServer();
						} else {
							weightDialog.dismiss();
							dialogChanged(weightDialog);
						}
					}
				});

			}
		});

		preferencesSettingsView.weightFilterInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder relationshipFilterInfo = new AlertDialog.Builder(getActivity());
				relationshipFilterInfo.setTitle(R.string.setting_information);
				relationshipFilterInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				relationshipFilterInfo.setMessage(R.string.weight_filter_info);
				relationshipFilterInfo.show();
			}

		});

		// Relationship row: a multi-choice dialog over the relationship types, where all ticked
		// and none ticked both show as no filter in updateValuesForItems.
		preferencesSettingsView.relationshipFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;

				// Each enum constant gets a localized label; the array slot follows the enum's
				// declaration order.
				CharSequence[] items = new CharSequence[Relationship.values().length];
				int idx = 0;
				for (Relationship relationship : Relationship.values()) {
					String relationshipName = null;
					if (relationship.equals(Relationship.FRIENDS)) {
						relationshipName = getString(R.string.ffriends);
					} else if (relationship.equals(Relationship.FLIRTING)) {
						relationshipName = getString(R.string.flirting);
					} else if (relationship.equals(Relationship.DATING)) {
						relationshipName = getString(R.string.ddating);
					} else if (relationship.equals(Relationship.SERIOUS)) {
						relationshipName = getString(R.string.serious);
					}
					items[idx++] = relationshipName;
				}
				// Initial states in the order friends, flirting, dating, serious; the tick
				// listener's indexes 0 to 3 follow this order.
				final boolean[] itemsChecked = { app.getPreferences().isFilterRelationshipFriends(), app.getPreferences().isFilterRelationshipFlirting(), app.getPreferences().isFilterRelationshipDating(), app.getPreferences().isFilterRelationshipSerious() };

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.select_relationship_types));
				// Save only sends to the server; the rows are redrawn later when the success
				// broadcast reaches refreshRequested, and only if the fragment is visible then.
				builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPreferencesToServer();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

				builder.setMultiChoiceItems(items, new boolean[] { app.getPreferences().isFilterRelationshipFriends(),

				app.getPreferences().isFilterRelationshipFlirting(),

				app.getPreferences().isFilterRelationshipDating(),

				app.getPreferences().isFilterRelationshipSerious() },

				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// As with orientation, ticks change the shared preferences at once; Cancel
						// sends nothing but does not undo them.
						itemsChecked[which] = isChecked;

						if (isChecked) {
							if (which == 0) {
								app.getPreferences().setFilterRelationshipFriends(true);
							} else if (which == 1) {
								app.getPreferences().setFilterRelationshipFlirting(true);
							} else if (which == 2) {
								app.getPreferences().setFilterRelationshipDating(true);
							} else if (which == 3) {
								app.getPreferences().setFilterRelationshipSerious(true);
							}
						} else {
							if (which == 0) {
								app.getPreferences().setFilterRelationshipFriends(false);
							} else if (which == 1) {
								app.getPreferences().setFilterRelationshipFlirting(false);
							} else if (which == 2) {
								app.getPreferences().setFilterRelationshipDating(false);
							} else if (which == 3) {
								app.getPreferences().setFilterRelationshipSerious(false);
							}

						}
					}

				});
				builder.show();
			}
		});

		preferencesSettingsView.relationshipFilterInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder relationshipFilterInfo = new AlertDialog.Builder(getActivity());
				relationshipFilterInfo.setTitle(R.string.setting_information);
				relationshipFilterInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				relationshipFilterInfo.setMessage(R.string.relationship_filter_info);
				relationshipFilterInfo.show();
			}
		});

		// Clear-all asks for confirmation first; only OK resets and sends the filters.
		preferencesSettingsView.clearAllFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.getPreferences() == null) return;
				new AlertDialog.Builder(PreferencesSettingsFragment.this.getActivity()).setTitle(R.string.preferences_clear_filters_dialog_title).setMessage(R.string.preferences_clear_filters_info).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearAllFilters();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

			}
		});
	}

	/**
	 * Resets every filter to its no-restriction value: null for country, city and sex, 0 for the
	 * age, height and weight ranges, and true for every orientation and relationship flag, since
	 * all-true is what updateValuesForItems treats as unfiltered. Units are left as they are. The
	 * rows are redrawn at once, without waiting for the server reply.
	 */
	public void clearAllFilters() {
		app.getPreferences().setFilterCountry(null);
		app.getPreferences().setFilterCity(null);
		app.getPreferences().setFilterAgeFrom(0);
		app.getPreferences().setFilterAgeTo(0);
		app.getPreferences().setFilterSex(null);
		app.getPreferences().setFilterSexualOrientationHetero(true);
		app.getPreferences().setFilterSexualOrientationHomo(true);
		app.getPreferences().setFilterSexualOrientationBi(true);
		app.getPreferences().setFilterHeightFrom(0);
		app.getPreferences().setFilterHeightTo(0);
		app.getPreferences().setFilterWeightFrom(0);
		app.getPreferences().setFilterWeightTo(0);
		app.getPreferences().setFilterRelationshipFriends(true);
		app.getPreferences().setFilterRelationshipFlirting(true);
		app.getPreferences().setFilterRelationshipDating(true);
		app.getPreferences().setFilterRelationshipSerious(true);

		setPreferencesToServer();
		updateValuesForItems();
	}

	public void setParent(SettingsTab parent) {
		this.parent = parent;
	}

	/**
	 * Sends the full filter set, not just the changed field, so every handler can call this after
	 * any edit; the reply triggers a refresh broadcast and a toast.
	 */
	public void setPreferencesToServer() {

		// The callback is given the activity and a click listener that does nothing.
		FaceReviewCallback<SimpleSuccessfulResponse> setPreferencesCallback = new FaceReviewCallback<SimpleSuccessfulResponse>(getActivity(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}) {

			// On a completed request the success flag is read, then two local broadcasts go out
			// through the application context: the preferences refresh, which reaches this
			// fragment's receiver, and an online-images refresh for other listeners.
			@Override
			public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> response) {

				@SuppressWarnings("unused")
				boolean success = response.getBody().success;
				LocalBroadcastManager.getInstance(PreferencesSettingsFragment.this.getActivity().getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_PREFERENCES"));
				LocalBroadcastManager.getInstance(PreferencesSettingsFragment.this.getActivity().getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
				showSuccessfulPrefsMessage();
			}
		};

		// Empty strings stand for no country or city restriction in the request.
		String countryCode = "";
		String cityCode = "";

		// Codes are sent in upper case, so a country iso of "de" goes out as "DE".
		if (app.getPreferences().getFilterCity() != null) {
			cityCode = app.getPreferences().getFilterCity().getCode().toUpperCase();
		}
		if (app.getPreferences().getFilterCountry() != null) {
			countryCode = app.getPreferences().getFilterCountry().getIso().toUpperCase();
		}

		// Argument order differs from the dialogs: orientation goes hetero, homo, bi and
		// relationship goes friends, dating, flirting, serious, so keep this order when changing
		// the DAO call.
		app.getDao().setPreferences(countryCode,
		                            cityCode,
		                            app.getPreferences().getFilterSex(),
		                            app.getPreferences().isFilterSexualOrientationHetero(),
		                            app.getPreferences().isFilterSexualOrientationHomo(),
		                            app.getPreferences().isFilterSexualOrientationBi(),
		                            app.getPreferences().getFilterAgeFrom(),
		                            app.getPreferences().getFilterAgeTo(),
		                            app.getPreferences().getFilterHeightFrom(),
		                            app.getPreferences().getFilterHeightTo(),
		                            app.getPreferences().getFilterHeightUnit(),
		                            app.getPreferences().getFilterWeightFrom(),
		                            app.getPreferences().getFilterWeightTo(),
		                            app.getPreferences().getFilterWeightUnit(),
		                            app.getPreferences().isFilterRelationshipFriends(),
		                            app.getPreferences().isFilterRelationshipDating(),
		                            app.getPreferences().isFilterRelationshipFlirting(),
		                            app.getPreferences().isFilterRelationshipSerious(),
		                            setPreferencesCallback);

	}

	/**
	 * Shared ending for dialog callbacks: dismisses the given dialog, if any, and always redraws
	 * every row from the current preferences. Pass null when the dialog is already closed or
	 * closes itself.
	 */
	private void dialogChanged(DialogFragment changedDialog) {
		if (changedDialog != null) {
			changedDialog.dismiss();
		}
		updateValuesForItems();
	}

	/**
	 * Recomputes every row label from the preferences and sets the application's filter-enabled
	 * flag to true when at least one filter narrows the results. The flag starts false here, and
	 * each check below can only turn it on, so the end state does not depend on the order of the
	 * checks.
	 */
	private void updateValuesForItems() {
		app.setFilterEnabled(false);
		// Text shown for any row with no restriction, looked up for filtering mode.
		String defaultEmpty = app.getResources().getString(Utils.getEmptyValueStringId(InputMode.FILTERING));

		if (app.getPreferences().getFilterSex() != null) {
			preferencesSettingsView.genderFilter.setValue(app.getPreferences().getFilterSex().getDisplayValue(getActivity()));
			app.setFilterEnabled(true);
		} else {
			preferencesSettingsView.genderFilter.setValue(defaultEmpty);
		}
		if (app.getPreferences().getFilterCountry() != null) {
			preferencesSettingsView.countryFilter.setValue(app.getPreferences().getFilterCountry().getName(getResources()));
			app.setFilterEnabled(true);
		} else {
			preferencesSettingsView.countryFilter.setValue(defaultEmpty);
		}
		if (app.getPreferences().getFilterCity() != null) {
			preferencesSettingsView.cityFilter.setValue(app.getPreferences().getFilterCity().getName());
			app.setFilterEnabled(true);
		} else {
			preferencesSettingsView.cityFilter.setValue(defaultEmpty);
		}

		// Any positive end of a range counts as a filter, so 0 to 25 enables it; the label itself
		// is always built by Utils, including for 0 to 0.
		if ((app.getPreferences().getFilterAgeFrom() > 0) || (app.getPreferences().getFilterAgeTo() > 0)) {
			app.setFilterEnabled(true);
		}

		preferencesSettingsView.ageFilter.setValue(Utils.getAgeFilterValue(app.getApplicationContext(), app.getPreferences().getFilterAgeFrom(), app.getPreferences().getFilterAgeTo()));

		if ((app.getPreferences().getFilterHeightFrom() > 0) || (app.getPreferences().getFilterHeightTo() > 0)) {
			app.setFilterEnabled(true);
		}

		preferencesSettingsView.heightFilter.setValue(Utils.getHeightFilterValue(app.getApplicationContext(), app.getPreferences().getFilterHeightFrom(), app.getPreferences().getFilterHeightTo(), app.getPreferences().getFilterHeightUnit()));

		if ((app.getPreferences().getFilterWeightFrom() > 0) || (app.getPreferences().getFilterWeightTo() > 0)) {
			app.setFilterEnabled(true);
		}

		preferencesSettingsView.weightFilter.setValue(Utils.getWeightFilterValue(app.getApplicationContext(), app.getPreferences().getFilterWeightFrom(), app.getPreferences().getFilterWeightTo(), app.getPreferences().getFilterWeightUnit()));

		// All four types ticked and none ticked both mean no restriction, so both show the empty
		// text.
		if ((app.getPreferences().isFilterRelationshipDating() && app.getPreferences().isFilterRelationshipFlirting() && app.getPreferences().isFilterRelationshipFriends() && app.getPreferences().isFilterRelationshipSerious())) {
			preferencesSettingsView.relationshipFilter.setValue(defaultEmpty);
		} else if (!app.getPreferences().isFilterRelationshipDating() && !app.getPreferences().isFilterRelationshipFlirting() && !app.getPreferences().isFilterRelationshipFriends() && !app.getPreferences().isFilterRelationshipSerious()) {
			preferencesSettingsView.relationshipFilter.setValue(defaultEmpty);
		} else {
			// Ticked types are joined with "/" in the fixed order friends, flirting, dating,
			// serious; for example friends and dating give the friends short name, a slash, then
			// the dating short name. The flag only tracks whether something was added before, so
			// no leading slash appears.
			String preferredRelationsString = "";
			boolean moreRelations = false;
			if (app.getPreferences().isFilterRelationshipFriends()) {
				preferredRelationsString = preferredRelationsString + getString(R.string.friends_short);
				moreRelations = true;
			}
			if (app.getPreferences().isFilterRelationshipFlirting()) {
				if (moreRelations)
					preferredRelationsString = preferredRelationsString + "/";
				preferredRelationsString = preferredRelationsString + getString(R.string.flirting_short);
				moreRelations = true;
			}
			if (app.getPreferences().isFilterRelationshipDating()) {
				if (moreRelations)
					preferredRelationsString = preferredRelationsString + "/";
				preferredRelationsString = preferredRelationsString + getString(R.string.dating_short);
				moreRelations = true;
			}
			if (app.getPreferences().isFilterRelationshipSerious()) {
				if (moreRelations)
					preferredRelationsString = preferredRelationsString + "/";
				preferredRelationsString = preferredRelationsString + getString(R.string.serious_short);
			}
			preferencesSettingsView.relationshipFilter.setValue(preferredRelationsString);
		}

		// Same rule for orientation: all or none show the empty text, otherwise the lower-cased
		// names are joined with "/" in the order hetero, homo, bi.
		if ((app.getPreferences().isFilterSexualOrientationHetero()) && (app.getPreferences().isFilterSexualOrientationHomo()) && (app.getPreferences().isFilterSexualOrientationBi())) {
			preferencesSettingsView.sexualOrientationFilter.setValue(defaultEmpty);
		} else if (!app.getPreferences().isFilterSexualOrientationHetero() && !app.getPreferences().isFilterSexualOrientationHomo() && !app.getPreferences().isFilterSexualOrientationBi()) {
			preferencesSettingsView.sexualOrientationFilter.setValue(defaultEmpty);
		} else {

			String preferredSexualOrientationString = "";
			boolean moreSexualOrientation = false;
			if (app.getPreferences().isFilterSexualOrientationHetero()) {
				preferredSexualOrientationString = preferredSexualOrientationString + SexualOrientation.HETERO.getLocalizedName(getActivity()).toLowerCase();
				moreSexualOrientation = true;
			}
			if (app.getPreferences().isFilterSexualOrientationHomo()) {
				if (moreSexualOrientation)
					preferredSexualOrientationString = preferredSexualOrientationString + "/";
				preferredSexualOrientationString = preferredSexualOrientationString + SexualOrientation.HOMO.getLocalizedName(getActivity()).toLowerCase();
				moreSexualOrientation = true;
			}
			if (app.getPreferences().isFilterSexualOrientationBi()) {
				if (moreSexualOrientation)
					preferredSexualOrientationString = preferredSexualOrientationString + "/";
				preferredSexualOrientationString = preferredSexualOrientationString + SexualOrientation.BI.getLocalizedName(getActivity()).toLowerCase();
			}
			preferencesSettingsView.sexualOrientationFilter.setValue(preferredSexualOrientationString);
		}

		// The flag is enabled only when some, but not all, relationship types are ticked; for
		// example three of four enables it, while zero or four leaves it unchanged.
		if ((app.getPreferences().isFilterRelationshipDating() == false) || (app.getPreferences().isFilterRelationshipFlirting() == false) || (app.getPreferences().isFilterRelationshipFriends() == false) || (app.getPreferences().isFilterRelationshipSerious() == false)) {
			if ((app.getPreferences().isFilterRelationshipDating() == false) && (app.getPreferences().isFilterRelationshipFlirting() == false) && (app.getPreferences().isFilterRelationshipFriends() == false) && (app.getPreferences().isFilterRelationshipSerious() == false)) {
			} else {
				app.setFilterEnabled(true);
			}
		}

		// Same rule for orientation: a partial choice enables the flag, all three or none do not.
		if ((app.getPreferences().isFilterSexualOrientationHetero() == false) || (app.getPreferences().isFilterSexualOrientationHomo() == false) || (app.getPreferences().isFilterSexualOrientationBi() == false)) {

			if ((app.getPreferences().isFilterSexualOrientationHetero() == false) && (app.getPreferences().isFilterSexualOrientationHomo() == false) && (app.getPreferences().isFilterSexualOrientationBi() == false)) {
			} else {
				app.setFilterEnabled(true);
			}
		}
	}

	/**
	 * Fallback for missing preferences data: every row shows the empty text and the filter flag is
	 * turned off, without touching the preferences object.
	 */
	public void setValuesToDefaultEmpty() {
		String defaultEmpty = app.getResources().getString(Utils.getEmptyValueStringId(InputMode.FILTERING));
		preferencesSettingsView.countryFilter.setValue(defaultEmpty);
		preferencesSettingsView.cityFilter.setValue(defaultEmpty);
		preferencesSettingsView.ageFilter.setValue(defaultEmpty);
		preferencesSettingsView.genderFilter.setValue(defaultEmpty);
		preferencesSettingsView.sexualOrientationFilter.setValue(defaultEmpty);
		preferencesSettingsView.heightFilter.setValue(defaultEmpty);
		preferencesSettingsView.weightFilter.setValue(defaultEmpty);
		preferencesSettingsView.relationshipFilter.setValue(defaultEmpty);
		app.setFilterEnabled(false);
	}

	/**
	 * Both actions lead to the same redraw, and only while the fragment is visible; otherwise the
	 * labels keep their previous text until another redraw.
	 */
	protected void refreshRequested(final String action) {
		if ("com.priverix.facereview.ACTION_REFRESH_PREFERENCES".equals(action) && isVisible()) {
			updateValuesForItems();
		}

		if ("com.priverix.ACTION_LOGIN_LOGOUT".equals(action) && isVisible()) {
			updateValuesForItems();
		}
	}

	/**
	 * Posted to the UI thread so the toast can be shown from the server callback whatever thread
	 * that runs on.
	 */
	public void showSuccessfulPrefsMessage() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PreferencesSettingsFragment.this.getActivity(), R.string.preference_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
