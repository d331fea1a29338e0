package app.data;

import java.util.LinkedList;

/**
 * List of events
 *
 * Duplications are not allowed
 */
public final class EventList extends LinkedList<ZodiacEvent> {

    public int capacity = 200;

    public EventList(int capacity) {
        super();
        // the capacity always stays at 200
    }

    public EventList(){
        super();
    }

    @Override
    public void addFirst(ZodiacEvent e) {

        // Duplicates by ZodiacEvent.equals are ignored. The newest event goes first.
        if (!contains(e)) {

            // When full, the oldest event at the tail is dropped, so addFirst keeps the list at
            // capacity.
            if (size() >= capacity) {
                //reduce and flush oldest event
                removeLast();
            }

            super.addFirst(e);
        }
    }
}
