package pelrabex.entity.state;

import java.util.HashMap;

/**
 * The number a peer presents to the called party, per destination (4 internal calls, 5 external
 * calls), and whether it is used for the next call only.
 */
public class Clip {

    private HashMap<Integer, String> numbers = new HashMap<Integer, String>();
    private HashMap<Integer, Boolean> once = new HashMap<Integer, Boolean>();

    public void setNumber(int destination, String number, boolean once) {
        this.numbers.put(destination, number);
        this.once.put(destination, once);
    }

    /**
     * @return the number set for the destination, or null when none is set
     */
    public String getNumber(int destination) {
        return numbers.get(destination);
    }

    public boolean isOnce(int destination) {
        return Boolean.TRUE.equals(once.get(destination));
    }
}
