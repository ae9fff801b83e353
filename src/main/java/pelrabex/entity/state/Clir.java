package pelrabex.entity.state;

import java.util.HashMap;

/**
 * The mode of calling line identification restriction, per key.
 */
public class Clir {

    private HashMap<Integer, Integer> modes = new HashMap<Integer, Integer>();

    public void setMode(int key, int mode) {
        modes.put(key, mode);
    }

    /**
     * @return the mode set for the key, or -1 when none is set
     */
    public int getMode(int key) {
        return modes.getOrDefault(key, -1);
    }
}
