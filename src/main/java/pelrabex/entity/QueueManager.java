package pelrabex.entity;

import java.util.Hashtable;

/**
 * The server's queues by name.
 */
public class QueueManager {

    private Hashtable<String, AstQueue> queues = new Hashtable<String, AstQueue>();

    public void addQueue(AstQueue queue) {
        queues.put(queue.getName(), queue);
    }

    /**
     * @return the queue with this name, or null if there is none
     */
    public AstQueue getQueue(String name) {
        return queues.get(name);
    }
}
