package pelrabex.entity;

/**
 * A text that an object wants shown on the display of a peer's phone. The peer shows the message
 * with the highest priority.
 */
public interface DisplayMessage extends Comparable {

    int getPriority();

    /**
     * Build the text to show on the phone of onPeer.
     * @return the text, or null when there is nothing to show
     */
    String buildDisplayValue(AstPeer onPeer);
}
