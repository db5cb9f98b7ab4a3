/*
 * Robolectric tests drive FacebookWrapper through WardActivity, with the Native shadow below
 * recording each native notification as a token and a note in two static lists. The answer helper
 * plays the Facebook screen's result back into the activity, and click presses a dialog button;
 * both then idle the main looper so that posted callbacks run before the asserts. The tests check
 * that a pending login or post hands back a token and reports on that same token, and that the
 * user is saved. They also check the feed dialog, permission errors and a post without a session.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.g5e.nineclues2.android.WardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookWrapperTest.Native.class})
public class FacebookWrapperTest
{
	// Static because the shadow's static note method fills these lists, so setUp clears them
	// before each test.
	static final List<String> s_Notes = new ArrayList<String>();
	static final List<Object> s_Tokens = new ArrayList<Object>();

	private WardActivity m_Ward;
	private FacebookWrapper m_Facebook;
	private final Bundle m_Post = new Bundle();

	@Before
	public void setUp()
	{
		s_Notes.clear();
		s_Tokens.clear();
		m_Ward = Robolectric.buildActivity(WardActivity.class).setup().get();
		// The wrapper is read from FeaturePack's private field after the activity has been set up,
		// so the tests drive the instance the feature pack holds.
		m_Facebook = ReflectionHelpers.getField(FeaturePack.getInstance(), "m_FacebookWrapper");
		m_Post.putString("name", "Ward");
	}

	/** The person at the Facebook screen answers it. */
	private void answer(int result)
	{
		Intent account = new Intent().putExtra(Session.EXTRA_USER_ID, "42").putExtra(Session.EXTRA_USER_NAME, "Ann");
		// Each call takes the next activity started for result, so every answer settles exactly
		// one login or permission request, in the order they were started.
		shadowOf(m_Ward).receiveResult(shadowOf(m_Ward).getNextStartedActivityForResult().intent, result, account);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginSavesTheUserAndCompletes()
	{
		Object token = m_Facebook.login(m_Ward);
		// A second login while the first is still pending returns the same token.
		assertSame(token, m_Facebook.login(m_Ward));
		answer(Activity.RESULT_OK);
		assertEquals(Arrays.asList("loginComplete"), s_Notes);
		assertSame(token, s_Tokens.get(0));
		assertTrue(m_Facebook.isLoggedIn());
		assertEquals(Arrays.asList("42", "Ann"), Arrays.asList(m_Facebook.getUserId(), m_Facebook.getUserName()));
		// A fresh wrapper still reads "42", so the user id outlives the instance that saved it.
		assertEquals("42", new FacebookWrapper(m_Ward).getUserId());

		m_Facebook.logout();
		assertFalse(m_Facebook.isLoggedIn());
		m_Facebook.login(m_Ward);
		answer(Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("loginComplete", "loginCancel"), s_Notes);
	}

	@Test
	public void grantedPostShowsTheFeedDialog()
	{
		m_Facebook.login(m_Ward);
		answer(Activity.RESULT_OK);
		Object token = m_Facebook.post(m_Post);
		answer(Activity.RESULT_OK);
		assertEquals("name: Ward", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		m_Facebook.post(m_Post);
		answer(Activity.RESULT_OK);
		click(AlertDialog.BUTTON_NEGATIVE);
		// The post id ends in digits that the test does not pin down, so they are stripped: a note
		// such as "postComplete 42_123" becomes "postComplete 42_". Index 0 is the loginComplete
		// note.
		assertEquals("postComplete 42_", s_Notes.get(1).replaceAll("[0-9]+$", ""));
		assertEquals("postCancel", s_Notes.get(2));
		// Tokens follow the notes' order, so index 1 belongs to the first post's completion.
		assertSame(token, s_Tokens.get(1));
	}

	@Test
	public void deniedOrOverlappingPostsAreErrorsAndNoSessionGivesNull()
	{
		m_Facebook.login(m_Ward);
		answer(Activity.RESULT_OK);
		m_Facebook.post(m_Post);
		// The second post is refused at once, so its overlap error lands in the notes before the
		// first post's denial.
		m_Facebook.post(m_Post);
		answer(Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("loginComplete", "postError Permission query already in progress",
				"postError One or more requester permissions were denied."), s_Notes);

		Session.setActiveSession(null);
		// With no active session, post gives null instead of a token.
		assertNull(m_Facebook.post(m_Post));
	}

	/** The native side of the wrapper. */
	@Implements(FacebookWrapper.class)
	public static class Native
	{
		/**
		 * Every native callback goes through here, so s_Tokens and s_Notes stay index-aligned.
		 */
		private static void note(Object token, String note)
		{
			s_Tokens.add(token);
			s_Notes.add(note);
		}

		@Implementation
		protected String nativeGetAppId()
		{
			return "1234";
		}

		@Implementation
		protected void notifyLoginComplete(Object token)
		{
			note(token, "loginComplete");
		}

		@Implementation
		protected void notifyLoginCancel(Object token)
		{
			note(token, "loginCancel");
		}

		@Implementation
		protected void notifyPostComplete(Object token, String postId)
		{
			note(token, "postComplete " + postId);
		}

		@Implementation
		protected void notifyPostCancel(Object token)
		{
			note(token, "postCancel");
		}

		@Implementation
		protected void notifyPostError(Object token, String message)
		{
			note(token, "postError " + message);
		}
	}
}
