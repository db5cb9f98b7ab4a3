package com.g5e;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * A global dispatch queue: a thread for each processor, daemon threads at the queue's Java thread
 * priority.
 */
class KDDispatchExecutor extends ScheduledThreadPoolExecutor
{
	KDDispatchExecutor(final int priority)
	{
		// The core size is the processor count, and a ScheduledThreadPoolExecutor never grows past
		// its core size.
		super(Runtime.getRuntime().availableProcessors(), new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, "KDDispatch-" + priority);
				// Daemon threads do not keep the JVM alive for work still queued.
				thread.setDaemon(true);
				thread.setPriority(priority);
				return thread;
			}
		});
	}
}
