/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. The session: its login and permission screens
 * are started for a result and answered through onActivityResult, which opens the session with the
 * account that the result carries.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	/** The request code with which the login screen is started. */
	public static final int		AUTHORIZE_REQUEST_CODE	= 0x0FB0;
	/** The login screen's action, and what it is given and answers with. */
	public static final String	LOGIN_ACTION			= "com.facebook.LOGIN";
	public static final String	EXTRA_PERMISSIONS		= "permissions";
	public static final String	EXTRA_USER_ID			= "user_id";
	public static final String	EXTRA_USER_NAME			= "user_name";

	private static Session		s_ActiveSession;

	private final String				m_ApplicationId;
	/**
	 * Kept but never read in this stub, so no token is loaded or saved, unlike the SDK, which
	 * restores a cached session through this strategy when the session is built.
	 */
	private final TokenCachingStrategy	m_TokenCachingStrategy;
	private final List<StatusCallback>	m_Callbacks		= new ArrayList<StatusCallback>();
	private final List<String>			m_Permissions	= new ArrayList<String>();
	private SessionState				m_State			= SessionState.CREATED;
	private AuthorizationRequest		m_Pending;
	private String						m_UserId;
	private String						m_UserName;

	private Session(String applicationId, TokenCachingStrategy tokenCachingStrategy) {
		m_ApplicationId = applicationId;
		m_TokenCachingStrategy = tokenCachingStrategy;
	}

	public static Session getActiveSession() {
		return s_ActiveSession;
	}

	public static void setActiveSession(Session session) {
		s_ActiveSession = session;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !m_Callbacks.contains(callback)) {
			m_Callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		m_Callbacks.remove(callback);
	}

	public boolean isOpened() {
		return m_State == SessionState.OPENED || m_State == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return m_State == SessionState.CLOSED || m_State == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(m_Permissions);
	}

	/** The id of the account the session was opened with, or null. */
	public String getUserId() {
		return m_UserId;
	}

	String getUserName() {
		return m_UserName;
	}

	public void close() {
		m_UserId = null;
		m_UserName = null;
		m_Permissions.clear();
		setState(SessionState.CLOSED, null);
	}

	public void openForRead(OpenRequest request) {
		setState(SessionState.OPENING, null);
		authorize(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions can only be asked for on an open session.");
		}
		authorize(request);
	}

	private void authorize(AuthorizationRequest request) {
		m_Pending = request;
		addCallback(request.m_Callback);
		Intent intent = new Intent(LOGIN_ACTION);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(request.m_Permissions));
		request.m_Activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	/**
	 * Answers the pending login or permission screen; any other result is not the session's.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST_CODE || m_Pending == null) {
			return false;
		}
		AuthorizationRequest request = m_Pending;
		m_Pending = null;
		boolean granted = resultCode == Activity.RESULT_OK;
		if (request instanceof OpenRequest) {
			if (granted) {
				m_Permissions.clear();
				m_Permissions.addAll(request.m_Permissions);
				m_UserId = data.getStringExtra(EXTRA_USER_ID);
				m_UserName = data.getStringExtra(EXTRA_USER_NAME);
				setState(SessionState.OPENED, null);
			}
			else {
				setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in canceled."));
			}
		}
		else if (granted) {
			for (String permission : request.m_Permissions) {
				if (!m_Permissions.contains(permission)) {
					m_Permissions.add(permission);
				}
			}
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
		else {
			setState(SessionState.OPENED, new FacebookOperationCanceledException("Permission request canceled."));
		}
		return true;
	}

	private void setState(SessionState state, Exception exception) {
		m_State = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(m_Callbacks)) {
			callback.call(this, state, exception);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private String					m_ApplicationId;
		private TokenCachingStrategy	m_TokenCachingStrategy;

		/**
		 * This stub ignores the context, and build() keeps a missing application id as null. The
		 * SDK instead reads a missing id from the app's manifest metadata.
		 */
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			m_ApplicationId = applicationId;
			return this;
		}

		public Builder setTokenCachingStrategy(TokenCachingStrategy tokenCachingStrategy) {
			m_TokenCachingStrategy = tokenCachingStrategy;
			return this;
		}

		public Session build() {
			return new Session(m_ApplicationId, m_TokenCachingStrategy);
		}
	}

	static class AuthorizationRequest {
		final Activity	m_Activity;
		List<String>	m_Permissions	= new ArrayList<String>();
		StatusCallback	m_Callback;

		AuthorizationRequest(Activity activity) {
			m_Activity = activity;
		}
	}

	public static final class OpenRequest extends AuthorizationRequest {
		public OpenRequest(Activity activity) {
			super(activity);
		}

		public OpenRequest setPermissions(List<String> permissions) {
			m_Permissions = new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			m_Callback = callback;
			return this;
		}
	}

	public static final class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, String... permissions) {
			super(activity);
			m_Permissions = Arrays.asList(permissions);
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			m_Callback = callback;
			return this;
		}
	}
}
