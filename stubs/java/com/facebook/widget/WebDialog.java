/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. A dialog standing in for the feed page: it shows
 * the post's fields, and Share or Cancel answers it.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

	private static int	s_PostCount;

	private WebDialog(Context context, final Session session, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		StringBuilder fields = new StringBuilder();
		for (String key : parameters.keySet()) {
			fields.append(key).append(": ").append(parameters.get(key)).append('\n');
		}
		setMessage(fields.toString().trim());

		final DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("Post canceled."));
			}
		};
		setOnCancelListener(cancel);
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancel.onCancel(dialog);
			}
		});
		setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				// The post id is made from the account id and a count kept in this process; the
				// SDK's comes from Facebook.
				values.putString("post_id", session.getUserId() + "_" + (++s_PostCount));
				listener.onComplete(values, null);
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context		m_Context;
		private final Session		m_Session;
		private final Bundle		m_Parameters;
		private OnCompleteListener	m_Listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			m_Context = context;
			m_Session = session;
			m_Parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			m_Listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(m_Context, m_Session, m_Parameters, m_Listener);
		}
	}
}
