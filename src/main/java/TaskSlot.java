import java.awt.EventQueue;
import java.util.Vector;

/**
 * Holds scheduled tasks and runs each on the AWT event thread when its time comes. The waiting is
 * done by a daemon thread, started with the first task.
 */
public
class TaskSlot
	implements Runnable
{
	final Vector tasks = new Vector();
	private Thread thread;

	//---------------------------------------------------------------------------
	//! MARK: interface
	//---------------------------------------------------------------------------

	public
	void offer(ScheduledTask task) {
		schedule(task);
	}

	public synchronized
	void schedule(ScheduledTask task) {
		tasks.addElement(task);
		if (thread == null) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	public synchronized
	void cancel(String name) {
		for (int i = tasks.size() - 1; i >= 0; i --) {
			if (name.equals(((ScheduledTask)tasks.elementAt(i)).name)) tasks.removeElementAt(i);
		}
	}

	//---------------------------------------------------------------------------
	//! MARK: thread
	//---------------------------------------------------------------------------

	public
	void run() {
		while (true) {
			final ScheduledTask task = nextDue();
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					task.execute();
					task.finish();
				}
			});
		}
	}

	private synchronized
	ScheduledTask nextDue() {
		while (true) {
			// the earliest pending task; a task whose time has passed is due at once
			ScheduledTask first = null;
			for (int i = 0; i < tasks.size(); i ++) {
				ScheduledTask task = (ScheduledTask)tasks.elementAt(i);
				if (first == null || task.time < first.time) first = task;
			}
			long wait = (first == null) ? 0 : first.time - Application.now();
			if (first != null && wait <= 0) {
				tasks.removeElement(first);
				return first;
			}
			try {
				// from clock units to milliseconds, rounded up; 0 waits for the next task
				wait((wait + 999999) / 1000000);
			} catch (InterruptedException ex) {
				; // (suppress)
			}
		}
	}
}
