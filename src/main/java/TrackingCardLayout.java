import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

/**
 * Tracks the shown card's name. Before any show it holds the first card added, which CardLayout
 * shows by default.
 */
public class TrackingCardLayout extends CardLayout {
    private static final long serialVersionUID = 1L;
    String currentCard;
    // The name of each card, by its component.
    private final Hashtable names = new Hashtable();

    public TrackingCardLayout() {

    }

    public void show(Container parent, String name) {
        super.show(parent, name);
        track(parent);
    }

    public void first(Container parent) {
        super.first(parent);
        track(parent);
    }

    public void next(Container parent) {
        super.next(parent);
        track(parent);
    }

    public void previous(Container parent) {
        super.previous(parent);
        track(parent);
    }

    public void last(Container parent) {
        super.last(parent);
        track(parent);
    }

    public void removeLayoutComponent(Component comp) {
        // Removing the shown card shows the next one through next.
        names.remove(comp);
        super.removeLayoutComponent(comp);
    }

    // The shown card is the visible one; none is shown once the last card is removed.
    private void track(Container parent) {
        currentCard = null;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i).isVisible()) currentCard = (String)names.get(parent.getComponent(i));
        }
    }

    public String getCurrentCard() {
        return currentCard;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (currentCard == null) {
            // Converts non-string constraints to text; null becomes "", as CardLayout files it.
            currentCard = (constraints == null) ? "" : String.valueOf(constraints);
        }
        super.addLayoutComponent(comp, constraints);
    }

    public void addLayoutComponent(String name, Component comp) {
        names.put(comp, name);
        if (currentCard == null) {
            currentCard = name;
        }
        super.addLayoutComponent(name, comp);
    }
}
