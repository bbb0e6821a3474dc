/*
 * Lets the user choose a lower and an upper bound for a height or weight filter with two seek
 * bars, in one of two units for each measure. Callers set the dialog type, the unit, the starting
 * bounds and the save listener first. onCreateDialog then binds the views, settles on a unit,
 * sizes the bars and wires the listeners. Each bar's progress maps to a value by adding the unit's
 * base minus one, and progress 0 means not set; setProgress, setLabel, setMinValue/setMaxValue and
 * the getters all share this mapping. The unit buttons reset both bars and write the chosen unit
 * to the application's preferences.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.dialogs.HeightAndWeightListDialog.DialogType;
import com.priverix.facereview.view.FormItem;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.WeightUnit;

import java.util.Locale;

/**
 * This class helps to set seekBars in a dialog. We can set height and weight filter with this class.
 * 
 */
public class HeightAndWeightIntervalDialog extends CustomDialogFragment {

    /**
     * These are bound to the inflated layout in onCreateDialog and stay null until then. Any
     * method that reads the bars, buttons or labels therefore needs the dialog to have been
     * created first.
     */
    private SeekBar fromValueSeekBar, toValueSeekBar;
    private FormItem fromValueLabel, toValueLabel;
    private Button unitA, unitB;
    private FaceReviewApplication app;

    /**
     * This holds the current height unit, and every height conversion in the class branches on it.
     * A caller may set it before the dialog is built; otherwise it comes from the application or
     * the locale. It also changes when the user taps a unit button.
     */
    private HeightUnit heightUnit;
    private boolean defaultHeightUnitIsMetric;
    private WeightUnit weightUnit;
    /**
     * The weight unit buttons decide whether to act by testing this flag, not weightUnit, so it
     * must match weightUnit. setSeekBarMaxValueWithUnit and both weight click handlers always set
     * the two together.
     */
    private boolean defaultWeightUnitIsMetric;

    /**
     * This is the starting progress of the lower bar, already converted from a value by
     * setMinValue. It is negative when the given value lies below the unit's base, and it stays 0
     * if setMinValue ran while the type or unit was unknown.
     */
    private int fromValue;
    private int toValue;

    private int minValue;
    private int maxValue;
    private DialogType dialogType;

    /**
     * This listener is handed to the builder's positive button when onCreateDialog runs.
     */
    protected DialogInterface.OnClickListener saveListener;

    /**
     * Builds the dialog and sets the seekbars to the positions belonging to the filter. The state of
     * {@link defaultWeightUnitIsMetric} and {@link defaultHeightUnitIsMetric} depends on the
     * selected unit.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent, and the builder attaches it with setView further
        // down.
        View view = inflater.inflate(R.layout.dialog_height_and_weight_filter, null);
        unitA = (Button) view.findViewById(R.id.buttonUnitA);
        unitB = (Button) view.findViewById(R.id.buttonUnitB);
        fromValueSeekBar = (SeekBar) view.findViewById(R.id.fromValueSeekBar);
        toValueSeekBar = (SeekBar) view.findViewById(R.id.toValueSeekBar);
        fromValueLabel = (FormItem) view.findViewById(R.id.fromValueLabel);
        toValueLabel = (FormItem) view.findViewById(R.id.toValueLabel);

        // The cast assumes the application is a FaceReviewApplication. It supplies the user's
        // default units and the preferences that the unit-button methods write to.
        app = (FaceReviewApplication) getActivity().getApplicationContext();

        // The unit buttons and the row titles are set up by dialog type. With any other type they
        // keep whatever the layout gives them.
        if (dialogType == DialogType.HEIGHT) {

            unitA.setText(getResources().getString(R.string.setting_height_unit_cm));
            unitA.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    // Tapping the unit that is already selected keeps both positions. Switching
                    // resets both bars to 0 (not set), because the same progress means another
                    // value in the other unit: progress 31 is 170 cm but 85 in.
                    if (!HeightUnit.CM.equals(heightUnit)) {
                        defaultHeightUnitIsMetric = true;
                        heightUnit = HeightUnit.CM;
                        // The max is changed before the reset, so the bars take the new unit's
                        // range: 81 steps for cm, 33 for inches.
                        setSeekBarMaxValueWithUnit();
                        setProgress(fromValueSeekBar, fromValueLabel, 0);
                        setProgress(toValueSeekBar, toValueLabel, 0);
                    }
                    // This runs even when the unit did not change, so the highlight is redrawn and
                    // the unit is written to preferences again.
                    setHeightUnitButtons();
                }
            });
            unitB.setText(getResources().getString(R.string.setting_height_unit_in));
            unitB.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    if (!HeightUnit.IN.equals(heightUnit)) {
                        defaultHeightUnitIsMetric = false;
                        heightUnit = HeightUnit.IN;
                        setSeekBarMaxValueWithUnit();
                        setProgress(fromValueSeekBar, fromValueLabel, 0);
                        setProgress(toValueSeekBar, toValueLabel, 0);
                    }
                    setHeightUnitButtons();
                }
            });
            fromValueLabel.setTitle(getResources().getString(R.string.filter_min_height));
            toValueLabel.setTitle(getResources().getString(R.string.filter_max_height));
        } else if (dialogType == DialogType.WEIGHT) {
            unitA.setText(getResources().getString(R.string.setting_weight_unit_kg));
            unitA.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    // Unlike the height toggle, this handler tests defaultWeightUnitIsMetric, not
                    // weightUnit, so it relies on the flag being in step with the unit.
                    if (!defaultWeightUnitIsMetric) {
                        defaultWeightUnitIsMetric = true;
                        weightUnit = WeightUnit.KG;
                        setSeekBarMaxValueWithUnit();
                        setProgress(fromValueSeekBar, fromValueLabel, 0);
                        setProgress(toValueSeekBar, toValueLabel, 0);
                    }
                    setWeightUnitButtons();
                }
            });
            unitB.setText(getResources().getString(R.string.setting_weight_unit_lb));
            unitB.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    if (defaultWeightUnitIsMetric) {
                        defaultWeightUnitIsMetric = false;
                        weightUnit = WeightUnit.LB;
                        setSeekBarMaxValueWithUnit();
                        setProgress(fromValueSeekBar, fromValueLabel, 0);
                        setProgress(toValueSeekBar, toValueLabel, 0);
                    }
                    setWeightUnitButtons();
                }
            });
            fromValueLabel.setTitle(getResources().getString(R.string.filter_min_weight));
            toValueLabel.setTitle(getResources().getString(R.string.filter_max_weight));
        }

        // buttonNoFilter and emptyValueListener are not declared in this class, so they are
        // inherited. The button appears only when a listener for clearing the filter has been
        // supplied.
        buttonNoFilter = (Button) view.findViewById(R.id.buttonNoFilter);
        buttonNoFilter.setTextSize(12f);

        if (emptyValueListener != null) {
            buttonNoFilter.setVisibility(View.VISIBLE);
            buttonNoFilter.setOnClickListener(emptyValueListener);
        } else {
            buttonNoFilter.setVisibility(View.GONE);
        }

        // fall back to the user's units stored in the application when no unit was set
        if (heightUnit == null) {
            // A unit that a caller already set is kept. If the application also returns null,
            // setSeekBarMaxValueWithUnit then picks a unit from the default locale.
            heightUnit = app.getUserHeightUnit();
        }
        if (weightUnit == null) {
            weightUnit = app.getUserWeightUnit();
        }

        // This has to run before the first setProgress calls so the bars have their unit's
        // maximum. Otherwise the starting progress would be clamped to whatever maximum the bars
        // had before.
        setSeekBarMaxValueWithUnit();

        // This is called only after the unit is settled, so the highlight and the saved preference
        // both show the final unit.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            setHeightUnitButtons();
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
            setWeightUnitButtons();
        }

        /**
         * Set progress of the seekbars
         */
        setProgress(fromValueSeekBar, fromValueLabel, fromValue);
        // The listeners are attached further down, so these starting positions are applied without
        // the cross-bar clamping. A negative value is clamped to 0 by the SeekBar, while the label
        // still reads not set because the value is below the base.
        setProgress(toValueSeekBar, toValueLabel, toValue);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /**
         * Title, layout and the save and cancel buttons of the dialog
         */
        if (dialogType == DialogType.HEIGHT) {
            // The Cancel handler is empty. AlertDialog dismisses itself after either button, so
            // Cancel closes the dialog without calling saveListener.
            builder.setTitle(getResources().getString(R.string.select_height))
                    .setView(view)
                    // Add action buttons
                    .setPositiveButton(R.string.save, saveListener)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
        } else if (dialogType == DialogType.WEIGHT) {
            builder.setTitle(getResources().getString(R.string.select_weight))
                    .setView(view)
                    // Add action buttons
                    .setPositiveButton(R.string.save, saveListener)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
        }

        /**
         * Seekbar: fromValueSeekBar
         * 
         * Listen seekBar change and change it label
         */
        fromValueSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            public void onStopTrackingTouch(final SeekBar seekBar) {
            }

            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser) {

                // Raising the lower bar above the upper one pulls the upper bar up to the same
                // progress. The exception is an upper bar at 0, which means no upper bound and so
                // sets no limit. Moving the upper bar fires its own listener, which then finds the
                // two bars equal and changes nothing more.
                if ((fromValueSeekBar.getProgress() > toValueSeekBar.getProgress())
                        && (toValueSeekBar.getProgress() != 0)) {
                    // Every unit branch copies the raw progress, so the clamp works in progress
                    // steps. If no unit is set, nothing is copied.
                    if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
                        if (HeightUnit.CM.equals(heightUnit)) {
                            setProgress(toValueSeekBar, toValueLabel,
                                    fromValueSeekBar.getProgress());
                        } else if (HeightUnit.IN.equals(heightUnit)) {
                            setProgress(toValueSeekBar, toValueLabel,
                                    fromValueSeekBar.getProgress());
                        }
                    } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
                        if (WeightUnit.KG.equals(weightUnit)) {
                            setProgress(toValueSeekBar, toValueLabel,
                                    fromValueSeekBar.getProgress());
                        } else if (WeightUnit.LB.equals(weightUnit)) {
                            setProgress(toValueSeekBar, toValueLabel,
                                    fromValueSeekBar.getProgress());
                        }
                    }
                }

                // The label shows progress plus the unit's base minus one. Progress 0 gives a
                // value just below the base, so it reads not set; progress 1 gives the base itself
                // (140 cm, 55 in, 40 kg or 88 lb).
                if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
                    if (HeightUnit.CM.equals(heightUnit)) {
                        setLabel(fromValueLabel, progress + 140 - 1);
                    } else if (HeightUnit.IN.equals(heightUnit)) {
                        setLabel(fromValueLabel, progress + 55 - 1);
                    }
                } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {

                    if (WeightUnit.KG.equals(weightUnit)) {
                        setLabel(fromValueLabel, progress + 40 - 1);
                    } else if (WeightUnit.LB.equals(weightUnit)) {
                        setLabel(fromValueLabel, progress + 88 - 1);
                    }

                }

            }
        });

        /**
         * Seekbar: toValueSeekBar
         * 
         * Listen seekBar change and change the label
         */
        toValueSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            public void onStopTrackingTouch(final SeekBar seekBar) {
            }

            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser) {

                // There is no zero exception here. Dragging the upper bar below the lower one,
                // including down to 0 (not set), pulls the lower bar down with it, so clearing the
                // upper bound also clears the lower one.
                if (fromValueSeekBar.getProgress() > toValueSeekBar.getProgress()) {
                    if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
                        if (HeightUnit.CM.equals(heightUnit)) {
                            setProgress(fromValueSeekBar, fromValueLabel,
                                    toValueSeekBar.getProgress());
                        } else if (HeightUnit.IN.equals(heightUnit)) {
                            setProgress(fromValueSeekBar, fromValueLabel,
                                    toValueSeekBar.getProgress());
                        }
                    } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
                        if (WeightUnit.KG.equals(weightUnit)) {
                            setProgress(fromValueSeekBar, fromValueLabel,
                                    toValueSeekBar.getProgress());
                        } else if (WeightUnit.LB.equals(weightUnit)) {
                            setProgress(fromValueSeekBar, fromValueLabel,
                                    toValueSeekBar.getProgress());
                        }

                    }

                }

                // This uses the same progress-to-value mapping as setProgress and the lower bar's
                // listener, so labels and getters agree.
                if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
                    if (HeightUnit.CM.equals(heightUnit)) {
                        setLabel(toValueLabel, progress + 140 - 1);
                    } else if (HeightUnit.IN.equals(heightUnit)) {
                        setLabel(toValueLabel, progress + 55 - 1);
                    }
                } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {

                    if (WeightUnit.KG.equals(weightUnit)) {
                        setLabel(toValueLabel, progress + 40 - 1);
                    } else if (WeightUnit.LB.equals(weightUnit)) {
                        setLabel(toValueLabel, progress + 88 - 1);
                    }

                }

            }
        });

        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            if (HeightUnit.CM.equals(heightUnit)) {
            } else if (HeightUnit.IN.equals(heightUnit)) {
            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {

            if (WeightUnit.KG.equals(weightUnit)) {
            } else if (WeightUnit.LB.equals(weightUnit)) {
            }

        }

        /**
         * "No filter" button's active and disabled state
         */
        if ((fromValue < 0) && (toValue < 0)) {
            // When both starting values are negative, which setMinValue/setMaxValue produce for
            // any value below the base (for example 0), the button reads no filter set. Otherwise
            // it offers to clear the filter, including when both fields were left at their default
            // 0.
            buttonNoFilter.setText(R.string.no_filter_set);
            buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.filter_indicator_disabled, 0, 0, 0);
        } else {

            buttonNoFilter.setText(R.string.clear_filter);
            buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.filter_indicator_enabled, 0, 0, 0);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Set seekBar maximum progress number depend on the {@link heightUnit} and {@link weightUnit}.
     * Without a unit set, the default unit is chosen by the locale.
     */
    private void setSeekBarMaxValueWithUnit() {

        // The ranges are: height 81 steps in cm (140 to 220) or 33 in inches (55 to 87), and
        // weight 101 in kg (40 to 140) or 221 in lb (88 to 308). Each range also has progress 0
        // for not set.
        if (dialogType == HeightAndWeightListDialog.DialogType.HEIGHT) {
            // A null unit is settled by the default locale, compared by reference with the Locale
            // constants: US gets inches, any other locale gets centimetres. The unit chosen this
            // way is highlighted and saved to preferences at once.
            if ((heightUnit == null) && (Locale.getDefault() == Locale.US)) {

                if (heightUnit == null) {
                    defaultHeightUnitIsMetric = false;
                    heightUnit = HeightUnit.IN;
                    setHeightUnitButtons();
                    fromValueSeekBar.setMax(33);
                    toValueSeekBar.setMax(33);
                } else if (heightUnit.equals(HeightUnit.CM)) {
                    defaultHeightUnitIsMetric = true;
                    fromValueSeekBar.setMax(81);
                    toValueSeekBar.setMax(81);
                } else if (heightUnit.equals(HeightUnit.IN)) {
                    defaultHeightUnitIsMetric = false;
                    fromValueSeekBar.setMax(33);
                    toValueSeekBar.setMax(33);
                }

            } else if ((heightUnit == null) && (Locale.getDefault() == Locale.UK)) {

                if (heightUnit == null) {
                    defaultHeightUnitIsMetric = true;
                    heightUnit = HeightUnit.CM;
                    setHeightUnitButtons();
                    fromValueSeekBar.setMax(81);
                    toValueSeekBar.setMax(81);
                } else if (heightUnit.equals(HeightUnit.CM)) {
                    defaultHeightUnitIsMetric = true;
                    fromValueSeekBar.setMax(81);
                    toValueSeekBar.setMax(81);
                } else if (heightUnit.equals(HeightUnit.IN)) {
                    defaultHeightUnitIsMetric = false;
                    fromValueSeekBar.setMax(33);
                    toValueSeekBar.setMax(33);
                }
            } else {

                // A height unit that is already set always ends up in this branch, because both
                // locale branches above require a null unit.
                if (heightUnit == null) {
                    defaultHeightUnitIsMetric = true;
                    heightUnit = HeightUnit.CM;
                    setHeightUnitButtons();
                    fromValueSeekBar.setMax(81);
                    toValueSeekBar.setMax(81);
                } else if (heightUnit.equals(HeightUnit.CM)) {
                    defaultHeightUnitIsMetric = true;
                    fromValueSeekBar.setMax(81);
                    toValueSeekBar.setMax(81);
                } else if (heightUnit.equals(HeightUnit.IN)) {
                    defaultHeightUnitIsMetric = false;
                    fromValueSeekBar.setMax(33);
                    toValueSeekBar.setMax(33);
                }
            }
        } else if (dialogType == HeightAndWeightListDialog.DialogType.WEIGHT) {
            // For a null weight unit, the US and UK locales both get pounds and every other locale
            // gets kilograms. Each chosen unit is highlighted and saved at once.
            if ((weightUnit == null) && (Locale.getDefault() == Locale.US)) {

                if (weightUnit == null) {
                    defaultWeightUnitIsMetric = false;
                    weightUnit = WeightUnit.LB;
                    setWeightUnitButtons();
                    fromValueSeekBar.setMax(221);
                    toValueSeekBar.setMax(221);
                } else if (weightUnit.equals(WeightUnit.KG)) {
                    defaultWeightUnitIsMetric = true;
                    fromValueSeekBar.setMax(101);
                    toValueSeekBar.setMax(101);
                } else if (weightUnit.equals(WeightUnit.LB)) {
                    defaultWeightUnitIsMetric = false;
                    fromValueSeekBar.setMax(221);
                    toValueSeekBar.setMax(221);
                }

            } else if ((weightUnit == null) && (Locale.getDefault() == Locale.UK)) {
                if (weightUnit == null) {
                    defaultWeightUnitIsMetric = false;
                    weightUnit = WeightUnit.LB;
                    setWeightUnitButtons();
                    fromValueSeekBar.setMax(221);
                    toValueSeekBar.setMax(221);
                } else if (weightUnit.equals(WeightUnit.KG)) {
                    defaultWeightUnitIsMetric = true;
                    fromValueSeekBar.setMax(101);
                    toValueSeekBar.setMax(101);
                } else if (weightUnit.equals(WeightUnit.LB)) {
                    defaultWeightUnitIsMetric = false;
                    fromValueSeekBar.setMax(269);
                    toValueSeekBar.setMax(269);
                }
            } else {
                // A weight unit that is already set always ends up here, which gives 101 steps for
                // kg and 221 for lb.
                if (weightUnit == null) {
                    defaultWeightUnitIsMetric = true;
                    weightUnit = WeightUnit.KG;
                    setWeightUnitButtons();
                    fromValueSeekBar.setMax(101);
                    toValueSeekBar.setMax(101);
                } else if (weightUnit.equals(WeightUnit.KG)) {
                    defaultWeightUnitIsMetric = true;
                    fromValueSeekBar.setMax(101);
                    toValueSeekBar.setMax(101);
                } else if (weightUnit.equals(WeightUnit.LB)) {
                    defaultWeightUnitIsMetric = false;
                    fromValueSeekBar.setMax(221);
                    toValueSeekBar.setMax(221);
                }
            }

        }
    }

    /**
     * Sets seekBar progress and change seekbar's label text
     * 
     * @param seekBar
     * @param label
     * @param progress: seekBar progress
     */
    private void setProgress(final SeekBar seekBar, final FormItem label, final int progress) {
        // The SeekBar clamps the progress to its range and reports the change to any attached
        // listener. When one bar's listener calls this for the other bar, that bar's own clamping
        // and label update run too.
        seekBar.setProgress(progress);
        // The label is built from the requested progress, not from the clamped value. So a
        // negative request shows not set while the bar sits at 0.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            if (HeightUnit.CM.equals(heightUnit)) {
                setLabel(label, progress + 140 - 1);
            } else if (HeightUnit.IN.equals(heightUnit)) {
                setLabel(label, progress + 55 - 1);
            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {

            if (WeightUnit.KG.equals(weightUnit)) {
                setLabel(label, progress + 40 - 1);
            } else if (WeightUnit.LB.equals(weightUnit)) {
                setLabel(label, progress + 88 - 1);
            }

        }
    }

    /**
     * Set label depend on the {@link dialogType} and {@link heightUnit} or {@link weightUnit}
     * 
     * @param label
     * @param value: height or weight value which is set on the on FromLable and ToLabel
     */
    private void setLabel(final FormItem label, final int value) {
        // Any value below the unit's base shows the not set string. Since the mapping adds the
        // base minus one, only progress 0 or less reaches that branch.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {

            if (HeightUnit.CM.equals(heightUnit)) {
                if (value >= 140) {
                    label.setValue(Integer.toString(value) + " "
                            + getResources().getString(R.string.setting_height_unit_cm));
                } else {
                    label.setValue(getResources().getString(R.string.not_set));
                }

            } else if (HeightUnit.IN.equals(heightUnit)) {
                if (value >= 55) {
                    // Inches are shown as feet and inches by integer division and remainder, so 70
                    // becomes 5 ft 10 in. The unit words come from string resources.
                    label.setValue(String.valueOf(value / 12) + " "
                            + getResources().getString(R.string.setting_height_unit_ft) + " "
                            + String.valueOf(value % 12) + " "
                            + getResources().getString(R.string.setting_height_unit_in));
                } else {
                    label.setValue(getResources().getString(R.string.not_set));
                }

            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {

            // Kilograms and pounds are shown as a plain number followed by the unit string, with
            // the same not set rule below 40 kg or 88 lb.
            if (WeightUnit.KG.equals(weightUnit)) {
                if (value >= 40) {
                    label.setValue(Integer.toString(value) + " "
                            + getResources().getString(R.string.setting_weight_unit_kg));
                } else {
                    label.setValue(getResources().getString(R.string.not_set));
                }
            } else if (WeightUnit.LB.equals(weightUnit)) {
                if (value >= 88) {
                    label.setValue(Integer.toString(value) + " "
                            + getResources().getString(R.string.setting_weight_unit_lb));
                } else {
                    label.setValue(getResources().getString(R.string.not_set));
                }
            }

        }
    }

    /**
     * Setup clicklistener for save button
     * 
     * @param listener
     */
    public void setSaveClickListener(final DialogInterface.OnClickListener listener) {
        // The listener is read only when onCreateDialog builds the positive button, so setting it
        // after the dialog exists does not reach that dialog.
        this.saveListener = listener;
    }

    /**
     * Set the starting progress of the lower seekbar from a value, depend on the
     * {@link dialogType} and the unit
     * 
     * @param value
     */
    public void setMinValue(final int value) {

        // This is the inverse of the label mapping: progress equals value minus base plus one. So
        // 170 cm gives 31, and 70 in gives 16. The dialog type and unit must be set beforehand, or
        // fromValue is left unchanged. A value of 0 gives a negative progress, such as -139 for
        // cm, which onCreateDialog treats as not set.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            if (HeightUnit.CM.equals(heightUnit)) {
                fromValue = value - 140 + 1;
            } else if (HeightUnit.IN.equals(heightUnit)) {
                fromValue = value - 55 + 1;
            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
            if (WeightUnit.KG.equals(weightUnit)) {
                fromValue = value - 40 + 1;
            } else if (WeightUnit.LB.equals(weightUnit)) {
                fromValue = value - 88 + 1;
            }

        }
    }

    /**
     * Set the starting progress of the upper seekbar from a value, depend on the
     * {@link dialogType} and the unit
     * 
     * @param value
     */
    public void setMaxValue(final int value) {

        // This applies the same conversion to the upper bar. For example, 80 kg gives 41 and 176
        // lb gives 89.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            if (HeightUnit.CM.equals(heightUnit)) {
                toValue = value - 140 + 1;
            } else if (HeightUnit.IN.equals(heightUnit)) {
                toValue = value - 55 + 1;
            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
            if (WeightUnit.KG.equals(weightUnit)) {
                toValue = value - 40 + 1;
            } else if (WeightUnit.LB.equals(weightUnit)) {
                toValue = value - 88 + 1;
            }
        }
    }

    /**
     * Get value depend on the {@link heightUnit} or {@link weightUnit}
     * 
     * @return: selected height or weight, 0 if not set, -1 if the unit is unknown
     */
    public int getFromValue() {

        // This reads the live bar, so it only works after onCreateDialog, typically from
        // saveListener. Progress 0 returns 0. A progress p of 1 or more returns p plus the base
        // minus one, so 31 in cm gives 170. It returns -1 when the type or unit matches no branch.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            if (HeightUnit.CM.equals(heightUnit)) {
                if (((fromValueSeekBar.getProgress() + 140 - 1) >= 140)) {
                    return fromValueSeekBar.getProgress() + 140 - 1;
                } else {
                    return 0;
                }

            } else if (HeightUnit.IN.equals(heightUnit)) {
                if (((fromValueSeekBar.getProgress() + 55 - 1) >= 55)) {
                    return fromValueSeekBar.getProgress() + 55 - 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
            if (WeightUnit.KG.equals(weightUnit)) {
                if (((fromValueSeekBar.getProgress() + 40 - 1) >= 40)) {
                    return fromValueSeekBar.getProgress() + 40 - 1;
                } else {
                    return 0;
                }
            } else if (WeightUnit.LB.equals(weightUnit)) {
                if (((fromValueSeekBar.getProgress() + 88 - 1) >= 88)) {
                    return fromValueSeekBar.getProgress() + 88 - 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Get value depend on the {@link heightUnit} or {@link weightUnit}
     * 
     * @return: selected height or weight, 0 if not set, -1 if the unit is unknown
     */
    public int getToValue() {

        // This mirrors getFromValue for the upper bar. A result of 0 means no upper bound, just as
        // the lower bar's listener treats upper progress 0 as unlimited.
        if (HeightAndWeightListDialog.DialogType.HEIGHT.equals(dialogType)) {
            if (HeightUnit.CM.equals(heightUnit)) {
                if (((toValueSeekBar.getProgress() + 140 - 1) >= 140)) {
                    return toValueSeekBar.getProgress() + 140 - 1;
                } else {
                    return 0;
                }
            } else if (HeightUnit.IN.equals(heightUnit)) {
                if (((toValueSeekBar.getProgress() + 55 - 1) >= 55)) {
                    return toValueSeekBar.getProgress() + 55 - 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else if (HeightAndWeightListDialog.DialogType.WEIGHT.equals(dialogType)) {
            if (WeightUnit.KG.equals(weightUnit)) {
                if (((toValueSeekBar.getProgress() + 40 - 1) >= 40)) {
                    return toValueSeekBar.getProgress() + 40 - 1;
                } else {
                    return 0;
                }
            } else if (WeightUnit.LB.equals(weightUnit)) {
                if (((toValueSeekBar.getProgress() + 88 - 1) >= 88)) {
                    return toValueSeekBar.getProgress() + 88 - 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Set height unit
     * 
     * @param heightUnit
     */
    public void setHeightUnit(final HeightUnit heightUnit) {
        // Call this before setMinValue/setMaxValue, which convert using the unit. Call it before
        // the dialog is built, too, or the application's user unit replaces a null value.
        this.heightUnit = heightUnit;
    }

    /**
     * Depend on heightUnit change background for button unitA and unitB
     */
    public void setHeightUnitButtons() {
        // This needs onCreateDialog to have bound unitA, unitB and app. The selected unit's button
        // gets the tab background and the other gets the grey one. With a null unit neither
        // background changes and nothing is saved.
        if (HeightUnit.CM.equals(heightUnit)) {
            unitA.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
            unitB.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.list_item_grey_background));
        } else if (HeightUnit.IN.equals(heightUnit)) {
            unitA.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.list_item_grey_background));
            unitB.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
        }
        // save the selected heightUnit to the preferences
        if (heightUnit != null) { 
            // Every call writes the unit to preferences, including the calls made while the dialog
            // is being built. So just opening the dialog stores the unit it settled on.
            app.getPreferences().setFilterHeightUnit(heightUnit);
        }
    }

    /**
     * Depend on weightUnit change background for button unitA and unitB
     */
    public void setWeightUnitButtons() {
        // This is the weight counterpart of setHeightUnitButtons: KG highlights unitA, LB
        // highlights unitB, and a non-null unit is saved to preferences.
        if (WeightUnit.KG.equals(weightUnit)) {
            unitA.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
            unitB.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.list_item_grey_background));
        } else if (WeightUnit.LB.equals(weightUnit)) {
            unitA.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.list_item_grey_background));
            unitB.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
        }
        // save the selected weightUnit to the preferences
        if (weightUnit != null) {
            app.getPreferences().setFilterWeightUnit(weightUnit);
        }
    }

    /**
     * set weight unit
     * 
     * @param weightUnit
     */
    public void setWeightUnit(final WeightUnit weightUnit) {
        // Like setHeightUnit, call this before setMinValue/setMaxValue and before the dialog is
        // built, so conversions and bar ranges use this unit.
        this.weightUnit = weightUnit;
    }

    /**
     * @return {@link heightUnit}
     */
    public HeightUnit getHeightUnit() {
        // Once the dialog is built, this returns the unit the user last toggled to, so a save
        // listener can read the bounds together with the unit they are in.
        return heightUnit;
    }

    /**
     * @return {@link weightUnit}
     */
    public WeightUnit getWeightUnit() {
        return weightUnit;
    }

    /**
     * set dialogtype to Height or Weight
     * 
     * @param type
     */
    public void setDialogtpye(final DialogType type) {
        // Call this first. The unit setters, setMinValue/setMaxValue and onCreateDialog all branch
        // on this type and do nothing type-specific while it is null.
        this.dialogType = type;
    }

}
