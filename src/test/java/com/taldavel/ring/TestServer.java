/*
 * Keeps one server for the whole JVM but installs a new paused executor on every start. step and
 * runTasks take turns running background work and the main looper, because a task's callbacks run
 * on the main thread and can queue further tasks, such as thumbnail loads after a query.
 */
package com.taldavel.ring;

import java.io.IOException;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ringserver.RingtoneServer;

/**
 * Starts the ringtone server replacement on a free port of this machine and points the JVM's proxy
 * setting at it, so the app's unchanged URLs reach it. The app's AsyncTasks wait in a paused
 * executor until runTasks runs them.
 */
class TestServer {
	private static RingtoneServer sServer;
	private static PausedExecutorService sTasks;

	static void start() throws IOException {
		// Port 0 lets the system pick a free port. The server is made once, and later calls reuse
		// it.
		if (sServer == null)
			sServer = new RingtoneServer(0, "stubs/catalogue.tsv");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
		sTasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sTasks);
	}

	// Runs the queued tasks once, then the main looper; false when no task was queued.
	static boolean step() {
		// runAll returns how many tasks it ran. Idling the main looper afterwards delivers their
		// callbacks, which may queue new tasks for the next step.
		int ran = sTasks.runAll();
		ShadowLooper.idleMainLooper();
		return ran > 0;
	}

	// Runs tasks and the main looper until no task is left.
	static void runTasks() {
		while (step())
			;
	}
}
