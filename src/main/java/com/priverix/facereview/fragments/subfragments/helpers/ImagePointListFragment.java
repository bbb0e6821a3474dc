/*
 * Fetches one page of image point lists from the server for whichever list type the inherited
 * fragment is set to show, and hands the unwrapped response body back to the base fragment.
 * queryImageList picks one of eight list kinds from the type value, sending page 0 to a call with
 * no page argument and any other page to the paged call. Each kind goes through an *Advice
 * wrapper, which makes sure a session exists through the application object before calling a thin
 * static helper that invokes the matching DataAccessObject method. The wrappers turn JSON parsing
 * failures, whether thrown directly or wrapped in a RuntimeException, into ServerFailureException,
 * and report a failed login as NotLoggedInException.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import android.view.View;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.NotLoggedInException;
import com.priverix.facereview.data.ServerFailureException;
import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.ImageMetaDataPoints;
import hu.obteren.facereview.data.image.ImagePointList;

/**
 * Binds the generic base list fragment to ImagePointList pages of ImageMetaDataPoints items; every
 * server helper below is static and takes the DAO as a parameter, so the helpers share no instance
 * state with the fragment.
 */
public class ImagePointListFragment extends BasePointListFragment<ImagePointList, ImageMetaDataPoints>
{
	/**
	 * Builds the result by switching on getType() and returning the body of the chosen response;
	 * exceptions from the wrappers are not caught here, so NotLoggedInException,
	 * ServerFailureException and other runtime failures reach the caller of this method.
	 */
	@Override
	protected ImagePointList
	queryImageList(
		int page )
	{
		// The DAO is read from the application object through the hosting activity, so this call
		// needs the fragment to be attached; when detached, getActivity() returns null and this
		// line throws NullPointerException before any request is made.
		final DataAccessObject dao = ((FaceReviewApplication)ImagePointListFragment.this.getActivity().getApplicationContext()).getDao();
		// Every case below either assigns this or throws, so the null start value only reaches
		// getBody() if a DAO call itself returns null.
		MashapeResponse< ImagePointList > requestResult = null;
						
		// getType() comes from the base fragment; the enum constant picks both the DAO endpoint
		// and, through the page test, which overload is used.
		switch ( this.getType() )
		{
			case 
			New:
				if ( page == 0 )
				{
					requestResult =
					featuredNewAdvice( this, dao );
				}
				else
				{
					requestResult =
					featuredNewAdvice( this, dao, page );
				}
				
				// Each case ends with break so that exactly one request is sent per call; falling
				// through would overwrite requestResult with a second request.
				break;
				
			// The Vip list follows the same page-0 rule, ending in db.featuredVip() or
			// db.featuredVip(page).
			case 
			Vip:
				if ( page == 0 )
				{
					requestResult =
					featuredVipAdvice( this, dao );				
				}
				else
				{
					requestResult =
					featuredVipAdvice( this, dao, page );				
				}
				
				break;
				
			// Favorites maps to db.getFavorites, again choosing the argument-free call only for
			// page 0.
			case 
			Favorites:
				if ( page == 0 )
				{
					requestResult =
					getFavoritesAdvice( this, dao );				
				}
				else
				{
					requestResult =
					getFavoritesAdvice( this, dao, page );				
				}
				
				break;
				
			// FavoritedMe maps to db.getFavoritedBy, with the same split between page 0 and later
			// pages.
			case 
			FavoritedMe:
				if ( page == 0 )
				{
					requestResult =
					getFavoritedByAdvice( this, dao );				
				}
				else
				{
					requestResult =
					getFavoritedByAdvice( this, dao, page );				
				}
				
				break;
				
			// BlockedUsers maps to db.getBlockedUsers; page 0 goes to the overload without a page
			// number.
			case 
			BlockedUsers:
				if ( page == 0 )
				{
					requestResult =
					getBlockedUsersAdvice( this, dao );
				}
				else
				{
					requestResult =
					getBlockedUsersAdvice( this, dao, page );
				}
	
				break;
				
			// LikedMe is served by db.getVotesFromUsers, not by a method named after likes, so a
			// change to this case must edit the getVotesFromUsers helpers.
			case LikedMe:
				if ( page == 0 )
				{
					requestResult =
					getVotesFromUsersAdvice( this, dao );				
				}
				else
				{
					requestResult =
					getVotesFromUsersAdvice( this, dao, page );				
				}
	
				break;
				
			// ILiked maps to db.getOwnLikes through getOwnLikesAdvice.
			case 
			ILiked:
				if ( page == 0 )
				{
					requestResult =
					getOwnLikesAdvice( this, dao );				
				}
				else
				{
					requestResult =
					getOwnLikesAdvice( this, dao, page );				
				}
				
				break;
				
			// MutualLikes maps to db.getMutualLikes through getMutualLikesAdvice.
			case 
			MutualLikes:
				if ( page == 0 )
				{
					requestResult =
					getMutualLikesAdvice( this, dao );				
				}
				else
				{
					requestResult =
					getMutualLikesAdvice( this, dao, page );				
				}
				
				break;
				
			// Any type constant not listed above ends here, so adding a new list type needs its
			// own case before this class can load it.
			default:
				throw new IllegalArgumentException( "This class cannot query for the requested type!" );
		}
		
		// Only the body is returned; headers and status of the response are dropped here.
		return requestResult.getBody();
	}
	
	
//------------------------
	// Each *Advice method logs in first if needed and turns JSON parse failures into ServerFailureException.
	private static final MashapeResponse< ImagePointList >
	featuredNewAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// If isLoggedIn() is true the request runs at once; otherwise loginSafe() is tried once,
		// and only a true result leads to the request, so a false result or an interrupt both end
		// in NotLoggedInException.
		try
		{
			// The session check is done on every call, so a session that ended between pages
			// triggers a fresh login attempt on the next page.
			if ( db.getApplication().isLoggedIn() )
			{
				return
				featuredNew( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					// loginSafe() may block, since it declares InterruptedException; its boolean
					// result decides whether the request is sent at all.
					if ( db.getApplication().loginSafe() )
					{
						return
						featuredNew( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					// An interrupted login is only logged to the stack trace, and control falls
					// through to the NotLoggedInException below as if the login had returned
					// false.
					e.printStackTrace();
				}
				
				// This method declares no checked exceptions, so NotLoggedInException must be
				// unchecked; thrown inside the outer try, it passes through the RuntimeException
				// handler below and is rethrown from there when its cause is not a JSON parsing
				// failure.
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			// The DAO call may throw InvalidJsonResponseException directly; it becomes
			// ServerFailureException with the original kept as the cause.
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			// Some paths wrap the parsing failure in a RuntimeException; only the direct cause is
			// inspected, so a JSON failure nested two levels deep is rethrown unchanged.
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				// Any other runtime failure, including NotLoggedInException from above, leaves the
				// method as it was thrown.
				throw e;
			}
		}
	}
	
	/**
	 * Paged twin of the method above; the flow and exception mapping are identical, only the page
	 * number is passed through to featuredNew.
	 */
	private static final MashapeResponse< ImagePointList >
	featuredNewAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				featuredNew( ipointListFragment, db,  page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						featuredNew( ipointListFragment, db,  page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}
	
	/**
	 * Plain forwarder to db.featuredNew(); no cast is needed because the DAO result is already
	 * assignable to MashapeResponse<ImagePointList>.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	featuredNew(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		db.featuredNew();
	}
	
	/**
	 * Forwards the page number unchanged to db.featuredNew(page).
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	featuredNew(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return 
		db.featuredNew( page );
	}
	
	
//------------------------
	private static final MashapeResponse< ImagePointList >
	featuredVipAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Session check, single login attempt and JSON error mapping as in featuredNewAdvice,
		// ending in featuredVip without a page.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				featuredVip( ipointListFragment, db );
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						featuredVip( ipointListFragment, db );
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged form of featuredVipAdvice; the page value is passed through without checks.
	 */
	private static final MashapeResponse< ImagePointList >
	featuredVipAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				featuredVip( ipointListFragment, db, page );
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						featuredVip( ipointListFragment, db, page );
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Forwards to db.featuredVip(); like the featuredNew helpers, it needs no raw cast.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	featuredVip(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		db.featuredVip();
	}
	
	/**
	 * Forwards the page number to db.featuredVip(page).
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	featuredVip(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return 
		db.featuredVip( page );
	}
	

//------------------------
	private static final MashapeResponse< ImagePointList >
	getFavoritesAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Same login and error handling as the featured wrappers, leading to the argument-free
		// getFavorites helper.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getFavorites( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getFavorites( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged favorites wrapper; page is passed straight through to getFavorites(fragment, db,
	 * page).
	 */
	private static final MashapeResponse< ImagePointList >
	getFavoritesAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getFavorites( ipointListFragment, db, page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getFavorites( ipointListFragment, db, page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * The raw MashapeResponse cast turns the DAO result into MashapeResponse<ImagePointList>
	 * through an unchecked conversion, so the body type is not checked here; a mismatched body
	 * would fail with ClassCastException only where it is used as an ImagePointList.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getFavorites(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return
		(MashapeResponse) db.getFavorites( page );
	}
	
	/**
	 * Argument-free favorites call with the same raw cast as the paged overload above.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getFavorites(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		(MashapeResponse) db.getFavorites();
	}
	

//------------------------
	private static final MashapeResponse< ImagePointList >
	getFavoritedByAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Login and error handling as in the other wrappers, ending in getFavoritedBy without a
		// page.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getFavoritedBy( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getFavoritedBy( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged FavoritedMe wrapper; the page reaches db.getFavoritedBy(page) unchanged.
	 */
	private static final MashapeResponse< ImagePointList >
	getFavoritedByAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getFavoritedBy( ipointListFragment, db, page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getFavoritedBy( ipointListFragment, db, page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Raw cast of db.getFavoritedBy() to the list response type; the element type is not verified
	 * at this point.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getFavoritedBy(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		(MashapeResponse) db.getFavoritedBy();
	}

	/**
	 * Paged form, forwarding page to db.getFavoritedBy(page) with the same raw cast.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getFavoritedBy(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return
		(MashapeResponse) db.getFavoritedBy( page );
	}


//------------------------
	private static final MashapeResponse< ImagePointList >
	getOwnLikesAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Serves the ILiked list: after a session is ensured, getOwnLikes runs without a page
		// argument.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getOwnLikes( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getOwnLikes( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged ILiked wrapper with the same single login attempt and JSON error mapping.
	 */
	private static final MashapeResponse< ImagePointList >
	getOwnLikesAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getOwnLikes( ipointListFragment, db, page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getOwnLikes( ipointListFragment, db, page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Casts db.getOwnLikes() to MashapeResponse<ImagePointList> through the raw type.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getOwnLikes(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		(MashapeResponse) db.getOwnLikes();
	}
	
	/**
	 * Passes page to db.getOwnLikes(page), cast through the raw type like the others.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getOwnLikes(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return
		(MashapeResponse) db.getOwnLikes( page );
	}
	

//------------------------
	private static final MashapeResponse< ImagePointList >
	getVotesFromUsersAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Serves the LikedMe list; once a session is ensured it calls getVotesFromUsers without a
		// page.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getVotesFromUsers( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getVotesFromUsers( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged LikedMe wrapper; the flow matches the argument-free version above, with page passed
	 * through.
	 */
	private static final MashapeResponse< ImagePointList >
	getVotesFromUsersAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getVotesFromUsers( ipointListFragment, db, page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getVotesFromUsers( ipointListFragment, db, page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}
	
	/**
	 * Raw cast of db.getVotesFromUsers() to the image point list response.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getVotesFromUsers(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		(MashapeResponse) db.getVotesFromUsers();
	}

	/**
	 * Forwards page to db.getVotesFromUsers(page) with the raw cast.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getVotesFromUsers(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return
		(MashapeResponse) db.getVotesFromUsers( page );
	}
	

//------------------------
	private static final MashapeResponse< ImagePointList >
	getMutualLikesAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Serves the MutualLikes list with the same login fallback and conversion of JSON failures
		// to ServerFailureException.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getMutualLikes( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getMutualLikes( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged MutualLikes wrapper; a failed or interrupted login still ends in NotLoggedInException.
	 */
	private static final MashapeResponse< ImagePointList >
	getMutualLikesAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getMutualLikes( ipointListFragment, db, page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getMutualLikes( ipointListFragment, db, page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Raw cast of db.getMutualLikes() to MashapeResponse<ImagePointList>.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getMutualLikes(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		(MashapeResponse) db.getMutualLikes();
	}
	
	/**
	 * Forwards page to db.getMutualLikes(page) under the same unchecked cast.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getMutualLikes(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return
		(MashapeResponse) db.getMutualLikes( page );
	}
	

//------------------------
	private static final MashapeResponse< ImagePointList >
	getBlockedUsersAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db
	)
	{
		// Serves the BlockedUsers list; the session is checked or created before getBlockedUsers
		// is called without a page.
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getBlockedUsers( ipointListFragment, db ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getBlockedUsers( ipointListFragment, db ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Paged BlockedUsers wrapper, identical in flow to the argument-free version.
	 */
	private static final MashapeResponse< ImagePointList >
	getBlockedUsersAdvice(
		final ImagePointListFragment ipointListFragment,
		final DataAccessObject db,
		final int page
	)
	{
		try
		{
			if ( db.getApplication().isLoggedIn() )
			{
				return
				getBlockedUsers( ipointListFragment, db, page ); 
			}
			else
			{
				try
				{
					if ( db.getApplication().loginSafe() )
					{
						return
						getBlockedUsers( ipointListFragment, db, page ); 
					}
				}
				catch ( final InterruptedException e )
				{
					e.printStackTrace();
				}
				
				throw new NotLoggedInException();
			}
		}
		catch ( final InvalidJsonResponseException e )
		{
			throw new ServerFailureException( "Error processing server response!", e );
		}
		catch ( final RuntimeException e )
		{	
			if ( e.getCause() instanceof InvalidJsonResponseException )
			{
				throw new ServerFailureException( "Error processing server response!", e.getCause() );
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Raw cast of db.getBlockedUsers() to the list response type.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getBlockedUsers(
		final ImagePointListFragment fragment,
		final DataAccessObject db
	)
	{
		return
		(MashapeResponse) db.getBlockedUsers();
	}
	
	/**
	 * Forwards page to db.getBlockedUsers(page) with the same raw cast.
	 */
	@SuppressWarnings( "all" )
	private static final
	MashapeResponse< ImagePointList >
	getBlockedUsers(
		final ImagePointListFragment fragment,
		final DataAccessObject db,
		final int page
	)
	{
		return
		(MashapeResponse) db.getBlockedUsers( page );
	}
	
	
//------------------------	
	@Override
	public
	void
	updateCellData(
		final int position,
		final ImageMetaDataPoints item,
		final View container
	)
	{
		// Cell rendering is left entirely to the base fragment; position, item and view are handed
		// over unchanged.
		super.updateCellData( position, item, container );
	}
}
