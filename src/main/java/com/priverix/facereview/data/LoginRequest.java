/*
 * AspectJ aspect that makes sure the application is logged in before DataAccessObject server calls
 * run, and that logs outgoing HTTP requests. Calls that return a Thread (asynchronous, last
 * argument a MashapeCallback) go ahead at once when logged in. Otherwise a new thread logs in
 * first, then either proceeds or reports NotLoggedInException to the callback. Calls that return a
 * MashapeResponse (synchronous) log in on the caller's thread, and login or JSON failures become
 * NotLoggedInException or ServerFailureException. Methods whose names start with login are
 * excluded from both pointcuts, so the login call itself is never intercepted.
 */
package com.priverix.facereview.data;

import android.util.Log;

import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.BaseResponse;

import java.util.Map;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;

@Aspect
public class LoginRequest {

	/**
	 * The single aspect instance; it holds no other state, so one instance serves every thread.
	 */
	private static final LoginRequest ajc$perSingletonInstance = new LoginRequest();

	/**
	 * The aspect's one instance; the hand-woven call sites reach the advice through it.
	 */
	public static LoginRequest aspectOf() {
		return ajc$perSingletonInstance;
	}

	/**
	 * The woven form of advice 1 (aroundConnectionAsync), under the name that the call sites use.
	 */
	public Thread ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(DataAccessObject dao,
			MashapeCallback<? extends BaseResponse> callback, AroundClosure ajc$aroundClosure) {
		return aroundConnectionAsync(dao, callback, ajc$aroundClosure);
	}

	/**
	 * Matches calls to DataAccessObject methods that return Thread, except login*, binding the
	 * target object as dao and the last argument as callback.
	 */
	@Pointcut("(call(java.lang.Thread com.priverix.facereview.data.DataAccessObject.*(..)) && "
			+ "(!call(java.lang.Thread com.priverix.facereview.data.DataAccessObject.login*(..)) && "
			+ "(target(dao) && args(.., callback))))")
	void connectionAsyncPointcut(DataAccessObject dao, MashapeCallback<? extends BaseResponse> callback) {
	}

	@Around("connectionAsyncPointcut(dao, callback)")
	public Thread aroundConnectionAsync(final DataAccessObject dao, final MashapeCallback<? extends BaseResponse> callback, final AroundClosure ajc$aroundClosure) {
		Thread toReturn;

		// Already logged in: proceed on the caller's thread and return whatever Thread the
		// intercepted method returns.
		if (dao.getApplication().isLoggedIn()) {
			toReturn = proceedConnectionAsync(dao, callback, ajc$aroundClosure);
		} else {
			Log.i("LOGIN", "Async connection without login, logging in!");

			// Not logged in: the caller gets this wrapper thread at once; the Thread returned by
			// the proceeded call inside run() is not passed back.
			toReturn = new Thread(new Runnable() {

				public void run() {

					try {
						Log.d("LOGIN", "Doing login!");

						// loginSafe runs on the wrapper thread, so a slow login never blocks the
						// caller; its InterruptedException is caught below.
						if (dao.getApplication().loginSafe()) {
							Log.d("LOGIN", "Successful login, proceed!");
							proceedConnectionAsync(dao, callback, ajc$aroundClosure);
						} else {
							Log.d("LOGIN", "Failed login!");
							// There is no caller to catch an exception on this thread, so failure
							// is delivered through the request's own callback.
							callback.errorOccurred(new NotLoggedInException());
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						callback.errorOccurred(new NotLoggedInException(e));
					}

				}
			});
			toReturn.start();
		}

		return toReturn;
	}

	private Thread proceedConnectionAsync(DataAccessObject dao, MashapeCallback callback, AroundClosure ajc$aroundClosure) {

		try {
			// Arguments are passed in the order the pointcut binds them, dao then callback; any
			// Throwable from the proceeded call is rethrown unchanged.
			return (Thread) ajc$aroundClosure.run(new Object[] { dao, callback });
		} catch (Throwable t) {
			// sneakyThrow always throws; the throw keyword here only satisfies Java's rule that a
			// value-returning method must not fall off its end.
			throw LoginRequest.<RuntimeException>sneakyThrow(t);
		}
	}

	// ###########################################################################################

	@Pointcut("(call(com.mashape.client.http.MashapeResponse com.priverix.facereview.data.DataAccessObject.*(..)) && "
			+ "(!call(com.mashape.client.http.MashapeResponse com.priverix.facereview.data.DataAccessObject.login*(..)) && "
			+ "(!call(com.mashape.client.http.MashapeResponse com.priverix.facereview.data.DataAccessObject.extractResponse(..)) && "
			+ "(!call(com.mashape.client.http.MashapeResponse com.priverix.facereview.data.DataAccessObject.getExtractedCallback(..)) && "
			+ "target(dao)))))")
	void connectionSyncPointcut(DataAccessObject dao) {
	}

	/**
	 * Logs in on the caller's thread when needed, then proceeds; excluding extractResponse and
	 * getExtractedCallback in the pointcut keeps those MashapeResponse helpers from triggering a
	 * login.
	 */
	@Around("connectionSyncPointcut(dao)")
	public MashapeResponse aroundConnectionSync(DataAccessObject dao, AroundClosure ajc$aroundClosure) {
		MashapeResponse toReturn;

		try {
			if (dao.getApplication().isLoggedIn()) {
				toReturn = proceedConnectionSync(dao, ajc$aroundClosure);
			} else {
				if (dao.getApplication().loginSafe()) {
					toReturn = proceedConnectionSync(dao, ajc$aroundClosure);
				} else {
					// NotLoggedInException is a RuntimeException, so it reaches the
					// RuntimeException catch below; its cause is null, so it is rethrown
					// unchanged.
					throw new NotLoggedInException();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new NotLoggedInException();
		} catch (InvalidJsonResponseException e) {
			throw new ServerFailureException("Error processing server response!", e);
		} catch (RuntimeException e) {
			// Covers an InvalidJsonResponseException that arrives wrapped, for example one thrown
			// inside the proceeded call and wrapped before it reached here; it is unwrapped so the
			// caller sees ServerFailureException either way.
			if (e.getCause() instanceof InvalidJsonResponseException) {
				throw new ServerFailureException("Error processing server response!", e.getCause());
			} else {
				throw e;
			}
		}

		return toReturn;
	}

	/**
	 * Declares the checked InvalidJsonResponseException so the caller's catch clause for it
	 * compiles, since sneakyThrow can let it through without declaration.
	 */
	private MashapeResponse proceedConnectionSync(DataAccessObject dao, AroundClosure ajc$aroundClosure) throws InvalidJsonResponseException {
		try {
			return (MashapeResponse) ajc$aroundClosure.run(new Object[] { dao });
		} catch (Throwable t) {
			throw LoginRequest.<RuntimeException>sneakyThrow(t);
		}
	}

	// Passes on whatever the proceeded call threw, without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and so never checks anything; with T bound to RuntimeException,
		// callers need not declare checked exceptions.
		throw (T) thrown;
	}

	/**
	 * Runs before static HttpClient.doRequest calls, binding the third argument as url and the
	 * fourth as parameters; only the parameter keys are logged, never the values.
	 */
	@Before("(call(static * HttpClient.doRequest(..)) && args(*, *, url, parameters, ..))")
	public void logRequest(String url, Map<String, Object> parameters) {
		Log.d("NET", new StringBuilder("Request to URL: ").append(url).append(System.getProperty("line.separator")).append("\tParameters:")
				.append(parameters == null ? "null" : parameters.keySet().toString()).toString());
	}
}
