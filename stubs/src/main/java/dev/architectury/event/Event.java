// Stand-in for Architectury API 13 (library, working replacement): listeners of one event and the invoker that calls them.
package dev.architectury.event;

/**
 * Unlike Architectury's Event, there is no unregister or isRegistered.
 */
public interface Event<T> {
    T invoker();

    void register(T listener);
}
