/*
 * Presents a registration form as an AlertDialog that must be hosted as a child of a
 * PersonalSettingsFragment. Each form row opens its own picker or text dialog, writes the choice
 * into a field of this fragment, and then calls dialogChanged, which rebuilds every row label and
 * recomputes whether the mandatory fields are filled. The Done button reads those fields, runs
 * Validator, and passes everything to the app DAO's register call; a successful response shows a
 * congratulation dialog whose OK logs the user in. The entered values survive recreation through
 * onSaveInstanceState and the restore block at the top of onCreateDialog, which share the KEY_
 * constants.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.InputMode;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.data.Validator;
import com.priverix.facereview.fragments.dialogs.TextInputDialog.TextInputType;
import com.priverix.facereview.fragments.tabs.PersonalSettingsFragment;
import com.priverix.facereview.view.FormItem;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Relationship;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;

import java.util.Calendar;

/**
 * Holds the form state in plain fields that the row handlers, the Done button and the save/restore
 * code all read and write; the parent fragment is reached with getParentFragment and is cast to
 * PersonalSettingsFragment in the callbacks.
 */
public class RegistrationDialog extends SherlockDialogFragment {

	/**
	 * Row views taken from the inflated layout in onCreateDialog; each row gets its click handler
	 * in initializeClickHandlers and its label from updateValuesForItems.
	 */
	private FormItem name, email, country, city, height, weight, age, gender,
			passw, passwAgain, description, relationship, sexualOrientation;
	private TextView optionalFieldsTitle, mandatoryFieldsTitle;
	private CheckBox acceptEmailNotifCheckbox;
	/**
	 * Zero means not chosen for ageValue and birthyear, both when labelling and when saving state.
	 */
	private int ageValue, weightValue, heightValue, birthyear;
	private String nameValue, emailValue, passwValue, passwAgainValue,
			descriptionValue, heightValueString, weightValueString, sexualOrientationValueString;
	private Country countryValue;
	private City cityValue;
	private SexualOrientation sexualOrientationValue;
	private HeightUnit heightUnitValue, heightUnit;
	private WeightUnit weightUnitValue, weightUnit;
	/**
	 * Set in onCreateDialog and used later by the description fallback, the unit handlers and the
	 * register and login calls.
	 */
	FaceReviewApplication app;
	private Sex genderValue;
	/**
	 * Boxed so that null can mark first creation; onCreateDialog gives all four relationship flags
	 * and acceptEmailNotif values before anything unboxes them.
	 */
	private Boolean relationshipFriends, relationshipDating, relationshipFlirting,
			relationshipSerious, acceptEmailNotif;
	private DialogInterface.OnClickListener doneListener, cancelListener;
	/**
	 * Recomputed on each updateValuesForItems call and read by the Done button.
	 */
	private boolean mandatoryFieldsFilled;
	private TextView acceptEmailNotifInfo;
	private Button userNameInfo;

	/**
	 * No arguments are put in a Bundle; every value starts unset and comes from user input or
	 * saved state.
	 */
	public static RegistrationDialog newInstance() {
		RegistrationDialog dialog = new RegistrationDialog();
		return dialog;
	}

	/**
	 * Restores saved values, inflates the form, wires the Done and Cancel buttons, fills the row
	 * labels and attaches the row handlers, in that order. Labels need the restored values and the
	 * row views, so updateValuesForItems must run after both.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog returned by the superclass is discarded; the AlertDialog built below is the
		// one shown.
		super.onCreateDialog(savedInstanceState);
		
		// A missing String or Serializable key reads back as null and a missing int as 0, which
		// the code treats as unset, matching what onSaveInstanceState leaves out.
		if (savedInstanceState != null) {
			this.nameValue = savedInstanceState.getString(KEY_NAME);
			this.passwValue = savedInstanceState.getString(KEY_PASSW);
			// Both password fields come from the single KEY_PASSW entry, which is saved only when
			// the two passwords were equal and non-empty.
			this.passwAgainValue = savedInstanceState.getString(KEY_PASSW);
			this.emailValue = savedInstanceState.getString(KEY_EMAIL);
			this.countryValue = (Country) savedInstanceState.getSerializable(KEY_COUNTRY);
			this.ageValue = savedInstanceState.getInt(KEY_AGE);
			this.birthyear = savedInstanceState.getInt(KEY_BIRTH_YEAR);
			this.genderValue = (Sex) savedInstanceState.getSerializable(KEY_GENDER);
			this.sexualOrientationValueString = savedInstanceState.getString(KEY_SEXUAL_ORIENTATION_STRING);
			this.sexualOrientationValue = (SexualOrientation) savedInstanceState.getSerializable(KEY_SEXUAL_ORIENTATION);
			// getBoolean always yields a value (false when absent), so after a restore
			// acceptEmailNotif is non-null and the default below is skipped.
			this.acceptEmailNotif = savedInstanceState.getBoolean(KEY_EMAIL_NOTIFICATION);
			this.cityValue = (City) savedInstanceState.getSerializable(KEY_CITY);
			this.heightValueString = savedInstanceState.getString(KEY_HEIGHT);
			this.weightValueString = savedInstanceState.getString(KEY_WEIGHT);
			this.heightValue = savedInstanceState.getInt(KEY_HEIGHT_VALUE);
			this.weightValue = savedInstanceState.getInt(KEY_WEIGHT_VALUE);
			// All four relationship flags are set here together, so on recreation they are never
			// null and the first-creation default further down does not apply.
			this.relationshipFriends = savedInstanceState.getBoolean(KEY_RELATIONSHIP_FRIENDS);
			this.relationshipDating = savedInstanceState.getBoolean(KEY_RELATIONSHIP_DATING);
			this.relationshipFlirting = savedInstanceState.getBoolean(KEY_RELATIONSHIP_FLIRTING);
			this.relationshipSerious = savedInstanceState.getBoolean(KEY_RELATIONSHIP_SERIOUS);
			this.descriptionValue = savedInstanceState.getString(KEY_DESCRIPTION);
		}
		
		// The inflater and the AlertDialog use the parent fragment's activity, so this fragment
		// requires a parent fragment attached to an activity when the dialog is created.
		LayoutInflater inflater = (LayoutInflater) getParentFragment().getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent view; the layout becomes the content of the AlertDialog through
		// setView.
		View view = inflater.inflate(R.layout.registration_view, null);

		app = (FaceReviewApplication) getParentFragment().getActivity().getApplicationContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(getParentFragment().getActivity());
		builder.setTitle(getResources().getString(R.string.registration))
				.setView(view);

		// Captured as final so that the nested listeners can still reach the parent after this
		// dialog has been dismissed by the button press.
		final Fragment parentFragment = getParentFragment();
		// Runs when Done is pressed. Any IllegalArgumentException raised in the block is shown as
		// an error whose OK reopens registration; any other exception is printed and reported with
		// no message or listener.
		builder.setPositiveButton(R.string.done,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// The Boolean fields are unboxed into locals here, before the
							// mandatory check, and these locals are what register receives.
							boolean relationshipFriends = isRelationshipFriends();
							boolean relationshipFlirting = isRelationshipFlirting();
							boolean relationshipDating = isRelationshipDating();
							boolean relationshipSerious = isRelationshipSerious();
							
							// Relies on the flag from the last updateValuesForItems call, which
							// every row handler triggers through dialogChanged, so it reflects the
							// current values.
							if (isMandatoryFieldsFilled()) {
								final String userName = getNameValue();
								final String email = getEmailValue();
								final Sex gender = getGenderValue();
								final Country country = getCountryValue();
								final int birthyear = getBirthyearValue();
								final City city = getCityValue();
								// A stored -1 is sent as 0; otherwise the value from the height
								// handler is passed through, and 0 is what the clear action
								// leaves.
								final int height = getHeightValue() != -1 ? getHeightValue() : 0;
								// Units come from the application, not from the fields of this
								// dialog; the height and weight handlers set the user data unit
								// when a value is picked.
								final HeightUnit heightUnit = app.getUserHeightUnit();
								final int weight = getWeightValue() != -1 ? getWeightValue() : 0;
								final WeightUnit weightUnit = app.getUserWeightUnit();
								final String description = getDescriptionValue();
								// The password is passed through Utils.computeSumNoException once;
								// that result goes to register and to the later login, while
								// Validator still gets the plain entries.
								final String encryptedPassw = Utils.computeSumNoException(getPasswValue());
								final SexualOrientation sexualOrientation = getSexualOrientationValue();
								// Unboxes acceptEmailNotif, which onCreateDialog has made non-null
								// by default or restore.
								final boolean allowContacts = getAllowContactsValue();
						
							// Receives the plain password and its repeat so both entries can be
							// compared; register is reached only if this call returns without
							// throwing.
							new Validator().validateRegistration(getParentFragment().getActivity(),
									userName, 
									email, 
									gender, 
									country, 
									birthyear, 
									description,
									getPasswValue(), 
									getPasswAgainValue());							

						// The listener handed to the callback reopens the registration dialog
						// through the parent; only requestCompleted is overridden here.
						FaceReviewCallback<SimpleSuccessfulResponse> registrationCallback = new FaceReviewCallback<SimpleSuccessfulResponse>(
								getParentFragment().getActivity(), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((PersonalSettingsFragment) parentFragment)
										.presentRegistrationDialog();
										
									}
								}) {
							// Handles a completed registration by showing a success dialog built
							// from the captured parent fragment.
							@Override
							public void requestCompleted(
									MashapeResponse<SimpleSuccessfulResponse> response) {
								// The dialog is built inside runOnUiThread so that its creation
								// and display take place on the activity's UI thread, whatever
								// thread requestCompleted is called on.
								parentFragment.getActivity().runOnUiThread(
										new Runnable() {
											
											@Override
											public void run() {
												
												AlertDialog dialog = new AlertDialog.Builder(parentFragment.getActivity())
												.setTitle(R.string.congratulations)
												.setMessage(R.string.yourRegistrationWasSuccessful)
												.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(
															DialogInterface dialog, int which) {
														// Logs in with the same computed password string
														// that was registered, then moves the parent to its
														// flirt tab.
														app.loginAfterRegistration(userName, encryptedPassw);
														((PersonalSettingsFragment) parentFragment).jumptToFlirtTab();
														
													}
												}).create();
												dialog.show();
											}
										});
							}
						};

						//register user
						app.getDao().register(userName,
								email, gender, country, city, birthyear,
								height, heightUnit, weight, weightUnit,
								description, encryptedPassw,
								sexualOrientation, relationshipFriends,
								relationshipFlirting, relationshipDating,
								relationshipSerious, allowContacts,
								registrationCallback);

							} else {
								((PersonalSettingsFragment) getParentFragment()).presentErrorDialogWithMessageAndListener(
										getResources().getString(
												R.string.fill_mandatory_fields),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												((PersonalSettingsFragment) parentFragment)
														.presentRegistrationDialog();

											}
										});
							}
							
						} catch (IllegalArgumentException e) {
							((PersonalSettingsFragment) getParentFragment()).presentErrorDialogWithMessageAndListener(
									e.getMessage(),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											((PersonalSettingsFragment) parentFragment)
													.presentRegistrationDialog();

										}
									});
						} catch (Exception e) {
							// Falls back to a generic error: both the message and the listener
							// passed to the parent are null.
							System.out.println("reg exception");
							e.printStackTrace();
							((PersonalSettingsFragment) getParentFragment())
									.presentErrorDialogWithMessageAndListener(
											null, null);
						}
					}
				});

		// cancelListener is read now, so setCancelListener has effect only if it is called before
		// onCreateDialog runs.
		builder.setNegativeButton(R.string.cancel, cancelListener);

		// Each findViewById result is cast to its row type and must exist in registration_view,
		// since updateValuesForItems sets a value on every row.
		name = (FormItem) view.findViewById(R.id.reg_name);

		mandatoryFieldsTitle = (TextView) view.findViewById(R.id.mandatoryFieldsTitle);
		mandatoryFieldsTitle.setText(getResources().getString(R.string.reg_mandatory_fields));
		
		userNameInfo = (Button) view.findViewById(R.id.userNameInfo);
		
		passw = (FormItem) view.findViewById(R.id.reg_passw);

		passwAgain = (FormItem) view.findViewById(R.id.reg_passw_again);

		email = (FormItem) view.findViewById(R.id.reg_email);

		country = (FormItem) view.findViewById(R.id.reg_country);

		age = (FormItem) view.findViewById(R.id.reg_age);

		gender = (FormItem) view.findViewById(R.id.reg_gender);

		sexualOrientation = (FormItem) view.findViewById(R.id.reg_sexual_orientation);

		optionalFieldsTitle = (TextView) view.findViewById(R.id.optionalFieldsTitle);
		optionalFieldsTitle.setText(getResources().getString(R.string.reg_optional_fields));
		
		city = (FormItem) view.findViewById(R.id.reg_city);

		height = (FormItem) view.findViewById(R.id.reg_height);

		weight = (FormItem) view.findViewById(R.id.reg_weight);

		relationship = (FormItem) view.findViewById(R.id.reg_relationship);

		description = (FormItem) view.findViewById(R.id.reg_description);
		
		acceptEmailNotifCheckbox = (CheckBox) view.findViewById(R.id.reg_accept_email_notif);
		
		acceptEmailNotifInfo = (TextView) view.findViewById(R.id.accept_email_notif_info);
		acceptEmailNotifInfo.setText(R.string.acceptEmailNotifInfo);

		
		// All four are null only when nothing was restored, so every relationship type starts
		// selected on first creation.
		if(relationshipFriends == null && relationshipFlirting == null && relationshipDating == null && relationshipSerious == null){
    		relationshipDating = relationshipFlirting = relationshipFriends = relationshipSerious = true;
    	}
		// This runs after the bundle restore. The notification choice defaults to true only on
		// first creation, and the checkbox state is set from this field.
		if (acceptEmailNotif == null) {
			acceptEmailNotif = true;
		}
		acceptEmailNotifCheckbox.setChecked(acceptEmailNotif);

		initializeGUI();
		// Fills labels and the mandatory flag from the restored or default values before any
		// handler can change them.
		updateValuesForItems();
		// Attaches handlers after the labels are set; each handler captures the row views and
		// dialogChanged.
		initializeClickHandlers();
		return builder.create();
	}

	private void initializeGUI() {

	}

	/**
	 * Rewrites every row label from the current fields and recomputes mandatoryFieldsFilled. The
	 * flag starts true and is cleared by a missing name, gender, country, email, age, sexual
	 * orientation or either password; city, height, weight, relationship and description never
	 * affect it.
	 */
	private void updateValuesForItems() {
		mandatoryFieldsFilled = true;
		
		// The same placeholder string is used for every unset row.
		String defaultEmptyValue = getResources()
				.getString(Utils.getEmptyValueStringId(InputMode.NORMAL));

		name.setValue(nameValue != null ? nameValue.toString()
				: defaultEmptyValue);

		// An empty name counts as missing, the same as null.
		if(nameValue == null || "".equals(nameValue)){
			mandatoryFieldsFilled = false;
		}
		
		gender.setValue(genderValue != null ? genderValue
				.getDisplayValue(getParentFragment().getActivity()) : defaultEmptyValue);
		if(genderValue == null || "".equals(genderValue)){
			mandatoryFieldsFilled = false;
		}
		
		country.setValue(countryValue != null ? countryValue
				.getName(getResources()) : defaultEmptyValue);
		if(countryValue == null || "".equals(countryValue)){
			mandatoryFieldsFilled = false;
		}

		// City is optional and only labelled; it does not touch the mandatory flag.
		city.setValue(cityValue != null ? cityValue.getName()
				: defaultEmptyValue);
		
		email.setValue(emailValue != null ? emailValue : defaultEmptyValue);
		if(emailValue == null |"".equals(emailValue)){
			mandatoryFieldsFilled = false;
		}
		
		height.setValue(heightValueString != null ? heightValueString : defaultEmptyValue);
		weight.setValue(weightValueString != null ? weightValueString : defaultEmptyValue);
		
		// The age label uses the arg_years_old format with the number; 0, the unset value, shows
		// the placeholder instead.
		age.setValue(ageValue != 0 ? getResources().getString(R.string.arg_years_old, String.valueOf(ageValue)) : defaultEmptyValue);
		if(ageValue == 0){
			mandatoryFieldsFilled = false;
		}
		
		sexualOrientation.setValue(sexualOrientationValueString != null ? sexualOrientationValueString : defaultEmptyValue);
		// Only a null orientation label clears the flag; the orientation handler sets this string
		// together with the enum value.
		if(sexualOrientationValueString == null){
			mandatoryFieldsFilled = false;
		}
		
		// Unboxes all four flags, so onCreateDialog must already have set them. All selected and
		// none selected both show the placeholder; only a partial choice produces a label.
		if (relationshipFriends && relationshipDating
				&& relationshipFlirting && relationshipSerious) {
			// display when every check boxes are selected
			relationship.setValue(defaultEmptyValue);
		} else if (!relationshipFriends && !relationshipDating
				&& !relationshipFlirting && !relationshipSerious) {
			// display when no check box is selected
			relationship.setValue(defaultEmptyValue);
		} else {
			// display when only some check boxes are selected
			String preferredRelationsString = "";
			// Tracks whether a separator is needed; with only flirting and dating selected the
			// label is the flirting short name, then "/", then the dating short name.
			boolean moreRelations = false;
			if (relationshipFriends) {
				preferredRelationsString = preferredRelationsString
						+ getString(R.string.friends_short);
				moreRelations = true;
			}
			if (relationshipFlirting) {
				if (moreRelations) {
					preferredRelationsString = preferredRelationsString
							+ "/";
				}
				preferredRelationsString = preferredRelationsString
						+ getString(R.string.flirting_short);
				moreRelations = true;
			}
			if (relationshipDating) {
				if (moreRelations) {
					preferredRelationsString = preferredRelationsString
							+ "/";
				}
				preferredRelationsString = preferredRelationsString
						+ getString(R.string.dating_short);
				moreRelations = true;
			}
			// Serious is the last entry, so moreRelations is not updated after it.
			if (relationshipSerious) {
				if (moreRelations) {
					preferredRelationsString = preferredRelationsString
							+ "/";
				}

				preferredRelationsString = preferredRelationsString
						+ getString(R.string.serious_short);
			}
			relationship.setValue(preferredRelationsString);
		}

		// The label prefers the value typed here and falls back to the description in the app's
		// user data, then to the placeholder.
		if(descriptionValue != null){
		//set the description
		if(descriptionValue.length() >= 15){
			//if it is 15 or longer, truncate it!
			description.setValue(descriptionValue.substring(0, 15) + "...");
		}else{
			description.setValue(descriptionValue);
		}
		
		}else if(app.getUserData().userDescription != null){
		
		// The stored user description is shortened by the same 15-character rule.
		if(app.getUserData().userDescription.length() >= 15){
			//if it is 15 or longer, truncate it!
			description.setValue(app.getUserData().userDescription.substring(0, 15) + "...");
		}else{
			description.setValue(app.getUserData().userDescription);
		}
		
		}else{
			description.setValue(defaultEmptyValue);
		}
		
		// The labels are built from "*" and the password length, so only the length of the entry
		// is visible.
		passw.setValue(passwValue != null ? Utils.repeated("*", passwValue.length()) : defaultEmptyValue);
		passwAgain.setValue(passwAgainValue != null ? Utils.repeated("*", passwAgainValue.length()) : defaultEmptyValue);
		// Both password entries must be present and non-empty; whether they match is left to
		// Validator.
		if(passwValue == null || "".equals(passwValue) || passwAgainValue == null || "".equals(passwAgainValue)){
			mandatoryFieldsFilled = false;
		}
		
	}

	/**
	 * Common finish for every row handler: closes the sub-dialog if there is one and refreshes all
	 * labels and the mandatory flag.
	 */
	private void dialogChanged(DialogFragment dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		updateValuesForItems();
	}

	/**
	 * Gives each row a handler that opens a picker or text dialog shown through the activity's
	 * support fragment manager under the tag "SettingDialog"; each handler writes to its field and
	 * then calls dialogChanged.
	 */
	private void initializeClickHandlers() {
		country.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CountryListDialog dialog = new CountryListDialog();
				dialog.setSelectedCountry(countryValue);
				dialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				dialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A failed cast or lookup is printed and skipped, so the field keeps its
						// old value and the picker stays open.
						try {
							// we get the clicked item
							countryValue = (Country) arg0.getAdapter()
									.getItem(arg2);
							// A new country clears the city, since the city list is chosen per
							// country.
							cityValue = null;
							dialogChanged(dialog);
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});

		city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A city can be picked only after a country; otherwise a toast asks for the
				// country first.
				if (countryValue != null
						&& !countryValue.equals("")){

					final CityListDialog cityDialog = new CityListDialog();

					cityDialog.setSelectedCountry(countryValue);
					cityDialog.setSelectedCity(cityValue);
					cityDialog.setInputMode(InputMode.NORMAL);
					cityDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
							"SettingDialog");
					// The empty choice clears the city and still refreshes labels.
					cityDialog.setEmptyClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cityValue = null;
							dialogChanged(cityDialog);
						}
					});
					cityDialog
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									try {
										// we get the clicked item
										cityValue = (City) arg0.getAdapter()
												.getItem(arg2);
										dialogChanged(cityDialog);
									} catch (Exception e) {
										System.err.println("Caught Exception: "
												+ e.getMessage());
									}
								}
							});
				} else {
					Toast.makeText(getParentFragment().getActivity(),
							R.string.choose_country_first, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Opens a multi-choice dialog; each tick is written straight into the matching flag, and
		// OK only refreshes the labels.
		relationship.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final boolean[] itemsChecked;
				int i = 0;
				// Labels follow the order of Relationship.values(), while the checked array and
				// the index mapping below use friends, flirting, dating, serious; the two orders
				// have to agree for the ticks to line up.
				final CharSequence[] items = new CharSequence[Relationship
						.values().length];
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
					items[i] = relationshipName;
					i++;
				}
				itemsChecked = new boolean[] { relationshipFriends,
						relationshipFlirting, relationshipDating,
						relationshipSerious };
				AlertDialog.Builder builder = new AlertDialog.Builder(getParentFragment().getActivity());
				builder.setTitle(getString(R.string.preferred_relationship_types));
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								updateValuesForItems();
							}
						});
				builder.setMultiChoiceItems(items, new boolean[] {
						relationshipFriends, relationshipFlirting,
						relationshipDating, relationshipSerious },
						new DialogInterface.OnMultiChoiceClickListener() {

							// Index 0 maps to friends, 1 to flirting, 2 to dating and 3 to
							// serious; both branches store isChecked into the flag that index
							// selects.
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								itemsChecked[which] = isChecked;

								if (isChecked) {

									if (which == 0) {
										relationshipFriends = isChecked;

									} else if (which == 1) {
										relationshipFlirting = isChecked;

									} else if (which == 2) {
										relationshipDating = isChecked;

									} else if (which == 3) {
										relationshipSerious = isChecked;

									}

								} else {
									if (which == 0) {
										relationshipFriends = isChecked;
									} else if (which == 1) {
										relationshipFlirting = isChecked;
									} else if (which == 2) {
										relationshipDating = isChecked;
									} else if (which == 3) {
										relationshipSerious = isChecked;
									}

								}

							}

						});
				builder.show();
			}
		});

		gender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is preselected with the current gender, and the chosen Sex is stored
				// directly.
				final GenderListDialog dialog = new GenderListDialog(
						getResources().getString(R.string.your_gender));
				dialog.setSelectedGender(genderValue);
				dialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				dialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// we get the clicked item
							genderValue = (Sex) arg0.getAdapter().getItem(
									arg2);
							dialogChanged(dialog);
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});
		
		sexualOrientation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final SexualOrientationDialog dialog = new SexualOrientationDialog(
						getResources().getString(R.string.your_sexual_orientation));
				dialog.setSelectedSexualOrientation(sexualOrientationValue);
				dialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				dialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// we get the clicked item
							sexualOrientationValue = (SexualOrientation) arg0.getAdapter().getItem(
									arg2);
							// The localized name is stored alongside the enum because the label
							// and the mandatory check use the string.
							sexualOrientationValueString = sexualOrientationValue.getLocalizedName(getParentFragment().getActivity());
							dialogChanged(dialog);
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});

		// Picks a height string, converts it to a number and records the chosen unit in both the
		// preferences and the user data.
		height.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final HeightAndWeightListDialog heightDialog = new HeightAndWeightListDialog();

				heightDialog
						.setDialogtpye(HeightAndWeightListDialog.DialogType.HEIGHT);
				heightDialog.setSelectedHeight(heightValueString);
				// Clearing resets the text to null and the number to 0.
				heightDialog.setEmptyClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						heightDialog.setSelectedHeight(null);
						heightValueString = null;
						heightValue = 0;
						dialogChanged(heightDialog);
					}
				});
				heightDialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// we get the clicked item
							heightValueString = arg0.getAdapter().getItem(arg2)
									.toString();
							// The centimetre form takes the number before the first space.
							if (heightValueString.contains(HeightUnit.CM
									.getDisplayValue())) {

								heightValue = Integer.parseInt(heightValueString
										.substring(0, heightValueString
												.indexOf(" ")));
							} else if (heightValueString
									.contains(HeightUnit.IN.getDisplayValue())) {
								// The imperial form reads a string shaped like "5 ft 11 in": feet
								// come from before " ft".
								int feet = Integer.parseInt(heightValueString
										.substring(0, heightValueString
												.indexOf(" ft")));
								// Inches start two characters after the last 't' and end at " in";
								// for "5 ft 11 in" that is substring(5, 7), giving "11".
								int in = Integer.parseInt(heightValueString
										.substring(
												heightValueString
														.lastIndexOf("t") + 2,
												heightValueString
														.indexOf(" in")));
								// Stores the imperial height in whole inches, so 5 ft 11 in
								// becomes 5 * 12 + 11 = 71. If neither unit text matches,
								// heightValue is left unchanged.
								heightValue = feet * 12 + in;
							}
							// remember the chosen unit
							app
									.getPreferences().setFilterHeightUnit(
										heightDialog.getHeightUnit());
								// The user data keeps the unit's display string, and
								// app.getUserHeightUnit is what the Done button reads.
								app
									.getUserData().heightUnit = heightDialog.getHeightUnit().getDisplayValue();
							// Only reached when parsing succeeded, so on a parse error the picker
							// stays open.
							dialogChanged(heightDialog);
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
				heightDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
			}
		});

		// Works like the height row; the weight string is converted by the dialog's own
		// getIntegerValueOfWeight.
		weight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final HeightAndWeightListDialog weightDialog = new HeightAndWeightListDialog();

				weightDialog
						.setDialogtpye(HeightAndWeightListDialog.DialogType.WEIGHT);
				weightDialog.setSelectedWeight(weightValueString);
				weightDialog.setEmptyClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						weightDialog.setSelectedHeight(null);
						weightValueString = null;
						weightValue = 0;
						dialogChanged(weightDialog);
					}
				});
				weightDialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// we get the clicked item
							weightValueString = arg0.getAdapter().getItem(arg2)
									.toString();
							weightValue = weightDialog.getIntegerValueOfWeight(weightValueString);

							// remember the chosen unit
							app
							.getPreferences().setFilterWeightUnit(weightDialog.getWeightUnit());
							
							// The user data keeps the unit's display string, and
							// app.getUserWeightUnit is what the Done button reads.
							app
							.getUserData().weightUnit = weightDialog.getWeightUnit().getDisplayValue();
							
							dialogChanged(weightDialog);
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
				weightDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
			}
		});

		// Ages come from a list limited to 18 through 120.
		age.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final NumberListDialog ageDialog = new NumberListDialog();
				ageDialog.setInputMode(InputMode.NORMAL);
				ageDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				ageDialog.setInterval(18, 120);
				ageDialog.setSelectedAge(ageValue);
				ageDialog.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// we get the clicked item
							ageValue = (Integer) arg0.getAdapter().getItem(
									arg2);
							// Refreshes the labels before birthyear is updated; the labels use
							// only ageValue, so the order does not change what is shown.
							dialogChanged(ageDialog);
							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);
							// The birth year is the current calendar year minus the age, so age 30
							// gives the current year minus 30; it is sent to Validator and
							// register.
							birthyear = year- ageValue;
						} catch (Exception e) {
							System.err.println("Caught Exception: "
									+ e.getMessage());
						}
					}
				});
			}
		});

		// The email text dialog uses the email input type and starts from the current value.
		email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputDialog emailDialog = new TextInputDialog();
				emailDialog.setInputMode(TextInputType.INPUT_EMAIL);
				emailDialog.setDefaultValue(emailValue);
				emailDialog.setTitle(getResources().getString(
						R.string.enter_your_email));
				emailDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				emailDialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						emailValue = emailDialog.getValue();
						dialogChanged(emailDialog);
					}
				});
			}
		});

		// The full text is stored; only the label is shortened by updateValuesForItems.
		description.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputDialog descriptionDialog = new TextInputDialog();
				descriptionDialog.setDefaultValue(descriptionValue);
				descriptionDialog.setTitle(getResources().getString(
						R.string.introduce_yourself));
				descriptionDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				descriptionDialog
						.setOkListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								descriptionValue = descriptionDialog
										.getValue();
								dialogChanged(descriptionDialog);
							}
						});
			}
		});

		name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final TextInputDialog textDialog = new TextInputDialog();
				textDialog.setDefaultValue(nameValue);
				textDialog.setTitle(getResources().getString(
						R.string.enter_your_username));
				textDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				textDialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						nameValue = textDialog.getValue();
						// An empty name is stored as null so the row shows the placeholder.
						if("".equals(nameValue)){
							nameValue = null;
						}
						dialogChanged(textDialog);
					}
				});
			}
		});
		
		// Shows a static information dialog about user names; its OK button only closes it.
		userNameInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				

				AlertDialog.Builder userNameInfoDialog = new AlertDialog.Builder(
						getParentFragment().getActivity());
				userNameInfoDialog.setTitle(R.string.setting_information);
				
				userNameInfoDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				userNameInfoDialog.setMessage(R.string.username_info);
				userNameInfoDialog.show();
			}
		});

		// The password text dialog uses the password input type and is prefilled with the current
		// password.
		passw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputDialog textDialog = new TextInputDialog();
				textDialog.setDefaultValue(passwValue);
				textDialog.setInputMode(TextInputType.INPUT_PASSWORD);
				textDialog.setTitle(getResources().getString(
						R.string.enter_your_passw));
				textDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				textDialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Stored as entered; an empty string still fails the mandatory check.
						passwValue = textDialog.getValue();
						dialogChanged(textDialog);
					}
				});
			}
		});

		// Same as the password row but fills the repeat entry, which Validator compares with the
		// first.
		passwAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextInputDialog textDialog = new TextInputDialog();
				textDialog.setDefaultValue(passwAgainValue);
				textDialog.setInputMode(TextInputType.INPUT_PASSWORD);
				textDialog.setTitle(getResources().getString(
						R.string.enter_your_passw_again));
				textDialog.show(getParentFragment().getActivity().getSupportFragmentManager(),
						"SettingDialog");
				textDialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						passwAgainValue = textDialog.getValue();
						dialogChanged(textDialog);
					}
				});
			}
		});
		
		// Mirrors the checkbox into acceptEmailNotif, which the Done button sends as allowContacts
		// and onSaveInstanceState saves.
		acceptEmailNotifCheckbox.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (acceptEmailNotifCheckbox.isChecked()){
					acceptEmailNotif = true;
				}else{
					acceptEmailNotif = false;
				}
			}
			
		});
	}

	/**
	 * Must be called before the dialog is created, since onCreateDialog reads the listener once.
	 */
	public void setCancelListener(
			DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setDoneListener(DialogInterface.OnClickListener doneListener) {
		this.doneListener = doneListener;
	}

	public FormItem getPasswAgain() {
		return passwAgain;
	}

	@SuppressWarnings("unused")
	public String getNameValue() {
		return nameValue;
	}

	@SuppressWarnings("unused")
	public String getEmailValue() {
		return emailValue;
	}

	@SuppressWarnings("unused")
	public City getCityValue() {
		return cityValue;
	}

	@SuppressWarnings("unused")
	public int getHeightValue() {
		return heightValue;
	}

	@SuppressWarnings("unused")
	public HeightUnit getHeightUnitValue() {
		return heightUnitValue;
	}

	@SuppressWarnings("unused")
	public int getWeightValue() {
		return weightValue;
	}

	@SuppressWarnings("unused")
	public WeightUnit getWeightUnitValue() {
		return weightUnitValue;
	}

	@SuppressWarnings("unused")
	public String getDescriptionValue() {
		return descriptionValue;
	}

	@SuppressWarnings("unused")
	public Sex getGenderValue() {
		return genderValue;
	}

	@SuppressWarnings("unused")
	public Country getCountryValue() {
		return countryValue;
	}
	
	/**
	 * Zero until an age is picked or restored.
	 */
	public int getBirthyearValue() {
		return birthyear;
	}

	public String getPasswValue() {
		return passwValue;
	}

	public String getPasswAgainValue() {
		return passwAgainValue;
	}

	/**
	 * These four getters unbox the Boolean fields and need onCreateDialog to have run first.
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
	
	public SexualOrientation getSexualOrientationValue() {
		return sexualOrientationValue;
	}
	
	/**
	 * Returns the email notification choice; register receives it as its allowContacts argument.
	 */
	public Boolean getAllowContactsValue() {
		return acceptEmailNotif;
	}
	
	/**
	 * Current only as of the last label refresh; every row handler refreshes through
	 * dialogChanged.
	 */
	public boolean isMandatoryFieldsFilled() {
		return mandatoryFieldsFilled;
	}
	
	/**
	 * Keys shared by onSaveInstanceState and the restore block in onCreateDialog; KEY_PASSW serves
	 * both password fields.
	 */
	private static final String 
	KEY_NAME = "name",
	KEY_PASSW = "passw",
	KEY_EMAIL = "email",
	KEY_COUNTRY = "country",
	KEY_AGE = "age",
	KEY_BIRTH_YEAR = "birth_year",
	KEY_GENDER = "gender",
	KEY_SEXUAL_ORIENTATION_STRING = "sexual_orientation_string",
	KEY_SEXUAL_ORIENTATION = "sexual_orientation",
	KEY_EMAIL_NOTIFICATION = "email_notification",
	KEY_CITY = "city",
	KEY_HEIGHT = "height",
	KEY_WEIGHT = "weigth",
	KEY_HEIGHT_VALUE = "height_value",
	KEY_WEIGHT_VALUE = "weight_value",
	KEY_RELATIONSHIP_FRIENDS = "rel_friend",
	KEY_RELATIONSHIP_DATING = "rel_dating",
	KEY_RELATIONSHIP_FLIRTING = "rel_flirting",
	KEY_RELATIONSHIP_SERIOUS = "rel_serious",
	KEY_DESCRIPTION = "description";
	
	/**
	 * Saves only values that are set, so a missing key reads back as null or 0 on restore. The
	 * notification choice, the height and weight numbers and the four relationship flags are
	 * always written, and the Booleans are unboxed here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (nameValue != null && !nameValue.equals("")) {
			outState.putString(KEY_NAME, nameValue);
		}
		// The password is kept only when both entries are non-empty and equal; otherwise both
		// password fields come back empty after recreation.
		if (passwValue != null && passwAgainValue != null
				&& !passwValue.equals("") && !passwAgainValue.equals("") && passwValue.equals(passwAgainValue)) {
			outState.putString(KEY_PASSW, passwValue);
		} 
		if (emailValue != null && !emailValue.equals("")) {
			outState.putString(KEY_EMAIL, emailValue);
		}
		if(countryValue != null){
			outState.putSerializable(KEY_COUNTRY, countryValue);
		}
		// Zero is not written, and getInt returns 0 for the missing key, so an unset age restores
		// as unset.
		if(ageValue != 0){
			outState.putInt(KEY_AGE, ageValue);
		}
		if(birthyear != 0){
			outState.putInt(KEY_BIRTH_YEAR, birthyear);
		}
		if(genderValue != null){
			outState.putSerializable(KEY_GENDER, genderValue);
		}
		if(sexualOrientationValueString != null){
			outState.putString(KEY_SEXUAL_ORIENTATION_STRING, sexualOrientationValueString);
		}
		if(sexualOrientationValue != null){
			outState.putSerializable(KEY_SEXUAL_ORIENTATION, sexualOrientationValue);
		}
		// Unboxes acceptEmailNotif, which onCreateDialog always sets.
		outState.putBoolean(KEY_EMAIL_NOTIFICATION, acceptEmailNotif);
		if(cityValue != null){
			outState.putSerializable(KEY_CITY, cityValue);
		}
		if (heightValueString != null && !heightValueString.equals("")) {
			outState.putString(KEY_HEIGHT, heightValueString);
		} 
		if (weightValueString != null && !weightValueString.equals("")) {
			outState.putString(KEY_WEIGHT, weightValueString);
		}
		outState.putInt(KEY_HEIGHT_VALUE, heightValue);
		outState.putInt(KEY_WEIGHT_VALUE, weightValue);
		outState.putBoolean(KEY_RELATIONSHIP_FRIENDS, relationshipFriends);
		outState.putBoolean(KEY_RELATIONSHIP_DATING, relationshipDating);
		outState.putBoolean(KEY_RELATIONSHIP_FLIRTING, relationshipFlirting);
		outState.putBoolean(KEY_RELATIONSHIP_SERIOUS, relationshipSerious);
		if (descriptionValue != null && !descriptionValue.equals("")) {
			outState.putString(KEY_DESCRIPTION, descriptionValue);
		}
		// Called last so the superclass adds its own state to the same bundle.
		super.onSaveInstanceState(outState);
	}
	
}
