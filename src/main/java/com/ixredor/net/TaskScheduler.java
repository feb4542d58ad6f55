/*
 * Keeps named periodic jobs on one Timer thread, each able to be switched on and off without
 * rescheduling. A ScheduledTask registers itself under its name when constructed, cancelling any
 * older task of that name, and starts inactive. activate turns it on; on each timer run it calls
 * tick only while active and goes inactive when tick returns false. cancelTask stops a task for
 * good and removes it from the map, and the per-task lock keeps the timer thread's check from
 * interleaving with activate and cancelTask.
 */
package com.ixredor.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

final class TaskScheduler extends Timer {

	private Map<String, ScheduledTask> tasks = null;
	private NetLogger logger = null;

	public TaskScheduler(NetLogger logger) {
		super();
		this.logger = logger;
		this.tasks = new HashMap<String, ScheduledTask>();
	}

	/**
	 * Returns true for any registered name, already active or not; the task's timer keeps running
	 * throughout, so it resumes on its next period.
	 */
	public final boolean activate(String key) {
		boolean hasActive = false;

		ScheduledTask task = this.tasks.get(key);

		if (task != null) {
			hasActive = true;
			synchronized(task.lock) {
				if (task.active == false) {
					task.active = true;
				}
			}
		}

		return hasActive;
	}

	public abstract class ScheduledTask extends TimerTask {
		private boolean active = false;
		private Object lock = new Object();

		@Override
		public void run() {
			synchronized(this.lock) {
				if (this.active) {
					if (this.tick() == false) {
						this.active = false;
					}
				}
			}
		}

		/**
		 * Example: a period of 1000 gives the first run 1000 ms after construction.
		 */
		public ScheduledTask(String name, long period) {
			this.scheduleTask(name, period, period);
		}

		public ScheduledTask(String name, long delay, long period) {
			this.scheduleTask(name, delay, period);
		}

		private void scheduleTask(String methodName, long delay, long period) {
			try {
				if ((methodName != null) && (methodName.isEmpty() == false)) {
					// Timer.schedule also rejects a period of 0 with IllegalArgumentException,
					// so a period of 0 is refused here before the task is registered.
					if ((delay >= 0) && (period > 0)) {
						cancelTask(methodName);
						tasks.put(methodName, this);
						schedule(this, delay, period);
					} else {
						logger.log('E',
								"Cannot add task (%s). Period/Delay invalid. Period = %d Delay = %d",
								methodName, period, delay);
					}
				} else {
					logger.log('E', "Cannot add task. Invalid name");
				}
			} catch (Exception ex) {
				logger.logException(ex, 'E', "Exception while initializing scheduler name(%s)", methodName);
			}
		}

		public abstract boolean tick();
	}

	/**
	 * Returns false for an unknown name; purge then removes the cancelled task from the timer's
	 * queue.
	 */
	public final boolean cancelTask(String key) {
		boolean result = false;
		ScheduledTask task = tasks.get(key);

		if (task != null) {
			result = true;
			synchronized(task.lock) {
				task.active = false;
				task.cancel();
			}

			this.tasks.remove(key);
			super.purge();
		}

		return result;
	}

	public final ScheduledTask getTask(String key) {
		return this.tasks.get(key);
	}
}
