/*
 * Scheduled task whose repaint() asks AWT to repaint the component given at construction.
 */
import java.awt.Component;

public class RepaintTask extends ScheduledTask {
    private final Component component;

    public RepaintTask(long intervalMillis, Component component) {
        super(intervalMillis, Strings.get(30682));
        this.component = component;
    }

    public void repaint() {
        component.repaint();
    }
}
