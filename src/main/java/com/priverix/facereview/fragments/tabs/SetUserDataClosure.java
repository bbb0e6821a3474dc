/*
 * Carries the boxed setUserData arguments built by ProfileDoneListener and performs the call when
 * run. The state is the array passed to the constructor. run takes the dao and callback from its
 * own args, unboxes the other values with Conversions and returns the Thread from callSetUserData.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.City;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.WeightUnit;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SetUserDataClosure extends AroundClosure {

    public SetUserDataClosure(Object[] args) { 
        super(args);
    }

    /**
     * Indices must match ProfileDoneListener's array: 0 listener, 2 password, 3 email, 4 and 5
     * country and city, 6 to 9 height and weight with their units, 10 to 13 relationship filters,
     * 14 description, and 15 to 17 the hibernated, favorite-markings and likes flags.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return ProfileDoneListener.callSetUserData(
        		(ProfileDoneListener)state[0], 
        		(DataAccessObject)args[0], 
        		(String)state[2], 
        		(String)state[3], 
        		(Country)state[4], 
        		(City)state[5], 
        		Conversions.intValue(state[6]), 
        		(HeightUnit)state[7], 
        		Conversions.intValue(state[8]), 
        		(WeightUnit)state[9], 
        		Conversions.booleanValue(state[10]), 
        		Conversions.booleanValue(state[11]), 
        		Conversions.booleanValue(state[12]), 
        		Conversions.booleanValue(state[13]), 
        		(String)state[14],
        		Conversions.booleanValue(state[15]),
        		Conversions.booleanValue(state[16]),
        		Conversions.booleanValue(state[17]),
        		(MashapeCallback)args[1]);
    }
}
