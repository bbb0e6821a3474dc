/*
 * Uses an AspectJ declare-error rule so that any call to
 * BaseEndlessImageListFragment.setListAdapter made outside that class's onCreate(Bundle) fails the
 * build.
 */
package com.priverix.facereview;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareError;

@Aspect
public class Rules {
	/**
	 * The string constant below is the message reported at each matching call site.
	 */
	@DeclareError("call(void com.priverix.facereview.fragments.subfragments.helpers.BaseEndlessImageListFragment.setListAdapter(android.widget.ListAdapter)) && !withincode(* com.priverix.facereview.fragments.subfragments.helpers.BaseEndlessImageListFragment.onCreate(android.os.Bundle))")
	static final String ERROR_NOT_ALLOWED_TO_CALL_SETLISTADAPTER_OUTSIDE_FIRST_CALLBACK_METHOD = "Don't call setListAdapter outside of the class' onCreate method!";
}
