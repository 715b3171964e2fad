package app.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The client classes that have been created.
 */
public class ClassRegistry {
    /**
     * Copy-on-write, so iteration needs no lock. Adding a class twice keeps one entry.
     */
    public static final Set<Class<?>> classes = new CopyOnWriteArraySet<>();

    public static void register(Class<?> type) {
        classes.add(type);
    }
}
