/*
 * AroundClosure that completes a spam report by calling ReportSpamListener.spamReportBody.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class SpamReportClosure extends AroundClosure {

	public SpamReportClosure(Object[] state) {
		super(state);
	}
	
	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The DAO and callback come from run's arguments, and the listener and string image ID
		// come from state slots 0 and 2.
		return ReportSpamListener.spamReportBody(
			(ReportSpamListener)state[0],
			(DataAccessObject)args[0],
			(String)state[2],
			(MashapeCallback)args[1]);
	}

}
