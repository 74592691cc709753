/*
 * Gathers requests by key, so each key has at most one pending task that collects every component
 * asking for it. request creates a task only for a new key. Each new task is delayed to run at
 * least 15 ms after the previous new one, or 70 ms once 15 or more are pending. It is then passed
 * round-robin to one of eight slots. finish cancels the key, drops it from the pending table and
 * removes the collected components.
 */
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

public
class ScheduledRequest
	extends ScheduledTask
{
	private static TaskSlot[] slots = new TaskSlot[8];
	private static volatile int slotCursor = 0;
	private static Hashtable instances;
	private static long nextTime;

	private final String key;
	private final Vector components;
	private final Application app;

	static {
		for (int i = 0; i < slots.length; i ++) slots[i] = new TaskSlot();
		// pending requests by key; new ones are staggered in time by request()
		instances = new Hashtable();
		nextTime = 0;
	}

	public static
	void submit(ScheduledTask task) {
		int slot = slotCursor ++;
		// Masking with 7 keeps the index in range even after the counter wraps negative: -1 & 7 is
		// 7.
		slots[ slot&7 ].offer(task);
	}



	public
	ScheduledRequest(Application app, String key, Component component, long delay) {
		super(Application.clock() + delay*1000000, null);

		this.app = app;
		this.key = key;
		this.components = new Vector();
		addComponent(component);
	}

	private final
	void addComponent(Component component) {
		if (!components.contains(component)) components.addElement(component);
	}



	private final
	void schedule() {
		submit(this);
	}



	public
	void finish() {
		try {
			app.cancel(key);
		} finally {
			synchronized (instances) {
				instances.remove(key);
			}
		}
		Application.removeComponents(components);
	}



	public static
	void request(Application app, String key, Component component) {
		boolean send = false;
		ScheduledRequest request = null;
		synchronized (instances) {
			request = (ScheduledRequest)instances.get(key);
			if (request != null) {
				// a request for this key is already pending; add the component to it
				request.addComponent(component);
			} else {
				int stagger = (instances.size() < 15) ? 15 : 70;
				long now = System.currentTimeMillis();
				// If the last new task was long ago, nextTime becomes now and the delay is 0; a
				// second key arriving at once gets a delay of 15.
				nextTime = Math.max(nextTime + stagger, now);
				long delay = nextTime - now;
				request = new ScheduledRequest(app, key, component, delay);
				send = true;
				instances.put(key, request);
			}
		}

		if (request != null && send) {
			request.schedule();
		}
	}
}
