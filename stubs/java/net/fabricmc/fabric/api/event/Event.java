// Stand-in for Fabric API's Event (fabric-api-base): keeps its listeners in order; the invoker calls
// them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    /** Stand-in only: the listeners registered so far. */
    public final List<T> listeners = new ArrayList<>();
    protected final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public final T invoker() {
        return invoker;
    }

    public void register(T listener) {
        listeners.add(listener);
    }
}
