/*
 * Shows every known country in a single-choice list sorted by localized name and filtered live by
 * a search box, highlighting the country already selected. The selection comes in through
 * setSelectedCountry before the dialog starts; onStart builds the first list, and each edit in the
 * search box builds a fresh sorted and filtered adapter. Localized names go through a per-dialog
 * cache, so sorting, filtering and drawing rows reuse one lookup per country. The no-filter button
 * shows an enabled or disabled filter look depending on whether a country is selected.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.data.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class CountryListDialog extends ListDialog {

	/**
	 * ISO code of the highlighted country; null means none, and setSelectedCountry ignores null
	 * arguments.
	 */
	private String selectedIso;
	/**
	 * Index of the selected country in the last adapter built, read once by setSelection in
	 * onStart.
	 */
	private int positionToSelect;
    private EditText searchField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		title = getActivity().getApplicationContext().getResources().getString(R.string.select_country);
		super.onCreate(savedInstanceState);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The input mode plays no part here; only the presence of a selection decides the button's
        // text and icon.
        if (selectedIso != null) {
            buttonNoFilter.setText(R.string.clear_filter);
            buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_enabled, 0, 0, 0);
        } else {
            buttonNoFilter.setText(R.string.no_filter_set);
            buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_disabled, 0, 0, 0);
        }

        return dialog;
    }


	@Override
	public void onStart() {
		super.onStart();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(createListAdapter(null));
        // Relies on the unfiltered build just above having set positionToSelect.
        listView.setSelection(positionToSelect);

        searchField = (EditText) view.findViewById(R.id.editTextListViewDialog);
        searchField.setVisibility(View.VISIBLE);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Unused Method
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listView.setAdapter(createListAdapter(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Unused Method
            }
        });
	}
	
	/**
	 * Takes every value of Country.getCountryMap(), sorts them by cached localized name and adds
	 * those that pass the prefix filter. The whole set is re-sorted on every call, and the name
	 * cache keeps that from repeating resource lookups.
	 */
	private ArrayAdapter<Country> createListAdapter(String filterString) {
        //Get Map of the countries
        Map<String, Country> countries = Country.getCountryMap();
        
        Country[] countryArray = countries.values().toArray(new Country[countries.values().size()]);

        Arrays.sort(countryArray, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                return getCachedCountryName(lhs).compareTo(getCachedCountryName(rhs));
            }
        });

        //Create new ArrayAdapter
        ArrayAdapter<Country> adapter =
                new ArrayAdapter<Country>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1){


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {


                        View v = super.getView(position, convertView, parent);
                        Country c = getItem(position);
                        TextView text = (TextView)v.findViewById(android.R.id.text1);
                        text.setText(getCachedCountryName(c));


                        // equals is called on the row's code, so a null selectedIso never matches
                        // and no row is highlighted.
                        if (c.getIso().equals(selectedIso)) {
                            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));


                        } else
                        {
                        v.setBackgroundDrawable(null);
                        }
                    return v;
                }
        };
        
        //Add each country to the Adapter
        for (Country c : countryArray) {

            	//Save the position of the selected Country
        		if (c.getIso().equals(selectedIso))
            		positionToSelect = adapter.getCount();

                    String countryName = getCachedCountryName(c);
                    Locale currentLocal = getResources().getConfiguration().locale;
                if (filterString != null) {
                    // Both sides are lowercased with the device locale, making this a
                    // case-insensitive prefix test: "ger" keeps "Germany".
                    if (countryName.toLowerCase(currentLocal).startsWith(filterString.toLowerCase(currentLocal))) {
                        adapter.add(c);
                    }
                } else {
            			adapter.add(c);
        			}
        }

        
        return adapter;
    }
    /**
     * Opens assets/countries/countries.xml; on IOException the error is logged and null is
     * returned.
     */
    public InputStream createInputStream(){
		InputStream inputStream = null;
		try
		{
			inputStream = getResources().getAssets().open("countries/countries.xml");
		}
		catch (IOException e)
		{
			Log.e("Country xml read","Error in createInputStream method! Error message: "
					+ e.getLocalizedMessage());
			inputStream = null;
		}

		return inputStream;
	}
    //data is a inputstream of your xml file
    private String getXMLContent(InputStream inpuStream){
        String xmlContent = null;

        if (inpuStream != null){
            // The \A delimiter matches only at the start of input, so next() yields the whole
            // stream as one string; a null stream gives null.
            Scanner s = new Scanner(inpuStream, "UTF-8").useDelimiter("\\A");
            xmlContent = s.next();
        }

        return xmlContent;
    }


	public void setSelectedCountry(Country country) {
		if (country != null)
            selectedIso = country.getIso();
	}

    /**
     * Maps each Country to the name from getName(getResources()); it lives as long as this dialog
     * instance and is never cleared.
     */
    final Map<Country, String> countryNameCache = new HashMap<Country, String>();

    private String getCachedCountryName(Country country) {
        String countryName = countryNameCache.get(country);
        if (countryName == null) {
            countryName = country.getName(getResources());
            countryNameCache.put(country, countryName);
        }
        return countryName;
    }
}
