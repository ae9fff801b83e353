package pelrabex.entity.state;

/**
 * The call diversion of a queue. It follows the same rules as the diversion of a peer.
 */
public class QueueDiversion extends Diversion {
}
