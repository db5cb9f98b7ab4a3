/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. Where a session's token would be cached.
 */
package com.facebook;

/**
 * Empty; the SDK's declares abstract load, save and clear.
 */
public abstract class TokenCachingStrategy {
}
