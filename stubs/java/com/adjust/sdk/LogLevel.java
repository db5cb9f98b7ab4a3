/*
 * Stand-in for the Adjust attribution SDK, an ad service that is not rebuilt: its log levels.
 */
package com.adjust.sdk;

public enum LogLevel
{
	/**
	 * Only DEBUG here; Adjust's own enum has more levels.
	 */
	DEBUG
}
