/**
 * A task due at a time in Application.now() units. TaskSlot runs execute, then finish; both do
 * nothing here.
 */
public
class ScheduledTask
{
	final long time;
	// may be null; Application.cancel drops pending tasks by this name
	final String name;

	public
	ScheduledTask(long time, String name) {
		this.time = time;
		this.name = name;
	}

	public
	void execute() {
	}

	public
	void finish() {
	}
}
