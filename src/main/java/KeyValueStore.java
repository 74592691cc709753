/**
 * String-keyed store of string values: set, default, remove, membership test, count, describe.
 */
public interface KeyValueStore {
    void setValue(String key, String value);

    int size();

    boolean hasKey(String key);

    void setDefault(String key, String value);

    void removeKey(String key);

    String describe();
}
