/*
 * Shows a searchable list of cities for one country, read from an XML asset named after that
 * country's ISO code, and highlights the city already chosen. Callers pass the country and the
 * current city through the two setters before the dialog starts, because onStart builds the first
 * list from those fields. Each edit in the search box re-reads the asset and builds a new adapter
 * that keeps only cities whose names begin with the typed text. The label and icon of the
 * inherited no-filter button depend on the input mode and on whether a city is set.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.CityXMLReader;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.InputMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CityListDialog extends ListDialog {

	/**
	 * ISO code of the country whose city file is loaded; it stays null until setSelectedCountry
	 * receives a non-null country.
	 */
	private String selectedIso;
    /**
     * Index of the selected city in the most recently built adapter, read once by setSelection in
     * onStart to scroll the list to it.
     */
    private int positionToSelect;
    private EditText searchField;
    /**
     * City to highlight; setSelectedCity ignores null, so once set it can be replaced but not
     * cleared.
     */
    private City selectedCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = getActivity().getApplicationContext().getResources().getString(R.string.select_city);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // In NORMAL mode the button reads the same either way; only FILTERING mode switches
        // between an active-filter look and an empty-filter look. If inputMode is null or another
        // value, the button keeps whatever the parent gave it.
        if (selectedCity != null) {
            if (InputMode.NORMAL.equals(inputMode)) {
                buttonNoFilter.setText(R.string.choose_later);
                buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.choose_later_indicator, 0, 0, 0);
            } else if (InputMode.FILTERING.equals(inputMode)) {
                buttonNoFilter.setText(R.string.clear_filter);
                buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_enabled, 0, 0, 0);
            }
        } else {
            if (InputMode.NORMAL.equals(inputMode)) {
                buttonNoFilter.setText(R.string.choose_later);
                buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.choose_later_indicator, 0, 0, 0);
            } else if (InputMode.FILTERING.equals(inputMode)) {
                buttonNoFilter.setText(R.string.no_filter_set);
                buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_disabled, 0, 0, 0);
            }

        }

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A null filter lists every city, which also sets positionToSelect before setSelection
        // reads it on the next line.
        listView.setAdapter(createListAdapter(null));
        listView.setSelection(positionToSelect);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(1);

        searchField = (EditText) view.findViewById(R.id.editTextListViewDialog);
        searchField.setVisibility(View.VISIBLE);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Unused Method
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is replaced on every change, so the list is re-read and re-filtered
                // from the full file each time rather than narrowed from the previous result.
                listView.setAdapter(createListAdapter(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Unused Method
            }
        });
    }

    /**
     * Reads the city file for selectedIso, parses it with CityXMLReader and adds the cities that
     * pass the prefix filter to a new adapter. When the asset cannot be opened the adapter is
     * simply empty.
     */
    private ArrayAdapter<City> createListAdapter(String filterString) {
        InputStream is = getCityReaderInputStream(selectedIso);

        List<City> cityList;
        if (is != null) {
            String xmlContent = getCityXMLContent(is);
            cityList = new ArrayList<City>(CityXMLReader.getData(xmlContent, selectedIso));
        } else {
            cityList = new ArrayList<City>();
        }



        //Create new ArrayAdapter
        ArrayAdapter<City> adapter =
                new ArrayAdapter<City>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1){


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {


                        View view = super.getView(position, convertView, parent);
                        City code = getItem(position);
                        TextView text = (TextView)view.findViewById(android.R.id.text1);
                        text.setText(code.getName());


                        // Compares by code rather than by object, so a city parsed fresh from the
                        // file still matches the stored selection.
                        if (selectedCity != null &&
                                code.getCode().equals(selectedCity.getCode()))
                        {
                            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));


                        } else
                        {
                        view.setBackgroundDrawable(null);
                        }
                        return view;
                }
        };


        //Add each city to the Adapter
        for (City c : cityList) {

            if (selectedCity != null)
                selectedCity.getCode();

            //Save the position of the selected City
            if (selectedCity != null && c.getCode().equals(selectedCity.getCode()))
                positionToSelect = adapter.getCount();

            if (filterString != null) {
                // Case-insensitive test on the leading characters of the name: typing "ber" keeps
                // "Berlin", and names shorter than the filter are dropped before subSequence is
                // called.
                if (c.getName().length() >= filterString.length() && filterString.equalsIgnoreCase((String) c.getName().subSequence(0, filterString.length())))
                    adapter.add(c);
            } else {
                adapter.add(c);
            }
        }

        return adapter;
    }
    private String getCityXMLContent(InputStream inpuStream) {
        String xmlContent = null;

        if (inpuStream != null) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one string.
            Scanner s = new Scanner(inpuStream, "UTF-8").useDelimiter("\\A");
            xmlContent = s.next();
        }

        return xmlContent;
    }
    public InputStream getCityReaderInputStream(String countryCode) {
        InputStream inputStream = null;
        try {
            // Looks for assets/cities/<code>.xml; an IOException is logged and becomes a null
            // stream, which createListAdapter treats as no cities.
            inputStream = getResources().getAssets().open("cities/"+countryCode+".xml");
        } catch (IOException e) {
            Log.e("City xml read","Error in createInputStream method! Error message: " + e.getLocalizedMessage());
        }

        return inputStream;
    }

	public void setSelectedCountry(Country country) {
		if (country != null)
            selectedIso = country.getIso();
	}
	public void setSelectedCity(City city) {
		if (city != null)
            selectedCity = city;
	}
}
