/*
 * Builds and runs a profile-editing dialog that loads the signed-in user's data from the
 * application object, shows it as a list of FormItem rows, and opens a child dialog for each
 * editable row. Creating the dialog binds the views, copies user data into the value fields, sets
 * the titles, renders the values and attaches the click handlers, in that order. Each child dialog
 * writes its result into the shared value fields and then calls dialogChanged, which closes it and
 * renders every row again. The host reads the edited values through the getters when the Done
 * listener fires, while account deletion goes straight to the server from here.
 */
package com.priverix.facereview.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.CityReader;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.InputMode;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.view.FormItem;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Relationship;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;

/**
 * Inflating the profile layout with a null root is deliberate, because AlertDialog.Builder
 * supplies the parent through setView; the annotation silences the lint check for that call.
 */
@SuppressLint("InflateParams")
public class UserProfileDialog extends SherlockDialogFragment {
	private static final String LOG_TAG = UserProfileDialog.class.getName();

	/**
	 * Passes no arguments, so any listeners must be set through the setters after this returns and
	 * before the dialog is created.
	 */
	public static UserProfileDialog newInstance() {
		UserProfileDialog f = new UserProfileDialog();

		return f;
	}

	private FaceReviewApplication app;
	/**
	 * Always given to the negative button, even when still null, so Cancel is always shown.
	 */
	private DialogInterface.OnClickListener cancelListener;
	/**
	 * The positive button exists only if this was set before onCreateDialog ran; setting it later
	 * adds no Done button.
	 */
	private DialogInterface.OnClickListener doneListener;

	/**
	 * Placeholder text shown for any empty row; init also stores it in descriptionValue and in the
	 * height and weight strings, so it works as an "unset" marker for those fields.
	 */
	private String defaultEmptyValue;

	private TextView mandatoryFields;
	private FormItem email;
	private FormItem country;

	private TextView optionalFields;
	private FormItem city;
	private FormItem height;
	private FormItem weight;
	private FormItem preferredRelations;
	private FormItem description;

	/**
	 * Switched to button mode in initGui, so it shows only its title and opens the password
	 * dialog.
	 */
	private FormItem changePassword;

	/**
	 * Starts as the stored password of the local user and is replaced only after the two entries
	 * match in the change-password dialog.
	 */
	private String passwordValue;

	private TextView otherSettings;
	private FormItem favMarkings;
	private TextView favMarkingsInfo;

	private FormItem likesPublic;
	private TextView likesPublicInfo;

	private FormItem hibernateProfile;
	private TextView hibernateProfileInfo;

	private TextView deleteProfile;
	private TextView deleteProfileInfo;

	// values
	private String emailValue;
	/**
	 * Null means no country; choosing a new country always clears cityValue, because a city is
	 * only valid within its country.
	 */
	private Country countryValue;
	private City cityValue;
	/**
	 * Text shown in the row, kept apart from the integer value; a null string makes the row show
	 * defaultEmptyValue.
	 */
	private String heightValueString;
	private String weightValueString;
	private String descriptionValue;

	/**
	 * Zero means no value is set, matching how init treats a stored height or weight of 0.
	 */
	private int heightValue;
	private int weightValue;

	/**
	 * Null when no height or weight has been chosen or the stored unit is missing.
	 */
	private HeightUnit heightUnit;
	private WeightUnit weightUnit;

	/**
	 * One flag per relationship type, in the same order as the checkbox indexes 0 to 3 used by the
	 * preferences dialog.
	 */
	private boolean relationshipFriends;
	private boolean relationshipFlirting;
	private boolean relationshipDating;
	private boolean relationshipSerious;

	/**
	 * Filled from user data by init; the yes/no handlers overwrite it only when the choice differs
	 * from the stored setting.
	 */
	private Boolean favMarkingsValue;
	private Boolean likePublicValue;
	private Boolean hibernateValue;

	/**
	 * The setup order matters: initGui must bind every view before the rest touch them, and
	 * defaultEmptyValue must be set before init, which copies it into empty fields.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreateDialog(savedInstanceState);

		// Uses the application context's inflater, so the inflated view is not tied to the
		// activity's theme.
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View profileView = inflater.inflate(R.layout.user_profile_view, null);
		app = (FaceReviewApplication) getActivity().getApplicationContext();

		// Taken before any edit, so getPasswordValue returns the current password unless a change
		// was confirmed.
		this.passwordValue = app.getLocalUser().getPassword();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(
				getResources().getString(R.string.personal_my_profile))
				.setView(profileView);

		// The Done button appears only when a listener was given before creation.
		if (doneListener != null) {
			builder.setPositiveButton(R.string.done, doneListener);
		}
		builder.setNegativeButton(R.string.cancel, cancelListener);

		// Resolved from InputMode.NORMAL, giving the same placeholder the other input dialogs use
		// in normal mode.
		defaultEmptyValue = getResources().getString(
				Utils.getEmptyValueStringId(InputMode.NORMAL));

		// initGui, init, initializeGUI, updateValuesForItems and initializeClickHandlers run once,
		// before the AlertDialog is built from the already-inflated view.
		initGui(profileView);
		init();
		initializeGUI();
		updateValuesForItems();
		initializeClickHandlers();

		return builder.create();

	}

	/**
	 * Looks up every row and label by id and sets the section headings; later methods assume every
	 * field it assigns is non-null.
	 */
	private void initGui(View parentView) {

		this.mandatoryFields = (TextView) parentView
				.findViewById(R.id.profileMandatoryFieldsTitle);
		this.mandatoryFields.setText(getResources().getString(
				R.string.reg_mandatory_fields));

		this.email = (FormItem) parentView.findViewById(R.id.profileEmail);
		this.country = (FormItem) parentView.findViewById(R.id.profileCountry);

		this.optionalFields = (TextView) parentView
				.findViewById(R.id.profileOptionalFieldsTitle);
		this.optionalFields.setText(R.string.reg_optional_fields);

		this.city = (FormItem) parentView.findViewById(R.id.profileCity);
		this.height = (FormItem) parentView.findViewById(R.id.profileHeight);
		this.weight = (FormItem) parentView.findViewById(R.id.profileWeight);
		this.preferredRelations = (FormItem) parentView
				.findViewById(R.id.profileRelationship);
		this.description = (FormItem) parentView
				.findViewById(R.id.profileDescription);

		this.changePassword = (FormItem) parentView
				.findViewById(R.id.profileChangePassword);
		// Switched to button mode so the row acts as a button instead of showing a value.
		this.changePassword.changeToButtonMode();

		this.otherSettings = (TextView) parentView
				.findViewById(R.id.profileOtherSettingsTitle);
		this.otherSettings.setText(R.string.user_profile_other_settings);

		this.favMarkings = (FormItem) parentView
				.findViewById(R.id.profileFavoriteMarkings);
		this.favMarkingsInfo = (TextView) parentView
				.findViewById(R.id.profileFavoriteMarkingsInfo);

		this.likesPublic = (FormItem) parentView
				.findViewById(R.id.profileLikesPublic);
		this.likesPublicInfo = (TextView) parentView
				.findViewById(R.id.profileLikesInfo);

		this.hibernateProfile = (FormItem) parentView
				.findViewById(R.id.profileHibernate);
		this.hibernateProfileInfo = (TextView) parentView
				.findViewById(R.id.profileHibernateInfo);

		this.deleteProfile = (TextView) parentView
				.findViewById(R.id.profileDeleteButton);
		this.deleteProfile.setText(R.string.user_profile_delete_button);
		this.deleteProfileInfo = (TextView) parentView
				.findViewById(R.id.profileDeleteInfo);

	}

	/**
	 * Copies the user data held by the application into the value fields and turns numbers into
	 * display strings; it does not touch the views, so updateValuesForItems must run after it.
	 */
	public void init() {
		// An empty email is treated like null, leaving emailValue null so the display falls back
		// to the raw user data.
		if (app.getUserData().email != null
				&& !"".equals(app.getUserData().email)) {
			emailValue = app.getUserData().email;
		}

		// A city is looked up only when a country is known, because the city code is resolved
		// within that country's ISO code.
		if (app.getUserData().country != null) {
			countryValue = Country.getByIso(getResources(),
					app.getUserData().country);

			// An unknown city code gives null from the reader, and the row then shows the
			// placeholder.
			if (app.getUserData().city != null) {
				City city = CityReader.getCityByCode(getActivity(),
						app.getUserData().city, countryValue.getIso());
				if (city != null) {
					cityValue = city;
				} else {
					cityValue = null;
				}
			} else {
				cityValue = null;
			}
		} else {
			// Without a country cityValue is not assigned here, so it keeps whatever it held
			// before.
			countryValue = null;
		}

		// A height counts only when both a unit and a non-zero value are stored; otherwise every
		// height field is reset to the empty state.
		if (app.getUserData().heightUnit != null) {
			// A stored height of 0 means unset, even if a unit is present.
			if (app.getUserData().height != 0) {
				heightValue = app.getUserData().height;
				heightUnit = HeightUnit.getHeightUnitByString((app
						.getUserData().heightUnit));

				// Centimetres show as the number plus the stored unit in lower case, so 180 with
				// unit "CM" becomes "180 cm". For inches, 70 becomes 70 / 12 = 5 with the feet
				// label and 70 % 12 = 10 with the inch label. Any other unit leaves the string
				// null, and the row shows the placeholder.
				if (HeightUnit.CM.equals(heightUnit)) {
					heightValueString = app.getUserData().height + " "
							+ app.getUserData().heightUnit.toLowerCase();
				} else if (HeightUnit.IN.equals(heightUnit)) {
					// inches are shown as feet and remaining inches
					heightValueString = app.getUserData().height / 12
							+ " "
							+ getResources().getString(
									R.string.setting_height_unit_ft)
							+ " "
							+ app.getUserData().height
							% 12
							+ " "
							+ getResources().getString(
									R.string.setting_height_unit_in);
				}
			} else {
				// Reached when a unit is stored but the height is 0; this is the same reset as the
				// missing-unit case.
				heightUnit = null;
				heightValue = 0;
				heightValueString = defaultEmptyValue;
			}

		} else {
			heightUnit = null;
			heightValue = 0;
			heightValueString = defaultEmptyValue;
		}

		// Weight follows the height rule: it needs a unit and a non-zero value, but it always
		// shows as number plus lower-cased unit, so 75 with "KG" shows "75 kg".
		if (app.getUserData().weightUnit != null) {
			if (app.getUserData().weight != 0) {
				// The display string is built from the raw stored unit text, while weightUnit is
				// parsed from the same text.
				weightValueString = app.getUserData().weight + " "
						+ app.getUserData().weightUnit.toLowerCase();
				weightValue = app.getUserData().weight;
				weightUnit = WeightUnit.getWeightUnitByString(app.getUserData().weightUnit);
			} else {
				weightUnit = null;
				weightValue = 0;
				weightValueString = defaultEmptyValue;
			}
		} else {
			weightUnit = null;
			weightValue = 0;
			weightValueString = defaultEmptyValue;
		}

		// Copied as plain booleans, so these flags always have a value even when no preference was
		// saved.
		relationshipFriends = app.getUserData().relationshipFriends;
		relationshipFlirting = app.getUserData().relationshipFlirting;
		relationshipDating = app.getUserData().relationshipDating;
		relationshipSerious = app.getUserData().relationshipSerious;

		// A null or empty description is stored as the placeholder; getDescriptionValue turns it
		// back into null.
		if (app.getUserData().userDescription != null
				&& !"".equals(app.getUserData().userDescription)) {
			descriptionValue = app.getUserData().userDescription;
		} else {
			descriptionValue = defaultEmptyValue;
		}

		// These three wrapped flags come straight from user data, so they start equal to the
		// stored settings.
		likePublicValue = app.getUserData().likesArePublic;
		favMarkingsValue = app.getUserData().favoriteMarkingsArePublic;

		hibernateValue = app.getUserData().hibernated;
	}

	/**
	 * Renders each row from the value fields, using user data or the placeholder when a field is
	 * empty; every handler calls it again through dialogChanged, so it must read only state and
	 * never change it.
	 */
	private void updateValuesForItems() {

		// A null emailValue falls back to the stored email, which may itself be empty.
		if (emailValue != null) {
			email.setValue(emailValue);
		} else {
			email.setValue(app.getUserData().email);
		}
		if (countryValue != null) {
			country.setValue(countryValue.getName(getResources()));
		} else {
			country.setValue(defaultEmptyValue);
		}
		if (cityValue != null) {
			city.setValue(cityValue.getName());
		} else {
			city.setValue(defaultEmptyValue);
		}
		if (heightValueString != null) {
			height.setValue(heightValueString);
		} else {
			height.setValue(defaultEmptyValue);
		}
		if (weightValueString != null) {
			weight.setValue(weightValueString);
		} else {
			weight.setValue(defaultEmptyValue);
		}

		// All four or none selected show the same "any" text, since both mean no restriction.
		if (relationshipFriends && relationshipFlirting && relationshipDating
				&& relationshipSerious) {
			this.preferredRelations.setValue(getString(R.string.any));
		} else if (!relationshipFriends && !relationshipFlirting
				&& !relationshipDating && !relationshipSerious) {
			this.preferredRelations.setValue(getString(R.string.any));
		} else {
			// Otherwise the short labels of the selected types are joined with "/" in a fixed
			// order: friends and dating give the friends label, "/", then the dating label.
			String preferredRelations = "";
			// Set after the first label is added, so a separator goes only between labels and
			// never in front.
			boolean moreRelations = false;

			if (relationshipFriends) {
				preferredRelations += getString(R.string.friends_short);
				moreRelations = true;
			}
			if (relationshipFlirting) {
				if (moreRelations) {
					preferredRelations += "/";
				}
				preferredRelations += getString(R.string.flirting_short);
				moreRelations = true;
			}
			if (relationshipDating) {
				if (moreRelations) {
					preferredRelations += "/";
				}
				preferredRelations += getString(R.string.dating_short);
				moreRelations = true;
			}
			if (relationshipSerious) {
				if (moreRelations) {
					preferredRelations += "/";
				}
				preferredRelations += getString(R.string.serious_short);
			}
			this.preferredRelations.setValue(preferredRelations);
		}

		// Longer text is cut to its first 16 characters plus "..."; a text of exactly 16
		// characters also gets the ellipsis. init always assigns descriptionValue, so the
		// fallbacks below run only if it later becomes null.
		if (descriptionValue != null) {
			// A 20-character description shows characters 0 to 15 followed by "...".
			if (descriptionValue.length() >= 16) {
				description.setValue(descriptionValue.substring(0, 16) + "...");
			} else {
				description.setValue(descriptionValue);
			}
		} else if (app.getUserData().userDescription != null) {
			if (app.getUserData().userDescription.length() >= 16) {
				description.setValue(app.getUserData().userDescription
						.substring(0, 16) + "...");
			} else {
				description.setValue(app.getUserData().userDescription);
			}
		} else {
			description.setValue(defaultEmptyValue);
		}

		// Shows the edited choice if there is one, otherwise the stored setting, as the yes or no
		// string.
		if (favMarkingsValue != null) {
			favMarkings.setValue(favMarkingsValue ? getString(R.string.yes)
					: getString(R.string.no));
		} else {
			favMarkings
					.setValue(app.getUserData().favoriteMarkingsArePublic ? getString(R.string.yes)
							: getString(R.string.no));
		}

		if (likePublicValue != null) {
			likesPublic.setValue(likePublicValue ? getString(R.string.yes)
					: getString(R.string.no));
		} else {
			likesPublic.setValue(app.getUserData().likesArePublic ? getString(R.string.yes)
					: getString(R.string.no));
		}

		if (hibernateValue != null) {
			hibernateProfile.setValue(hibernateValue ? getString(R.string.yes)
					: getString(R.string.no));
		} else {
			hibernateProfile.setValue(app.getUserData().hibernated ? getString(R.string.yes)
					: getString(R.string.no));
		}
	}

	/**
	 * Sets the fixed titles and info texts; values are rendered separately by
	 * updateValuesForItems.
	 */
	private void initializeGUI() {

		// Mandatory fields
		email.setTitle(getString(R.string.user_profile_email));
		country.setTitle(getString(R.string.user_profile_country));

		// Optional
		city.setTitle(getString(R.string.user_profile_city));
		height.setTitle(getString(R.string.user_profile_height));
		weight.setTitle(getString(R.string.user_profile_weight));
		preferredRelations.setTitle(getString(R.string.user_profile_preferred_relations));
		description.setTitle(getString(R.string.user_profile_my_description));

		// Change password
		this.changePassword.setTitle(getString(R.string.user_profile_change_password));

		// Other settings
		this.favMarkings.setTitle(getString(R.string.user_profile_fav_markings_public_text));
		this.favMarkingsInfo.setText(R.string.user_profile_fav_markings_info);

		this.likesPublic.setTitle(getString(R.string.user_profile_likes_public));
		this.likesPublicInfo.setText(R.string.user_profile_like_info);

		this.hibernateProfile.setTitle(getString(R.string.user_profile_hibernated_profile_text));
		this.hibernateProfileInfo.setText(R.string.user_profile_hibernate_info);

		this.deleteProfileInfo.setText(R.string.user_profile_delete_info);

	}

	/**
	 * Attaches a handler to every editable row. Each opens a child dialog, writes the choice into
	 * the value fields, then calls dialogChanged to close that child and redraw. Exceptions inside
	 * item handlers are printed and leave the fields as they were.
	 */
	private void initializeClickHandlers() {
		// The child dialog's item listener is set after show, so it must be in place before the
		// user can pick.
		this.country.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CountryListDialog dialog = new CountryListDialog();
				dialog.setSelectedCountry(UserProfileDialog.this.countryValue);
				dialog.show(getActivity().getSupportFragmentManager(),
						"SettingDialog");

				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							Country selectedItem = (Country) ((Adapter) arg0
									.getAdapter())
									.getItem(arg2);
							// The picked country replaces the old one, and the city is cleared in
							// the next step, because a city from another country would no longer
							// be valid.
							UserProfileDialog.this.countryValue = selectedItem;
							UserProfileDialog.this.cityValue = null;
							dialogChanged(dialog);
						} catch (Exception e) {
							// A failed cast or lookup is only printed; the child dialog stays open
							// and no field changes.
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});

		// A city can be chosen only after a country is set; without one a toast asks for a
		// country.
		this.city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The country is passed to the city list so it offers only that country's cities.
				if (UserProfileDialog.this.countryValue != null
						&& !UserProfileDialog.this.countryValue.equals("")) {
					final CityListDialog cityDialog = new CityListDialog();
					cityDialog.setSelectedCountry(UserProfileDialog.this.countryValue);
					cityDialog.setSelectedCity(UserProfileDialog.this.cityValue);
					cityDialog.show(getActivity().getSupportFragmentManager(),
							"SettingDialog");

					// The empty entry clears the city and closes the list.
					cityDialog.setEmptyClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserProfileDialog.this.cityValue = null;
							dialogChanged(cityDialog);
						}
					});

					cityDialog
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									try {

										City selectedItem = (City) ((Adapter) arg0
												.getAdapter())
												.getItem(arg2);
										UserProfileDialog.this.cityValue = selectedItem;
										dialogChanged(cityDialog);
									} catch (Exception e) {
										System.err.println("Caught Exception: "
												+ e.getMessage());
									}
								}
							});
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.choose_country_first),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Builds a four-item multi-choice dialog whose checks start from the current flags.
		this.preferredRelations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = 0;
				// Labels follow the declaration order of Relationship.values(), and the checkbox
				// listener maps indexes 0 to 3 to friends, flirting, dating and serious, so both
				// rely on that order.
				CharSequence items[] = new CharSequence[Relationship.values().length];
				for (Relationship relationship : Relationship.values()) {
					String relationshipString = null;
					if (relationship.equals(Relationship.FRIENDS)) {
						relationshipString = getString(R.string.ffriends);
					} else if (relationship.equals(Relationship.FLIRTING)) {
						relationshipString = getString(R.string.flirting);
					} else if (relationship.equals(Relationship.DATING)) {
						relationshipString = getString(R.string.ddating);
					} else if (relationship.equals(Relationship.SERIOUS)) {
						relationshipString = getString(R.string.serious);
					}
					items[i] = relationshipString;
					i++;
				}
				// Kept in step with each toggle, while the fields below are the values actually
				// used.
				final boolean itemsChecked[] = {
						UserProfileDialog.this.relationshipFriends,
						UserProfileDialog.this.relationshipFlirting,
						UserProfileDialog.this.relationshipDating,
						UserProfileDialog.this.relationshipSerious };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserProfileDialog.this.getActivity());
				builder.setTitle(getString(R.string.preferred_relationship_types));
				// OK only redraws the rows; the flags were already written as each box was
				// toggled, so dismissing the dialog another way keeps the toggles but leaves the
				// row text unchanged.
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateValuesForItems();
							}
						});

				// A fresh array of the current flags sets the starting checks; the platform dialog
				// updates that array itself.
				builder.setMultiChoiceItems(
						items,
						new boolean[] {
								UserProfileDialog.this.relationshipFriends,
								UserProfileDialog.this.relationshipFlirting,
								UserProfileDialog.this.relationshipDating,
								UserProfileDialog.this.relationshipSerious },
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Each toggle writes its flag at once; both branches assign
								// isChecked to the field picked by the index.
								itemsChecked[which] = isChecked;

								if (isChecked) {
									if (which == 0) {
										UserProfileDialog.this.relationshipFriends = isChecked;
									} else if (which == 1) {
										UserProfileDialog.this.relationshipFlirting = isChecked;
									} else if (which == 2) {
										UserProfileDialog.this.relationshipDating = isChecked;
									} else if (which == 3) {
										UserProfileDialog.this.relationshipSerious = isChecked;
									}
								} else {
									if (which == 0) {
										UserProfileDialog.this.relationshipFriends = isChecked;
									} else if (which == 1) {
										UserProfileDialog.this.relationshipFlirting = isChecked;
									} else if (which == 2) {
										UserProfileDialog.this.relationshipDating = isChecked;
									} else if (which == 3) {
										UserProfileDialog.this.relationshipSerious = isChecked;
									}
								}
							}
						});

				builder.show();

			}
		});

		// Opens the shared height and weight list in height mode and marks the current height
		// string as selected.
		this.height.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final HeightAndWeightListDialog heightDialog = new HeightAndWeightListDialog();
				// The list type must be set before show so the dialog builds height entries.
				heightDialog.setDialogtpye(HeightAndWeightListDialog.DialogType.HEIGHT);
				heightDialog.show(getActivity().getSupportFragmentManager(),
						"SettingDialog");
				// The current selection is passed after show; a null string means nothing is set.
				heightDialog
						.setSelectedHeight(UserProfileDialog.this.heightValueString);

				// The empty entry clears the string and value but keeps heightUnit; the row then
				// shows the placeholder because the string is null.
				heightDialog.setEmptyClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list is reset to zero in centimetres whatever unit was in use
						// before.
						String emptyHeight = "0 " + HeightUnit.CM.getDisplayValue();
						heightDialog.setSelectedHeight(emptyHeight);
						UserProfileDialog.this.heightValueString = null;
						UserProfileDialog.this.heightValue = 0;
						dialogChanged(heightDialog);
					}
				});

				heightDialog
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								try {
									String selectedItem = ((Adapter) arg0
											.getAdapter()).getItem(arg2)
											.toString();
									// The picked text becomes the displayed string, and the list
									// dialog parses it back into an integer and reports its unit.
									UserProfileDialog.this.heightValueString = selectedItem;
									UserProfileDialog.this.heightValue = heightDialog
											.getIntegerValueOfHeight(UserProfileDialog.this.heightValueString);
									UserProfileDialog.this.heightUnit = heightDialog.getHeightUnit();
									
									// Unit and height are also written straight into the shared
									// user data, so a picked height reaches it before Done or
									// Cancel is pressed.
									app.getUserData().heightUnit = HeightUnit.getValueStringRepresentation(UserProfileDialog.this.heightUnit);
									app.getUserData().height = UserProfileDialog.this.heightValue;
									
									dialogChanged(heightDialog);
								} catch (Exception e) {
									System.err.println("Caught Exception: "
											+ e.getMessage());
								}
							}
						});
			}
		});

		// Works like the height row, using the list in weight mode.
		this.weight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final HeightAndWeightListDialog weightDialog = new HeightAndWeightListDialog();
				weightDialog.setDialogtpye(HeightAndWeightListDialog.DialogType.WEIGHT);
				weightDialog.show(getActivity().getSupportFragmentManager(),
						"SettingDialog");
				weightDialog
						.setSelectedWeight(UserProfileDialog.this.weightValueString);

				weightDialog.setEmptyClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The zero entry uses the unit the application reports for the user, not
						// the last unit picked here.
						String emptyWeight = "0 " + app.getUserWeightUnit().getDisplayValue();
						weightDialog.setSelectedWeight(emptyWeight);						
						UserProfileDialog.this.weightValueString = null;
						UserProfileDialog.this.weightValue = 0;
						dialogChanged(weightDialog);
					}
				});

				weightDialog
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								try {
									String selectedItem = ((Adapter) arg0
											.getAdapter()).getItem(arg2)
											.toString();

									UserProfileDialog.this.weightValueString = selectedItem;									
									UserProfileDialog.this.weightValue = weightDialog
											.getIntegerValueOfWeight(UserProfileDialog.this.weightValueString);
									UserProfileDialog.this.weightUnit = weightDialog.getWeightUnit();
									
									// As with height, a picked weight and unit are written into
									// the shared user data at once.
									app.getUserData().weightUnit = WeightUnit.getValueStringRepresentation(UserProfileDialog.this.weightUnit);
									app.getUserData().weight = UserProfileDialog.this.weightValue;
									
									dialogChanged(weightDialog);
								} catch (Exception e) {
									System.err.println("Caught Exception: "
											+ e.getMessage());
								}
							}
						});
			}
		});

		// Opens an email input dialog that starts from the current value; the entry is stored
		// without checks here.
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputDialog emailDialog = new TextInputDialog();
				emailDialog.setInputMode(TextInputDialog.TextInputType.INPUT_EMAIL);
				emailDialog.setDefaultValue(emailValue);
				emailDialog.setTitle(getResources().getString(
						R.string.enter_your_email));
				emailDialog.show(getActivity().getSupportFragmentManager(),
						"SettingDialog");

				emailDialog
						.setOkListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// OK replaces emailValue with whatever the input holds, then
								// redraws.
								UserProfileDialog.this.emailValue = emailDialog
										.getValue();
								dialogChanged(emailDialog);
							}
						});
			}
		});

		// Opens a text input for the description, which is stored with the placeholder standing
		// for "empty".
		description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputDialog descriptionDialog = new TextInputDialog();
				// The placeholder is not shown as text to edit, so the input starts empty when no
				// description is set.
				if (descriptionValue.equals(defaultEmptyValue)) {
					descriptionDialog.setDefaultValue("");
				} else {
					descriptionDialog.setDefaultValue(descriptionValue);
				}

				descriptionDialog.setTitle(getResources().getString(
						R.string.introduce_yourself));
				descriptionDialog.show(getActivity()
						.getSupportFragmentManager(), "SettingDialog");

				descriptionDialog
						.setOkListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Clearing the text stores the placeholder again, which
								// getDescriptionValue later turns into null.
								if (descriptionDialog.getValue().equals("")) {
									UserProfileDialog.this.descriptionValue = defaultEmptyValue;
								} else {
									UserProfileDialog.this.descriptionValue = descriptionDialog
											.getValue();
								}
								dialogChanged(descriptionDialog);
							}
						});
			}
		});

		// Opens a dialog with two password fields; a new password takes effect only through
		// passwordValue, which the host reads after Done.
		this.changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChangePasswordDialog passwordDialog = new ChangePasswordDialog();
				// The input always starts empty, never showing the current password.
				passwordDialog.setDefaultValue("");
				passwordDialog.setInputMode(ChangePasswordDialog.TextInputType.INPUT_PASSWORD);

				passwordDialog.setTitle(getResources().getString(
						R.string.user_profile_change_password));
				passwordDialog.show(getActivity().getSupportFragmentManager(),
						"ChangePasswordDialog");

				passwordDialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = passwordDialog.getPasswordValue();
						String passwordAgain = passwordDialog
								.getPasswordAgainValue();

						// If either field is empty, the mismatch message is shown and its OK opens
						// the same password dialog again with the same listener.
						if ("".equals(password) || "".equals(passwordAgain)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage(getResources().getString(
									R.string.change_password_do_not_match));
							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											passwordDialog
													.show(getActivity()
															.getSupportFragmentManager(),
															"ChangePasswordDialog");
										}
									});
							builder.show();
						} else {
							// Only two equal, non-empty entries are accepted.
							if (password.equals(passwordAgain)) {
								// Stores what Utils.computeSumNoException returns for the entry,
								// not the entry as typed.
								passwordValue = Utils
										.computeSumNoException(password);
								// The toast uses the Done button's own label as its format
								// argument, telling the user the change applies only after
								// pressing Done.
								Toast.makeText(
										getActivity(),
										getResources()
												.getString(
														R.string.user_profile_password_cahnge_after_done,
														getResources()
																.getString(
																		R.string.done)),
										Toast.LENGTH_SHORT).show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage(getResources().getString(
										R.string.change_password_do_not_match));
								builder.setNeutralButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												passwordDialog
														.show(getActivity()
																.getSupportFragmentManager(),
																"ChangePasswordDialog");
											}
										});
								builder.show();
							}
						}
					}
				});
			}
		});

		// The yes/no dialog starts on the stored setting from user data, not on an earlier edit
		// still pending.
		this.favMarkings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChooseYesOrNoDialog dialog = new ChooseYesOrNoDialog();
				dialog.setInputMode(InputMode.NORMAL);
				dialog.setTitle(getResources().getString(
						R.string.user_profile_fav_markings_public_text));
				// The preselection reads user data, so after picking a different value and
				// reopening, the old stored value is shown.
				if (app.getUserData().favoriteMarkingsArePublic) {
					dialog.setSelectedValueString(getResources().getString(
							R.string.yes));
				} else {

					dialog.setSelectedValueString(getResources().getString(
							R.string.no));
				}
				dialog.show(getActivity().getSupportFragmentManager(),
						"FavMarkingsDialog");

				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// The picked item is compared with the localised yes and no strings.
							// Only a choice that differs from the stored setting writes
							// favMarkingsValue; a matching choice just closes the dialog and
							// redraws.
							if (((String) ((Adapter) arg0.getAdapter())
									.getItem(arg2)).equals(getResources()
									.getString(R.string.yes))) {
								// "Yes" while the setting is already public changes nothing.
								if (app.getUserData().favoriteMarkingsArePublic) {
									dialogChanged(dialog);
								} else {
									favMarkingsValue = true;
									dialogChanged(dialog);
								}
							} else if (((String) ((Adapter) arg0.getAdapter())
									.getItem(arg2)).equals(getResources()
									.getString(R.string.no))) {
								if (app.getUserData().favoriteMarkingsArePublic) {
									favMarkingsValue = false;
									dialogChanged(dialog);
								} else {
									dialogChanged(dialog);
								}
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});

		// Same flow as the favourite-markings row, for the likes setting.
		this.likesPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChooseYesOrNoDialog dialog = new ChooseYesOrNoDialog();
				dialog.setInputMode(InputMode.NORMAL);
				dialog.setTitle(getResources().getString(
						R.string.user_profile_likes_public_text));
				if (app.getUserData().likesArePublic) {
					dialog.setSelectedValueString(getResources().getString(
							R.string.yes));
				} else {
					dialog.setSelectedValueString(getResources().getString(
							R.string.no));
				}
				dialog.show(getActivity().getSupportFragmentManager(),
						"LikesMarkingsDialog");

				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							if (((String) ((Adapter) arg0.getAdapter())
									.getItem(arg2)).equals(getResources()
									.getString(R.string.yes))) {
								if (app.getUserData().likesArePublic) {
									dialogChanged(dialog);
								} else {
									likePublicValue = true;
									dialogChanged(dialog);
								}
							} else if (((String) ((Adapter) arg0.getAdapter())
									.getItem(arg2)).equals(getResources()
									.getString(R.string.no))) {
								if (app.getUserData().likesArePublic) {
									likePublicValue = false;
									dialogChanged(dialog);
								} else {
									dialogChanged(dialog);
								}
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});

		// Hibernation goes through two steps: an info dialog explains the effect, and its OK opens
		// the yes/no choice.
		this.hibernateProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getResources().getString(
						R.string.profile_hibernation_title));

				// The message depends on the stored state: turning hibernation off when it is on,
				// or on when it is off.
				if (app.getUserData().hibernated) {
					builder.setMessage(getResources().getString(
							R.string.profile_hibernation_disable_info));
				} else {
					builder.setMessage(getResources().getString(
							R.string.profile_hibernation_enable_info));
				}

				// The yes/no dialog is created only when OK is pressed, so closing the info dialog
				// any other way changes nothing.
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final ChooseYesOrNoDialog yesOrNoDialog = new ChooseYesOrNoDialog();
								yesOrNoDialog.setInputMode(InputMode.NORMAL);
								yesOrNoDialog
										.setTitle(getResources()
												.getString(
														R.string.hibernate_yout_profile_title));
								if (app.getUserData().hibernated) {
									yesOrNoDialog.setSelectedValueString(getResources()
											.getString(R.string.yes));
								} else {
									yesOrNoDialog.setSelectedValueString(getResources()
											.getString(R.string.no));
								}
								yesOrNoDialog.show(getActivity().getSupportFragmentManager(),
										"HibernateProfileDialog");

								yesOrNoDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												try {
													if (((String) ((Adapter) arg0
															.getAdapter())
															.getItem(arg2))
															.equals(getResources()
																	.getString(
																			R.string.yes))) {
														// As with the other yes/no rows, hibernateValue is
														// written only when the choice differs from the
														// stored state.
														if (app.getUserData().hibernated) {
															dialogChanged(yesOrNoDialog);
														} else {
															hibernateValue = true;
															dialogChanged(yesOrNoDialog);
														}
													} else if (((String) ((Adapter) arg0
															.getAdapter())
															.getItem(arg2))
															.equals(getResources()
																	.getString(
																			R.string.no))) {
														if (app.getUserData().hibernated) {
															hibernateValue = false;
															dialogChanged(yesOrNoDialog);
														} else {
															dialogChanged(yesOrNoDialog);
														}
													}
												} catch (Exception e) {
													System.err
															.println("Caught Exception: "
																	+ e.getMessage());
												}
											}
										});
							}
						});
				builder.show();
			}
		});

		// Asks for confirmation first; with no cancel listener given, declining only closes the
		// confirmation.
		this.deleteProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FacereviewSherlockDialogFragment
						.presentConfirmationDialogWithMessageAndListener(
								getActivity(),
								getResources().getString(
										R.string.user_profile_delete_info),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The delete request is started on a new thread, off the
										// UI thread that delivered the click.
										new Thread() {
											@Override
											public void run() {
												
												doAccountDelete();																								
											}
										}.start();
									}
								}, null);
			}
		});
	}

	/**
	 * Sends the account delete request through the application's data access object. On a
	 * completed request it logs the response code, logs the user out, shows a success toast and
	 * dismisses this dialog; on error it only logs.
	 */
	private void doAccountDelete() {
		// Kept in a local so the anonymous callback can call this dialog's methods.
		final UserProfileDialog ent = this;

		MashapeCallback<SimpleSuccessfulResponse> deleteAcccountCallback = new MashapeCallback<SimpleSuccessfulResponse>() {
			@Override
			public void requestCompleted(
					final MashapeResponse<SimpleSuccessfulResponse> response) {
				Log.d(LOG_TAG,
						"Server call \"delete\" returned with response code: "
								+ response.getCode());

				// Logout happens for any completed response, whatever its code; only the error
				// callback skips it.
				app.logout();

				ent.onSuccessfullAccountDelete();
				ent.dismiss();
			}

			@Override
			public void errorOccurred(final Exception exception) {
				// Errors are only logged; the profile dialog stays open and the user gets no
				// message.
				Log.d(LOG_TAG,
						"Server call \"delete\" returned with exception: "
								+ exception.getMessage());
			}
		};

		// Returns once the request is handed to the data access object; the result arrives through
		// the callback.
		app.getDao().delete(deleteAcccountCallback);
	}

	/**
	 * Posts the success toast to the UI thread, since the delete callback may arrive on another
	 * thread; it needs the fragment to still be attached to an activity.
	 */
	private void onSuccessfullAccountDelete() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						getActivity(),
						getResources().getString(
									R.string.user_profile_delete_successfull),
						Toast.LENGTH_LONG).show();				
			}
		});
	}
	
	/**
	 * Shared by every child dialog: it closes the child if given, then redraws all rows from the
	 * fields, so every edit becomes visible at once.
	 */
	private void dialogChanged(DialogFragment dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Redraws every row rather than only the changed one, which keeps rows that depend on each
		// other, such as country and city, in step.
		updateValuesForItems();
	}

	/**
	 * Must be called before the dialog is created, because the listener is read only while the
	 * builder is set up.
	 */
	public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Must be set before the dialog is created, or no Done button is added.
	 */
	public void setDoneListener(DialogInterface.OnClickListener doneListener) {
		this.doneListener = doneListener;
	}

	/**
	 * Exposes the row view itself, which is bound only after onCreateDialog has run.
	 */
	public FormItem getPreferredRelations() {
		return preferredRelations;
	}

	/**
	 * Each flag reflects every toggle made in the preferences dialog, even without pressing its
	 * OK.
	 */
	public boolean isRelationshipFriends() {
		return relationshipFriends;
	}

	public boolean isRelationshipFlirting() {
		return relationshipFlirting;
	}

	public boolean isRelationshipDating() {
		return relationshipDating;
	}

	public boolean isRelationshipSerious() {
		return relationshipSerious;
	}

	/**
	 * Null when the stored email was empty and no new one was entered.
	 */
	public String getEmailValue() {
		return emailValue;
	}

	/**
	 * Country and city may be null; picking a new country always leaves the city null until one is
	 * chosen again.
	 */
	public Country getCountryValue() {
		return countryValue;
	}

	public City getCityValue() {
		return cityValue;
	}

	/**
	 * Null after the empty height entry was picked, or the placeholder when no height was stored
	 * at start.
	 */
	public String getHeightValueString() {
		return heightValueString;
	}

	/**
	 * Used by the host after Done, where an empty description must read as null.
	 */
	public String getDescriptionValue() {
		// The placeholder stands for no description, so none is sent.
		return defaultEmptyValue.equals(descriptionValue) ? null : descriptionValue;
	}

	/**
	 * These three may differ from the stored settings only after a yes/no choice that changed
	 * them.
	 */
	public Boolean getFavMarkingsValue() {
		return favMarkingsValue;
	}

	public Boolean getLikePublicValue() {
		return likePublicValue;
	}

	public Boolean getHibernateValue() {
		return hibernateValue;
	}

	/**
	 * Zero means no height or weight is set.
	 */
	public int getHeightValue() {
		return heightValue;
	}

	public int getWeightValue() {
		return weightValue;
	}

	/**
	 * Null when no valid unit was stored and none has been picked since.
	 */
	public HeightUnit getHeightUnit() {
		return heightUnit;
	}

	public WeightUnit getWeightUnit() {
		return weightUnit;
	}

	/**
	 * The stored password unless a change was confirmed, in which case it holds what
	 * Utils.computeSumNoException returned for the new entry.
	 */
	public String getPasswordValue() {
		return passwordValue;
	}

	/**
	 * Replaces the value that getPasswordValue returns.
	 */
	public void setPasswordValue(String passwordValue) {
		this.passwordValue = passwordValue;
	}
}
