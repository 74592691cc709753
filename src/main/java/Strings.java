/**
 * Stand-in for the program's hidden string table. The real table is not part of this source, so
 * each id gives a placeholder made from the id alone; distinct ids give distinct placeholders.
 */
public class Strings {
    public static String get(int id) {
        return Integer.toString(id, Character.MAX_RADIX);
    }
}
