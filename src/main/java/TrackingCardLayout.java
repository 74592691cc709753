import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

/**
 * Tracks the shown card's name. Before any show it holds the first card added, which CardLayout
 * shows by default.
 */
public class TrackingCardLayout extends CardLayout {
    private static final long serialVersionUID = 1L;
    String currentCard;

    public TrackingCardLayout() {

    }

    public void show(Container parent, String name) {
        currentCard = name;
        super.show(parent, name);
    }

    public String getCurrentCard() {
        return currentCard;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (currentCard == null) {
            // Converts non-string constraints to text; null becomes "null".
            currentCard = new StringBuffer().append(constraints).toString();
        }
        super.addLayoutComponent(comp, constraints);
    }

    public void addLayoutComponent(String name, Component comp) {
        if (currentCard == null) {
            currentCard = name;
        }
        super.addLayoutComponent(name, comp);
    }
}
