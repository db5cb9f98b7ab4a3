/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. A request for the session's own account, answered
 * from the account that the login screen gave.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final Session			m_Session;
	private final GraphUserCallback	m_Callback;

	private Request(Session session, GraphUserCallback callback) {
		m_Session = session;
		m_Callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Calls back on the main thread.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				final String id = m_Session == null ? null : m_Session.getUserId();
				if (id == null) {
					m_Callback.onCompleted(null, new Response(new FacebookException("The session has no account.")));
					return;
				}
				final String name = m_Session.getUserName();
				m_Callback.onCompleted(new GraphUser() {
					public String getId() {
						return id;
					}

					public String getName() {
						return name;
					}
				}, new Response(null));
			}
		});
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
