/*
 * Bridges Facebook login and feed posting to native code. Both login and post return an Object
 * token at once, and the outcome is reported later by passing that same token to one of the native
 * notify methods. One Session.StatusCallback, attached to each session that createNewSession
 * builds, drives both flows. A non-null m_LoginToken marks a login in flight, while
 * m_PermissionListener and m_RequestedPermissions mark a permission request in flight. After login
 * opens the session, a Graph me request fills in the user id and name and stores them in
 * SharedPreferences, so loadUserDetails can restore them at start-up or when no user comes back.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookWrapper {

	private Activity							m_Activity				= null;

	/**
	 * Id and name of the logged-in user; null until a login or the stored preferences supply them.
	 */
	private String								m_UserId				= null;
	private String								m_UserName				= null;

	/**
	 * Non-null while a login is pending; it both blocks a second concurrent login and is the token
	 * handed back to native code.
	 */
	private Object								m_LoginToken			= null;
	/**
	 * Set together with m_RequestedPermissions by askPermissions and cleared together by the
	 * status callback before the listener runs; while non-null, new permission requests are
	 * rejected.
	 */
	private PermissionListener					m_PermissionListener	= null;
	private String[]							m_RequestedPermissions	= null;

	private final String						m_AppId;
	/**
	 * Token cache backed by shared preferences, given to every session that createNewSession
	 * builds.
	 */
	private final TokenCachingStrategy			m_Strategy;

	/**
	 * Preferences file and keys under which the user id and name persist between runs.
	 */
	private static final String					USER_DETAILS_KEY		= "FACEBOOK_USER_DETAILS";
	private static final String					USER_ID_KEY				= "FACEBOOK_USER_ID";
	private static final String					USER_NAME_KEY			= "FACEBOOK_USER_NAME";

	/**
	 * Order matters: m_Activity must be set before loadUserDetails reads preferences, and m_AppId
	 * and m_Strategy before createNewSession builds the first active session that later
	 * Session.getActiveSession calls depend on.
	 */
	public FacebookWrapper(Activity activity) {
		m_Activity = activity;
		loadUserDetails();
		m_AppId = nativeGetAppId();
		m_Strategy = new SharedPreferencesTokenCachingStrategy(activity);
		createNewSession();
	}

	/**
	 * Forwards activity results to the active session so the SDK can finish a login or permission
	 * dialog it started; does nothing when there is no session.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(m_Activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Only one request may run at a time: a second caller gets onError at once and the first keeps
	 * its listener. A session that is not opened is replaced first, and the result arrives later
	 * through m_StatusCallback.
	 */
	private synchronized void askPermissions(String[] permissions, PermissionListener listener) {
		try {
			if (m_PermissionListener != null) {
				listener.onError("Permission query already in progress");
			}
			else {
				Session session = Session.getActiveSession();
				if (!session.isOpened()) {
					session = createNewSession();
				}

				// Cloned so later changes to the caller's array cannot alter the check in the
				// status callback.
				m_RequestedPermissions = permissions.clone();
				m_PermissionListener = listener;

				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(m_Activity, permissions);
				newPermissionsRequest.setCallback(m_StatusCallback);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
		catch (FacebookError ex) {
			// Failures while starting the request go to the listener instead of propagating.
			listener.onError(ex.getMessage());
		}
		catch (Exception ex) {
			listener.onError(ex.getMessage());
		}
	}

	/**
	 * If a login is already running, its token is returned so repeated calls share one result.
	 * Otherwise a new token is made and the session is opened on the UI thread, so this returns
	 * before any outcome is known.
	 */
	public synchronized Object login(final Activity activity) {
		if (m_LoginToken != null) {
			return m_LoginToken;
		}

		m_LoginToken = new Object();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Session session = Session.getActiveSession();

					// A session that is not opened is replaced by a fresh one before openForRead
					// is called.
					if (!session.isOpened()) {
						session = createNewSession();
					}

					// request public profile
					session.openForRead(new Session.OpenRequest(m_Activity).setPermissions(Arrays.asList("public_profile")).setCallback(m_StatusCallback));
				}
				catch (FacebookError ex) {
					// A failure at start ends the login at once and clears m_LoginToken.
					invokeLoginError(m_LoginToken, ex.getMessage());
				}
				catch (Exception ex) {
					invokeLoginError(m_LoginToken, ex.getMessage());
				}
			}
		});

		return m_LoginToken;
	}

	/**
	 * Runs after the session opens. Stored details are loaded first, so the fields keep their last
	 * known values when the me request returns no user; a returned user overwrites and saves them.
	 * The login is reported complete in every case, including when building the request throws.
	 */
	@SuppressWarnings("deprecation")
	private void onLoginComplete(final Object token) {
		final Session session = Session.getActiveSession();

		try {
			// get basic data
			loadUserDetails();
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {	
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						m_UserId = user.getId();
						m_UserName = user.getName();
						saveUserDetails();
					}
					else {
						loadUserDetails();
					}

					invokeLoginComplete(token);
				}
			});
			request.executeAsync();

		}
		catch (Exception ex) {
			ex.printStackTrace();
			invokeLoginComplete(token);
		}
	}

	/**
	 * Stored user id and name in preferences are left as they are.
	 */
	public synchronized void logout() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			session.close();
		}
	}

	public boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return (session != null) && session.isOpened();
	}

	/**
	 * Returns null when there is no active session; otherwise it returns a new token at once. The
	 * publish_actions permission is requested first, and the feed dialog opens on the UI thread
	 * only after every requested permission is granted. Cancel and error outcomes go to the native
	 * post callbacks with the same token.
	 */
	public Object post(final Bundle params) {
		final Session session = Session.getActiveSession();
		if (session == null) {
			return null;
		}

		final Object token = new Object();

		askPermissions(new String[] {"publish_actions"}, new PermissionListener() {
			public void onGranted() {
				m_Activity.runOnUiThread(new Runnable() {
					public void run() {
						doPost(session, token, params);
					}
				});
			}

			public void onError(String error) {
				invokePostError(token, error);
			}

			public void onCancel() {
				invokePostCancel(token);
			}

		});

		return token;
	}

	interface PermissionListener {
		void onGranted();
		void onError(String error);
		void onCancel();
	}

	/**
	 * A result without post_id counts as a cancel, as does FacebookOperationCanceledException; any
	 * other error reports its message.
	 */
	@SuppressWarnings("deprecation")
	private void doPost(final Session session, final Object token, final Bundle params) {
		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(m_Activity, session, params).setOnCompleteListener(
						new WebDialog.OnCompleteListener() {

							public void onComplete(Bundle values, FacebookException error) {
								if (error == null) {
									final String postId = values.getString("post_id");
									if (postId != null) {
										invokePostComplete(token, postId);
									}
									else {
										invokePostCancel(token);
									}
								}
								else if (error instanceof FacebookOperationCanceledException) {
									invokePostCancel(token);
								}
								else {
									invokePostError(token, error.getMessage());
								}
							}
						}
				).build();
		feedDialog.show();
	}

	public String getUserId() {
		return m_UserId;
	}

	public String getUserName() {
		return m_UserName; 
	}

	/**
	 * Login is handled first: an opened session completes the login and a closed one reports
	 * cancel or error. Any other state returns early to wait for the next change, which also skips
	 * the permission check for that call.
	 */
	Session.StatusCallback m_StatusCallback = new Session.StatusCallback() {

		public void call(Session session, SessionState state, Exception exception) {

			// login callback
			if (m_LoginToken != null) {
				if (session.isOpened()){
					onLoginComplete(m_LoginToken);
				}
				else if (session.isClosed() || session.isOpened()) {
					if (exception != null) {
						if (exception instanceof FacebookOperationCanceledException) {
							invokeLoginCancel(m_LoginToken);
						}
						else {
							invokeLoginError(m_LoginToken, exception.getMessage());
						}
					}
					else {
						invokeLoginError(m_LoginToken, "Unknown error.");
					}
				}
				else {
					// session still opening: wait for the next state change
					return;
				}
			}

			// permissions callback
			if ((m_RequestedPermissions != null) && (m_PermissionListener != null)) {
				// The pending request is taken and the fields are cleared before the listener
				// runs, so a listener can start a new request.
				PermissionListener listener = m_PermissionListener;
				String[] requested = m_RequestedPermissions;
				m_PermissionListener = null;
				m_RequestedPermissions = null;

				if (session.isOpened()) {
					boolean success = true;
					List<String> permissions = session.getPermissions();
					// Example: if {publish_actions} was requested and the granted list lacks it,
					// onError is called; if every entry is present, onGranted is called.
					for (String reqPerm : requested) {
						if (!permissions.contains(reqPerm)) {
							success = false;
							break;
						}
					}

					if (success) {
						listener.onGranted();
					}
					else {
						listener.onError("One or more requester permissions were denied.");
					}
				}
				else if (session.isClosed() || session.isOpened()) {
					if (exception != null) {
						if (exception instanceof FacebookOperationCanceledException) {
							listener.onCancel();
						}
						else {
							listener.onError(exception.getMessage());
						}

					}
					else {
						listener.onError("Unknown error.");
					}
				}
			}
		}
	};

	/**
	 * Detaches the callback from the previous active session so it stops reporting, then builds a
	 * session with this app id and token cache and makes it the active one.
	 */
	private Session createNewSession () {
		Session oldSession = Session.getActiveSession();
		if (oldSession != null) {
			oldSession.removeCallback(m_StatusCallback);
		}
		Session session = new Session.Builder(m_Activity).setApplicationId(m_AppId).setTokenCachingStrategy(m_Strategy).build();
		session.addCallback(m_StatusCallback);
		Session.setActiveSession(session);

		return session;
	}

	private void loadUserDetails() {
		SharedPreferences session = m_Activity.getSharedPreferences(USER_DETAILS_KEY, Context.MODE_PRIVATE);
		// Missing keys give null for both fields.
		m_UserId = session.getString(USER_ID_KEY, null);
		m_UserName = session.getString(USER_NAME_KEY, null);
	}

	private void saveUserDetails() {
		SharedPreferences session = m_Activity.getSharedPreferences(USER_DETAILS_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = session.edit();

		editor.putString(USER_ID_KEY, m_UserId);
		editor.putString(USER_NAME_KEY, m_UserName);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Each login invoke clears m_LoginToken before notifying, so native code may start a new login
	 * from within its handler.
	 */
	private synchronized void invokeLoginComplete(Object token) {
		m_LoginToken = null;
		notifyLoginComplete(token);
	}

	private void invokeLoginCancel(Object token) {
		m_LoginToken = null;
		notifyLoginCancel(token);
	}

	private void invokeLoginError(Object token, String error) {
		m_LoginToken = null;
		notifyLoginError(token, error);
	}

	/**
	 * Post results share no state here, so these only forward to native code.
	 */
	private void invokePostComplete(Object token, String postId) {
		notifyPostComplete(token, postId);
	}

	private void invokePostCancel(Object token) {
		notifyPostCancel(token);
	}

	private void invokePostError(Object token, String error) {
		notifyPostError(token, error);
	}

	/**
	 * Implemented in native code; the notify methods receive the token from login or post so
	 * native code can match each result to its call.
	 */
	native String nativeGetAppId();

	native void notifyLoginComplete(Object token);

	native void notifyLoginCancel(Object token);

	native void notifyLoginError(Object token, String message);

	native void notifyPostComplete(Object token, String postId);

	native void notifyPostCancel(Object token);

	native void notifyPostError(Object token, String message);
}
