package pelrabex.entity.state;

import pelrabex.entity.buttontypes.PhoneButtonRedirect;

import java.util.HashMap;
import java.util.Objects;

/**
 * The call diversion of a peer: per call source (PhoneButtonRedirect.DIV_TYPE_ALL, INTERNAL or
 * EXTERNAL) a target (one of PhoneButtonRedirect.DIVERSION_*) and a number.
 */
public class Diversion {

    private HashMap<Integer, Integer> targets = new HashMap<Integer, Integer>();
    private HashMap<Integer, String> numbers = new HashMap<Integer, String>();

    public void setTarget(int type, int target, String number) {
        targets.put(type, target);
        numbers.put(type, number);
    }

    /**
     * @return the target set for the call source, DIVERSION_OFF when none is set
     */
    private int getTarget(int type) {
        return targets.getOrDefault(type, PhoneButtonRedirect.DIVERSION_OFF);
    }

    public boolean isEnabled(int type) {
        return getTarget(type) != PhoneButtonRedirect.DIVERSION_OFF;
    }

    /**
     * True when the call source is diverted to target. A DIVERSION_TMP target must also have the
     * same number.
     */
    public boolean matches(int type, int target, String number) {
        if (getTarget(type) != target) return false;
        return target != PhoneButtonRedirect.DIVERSION_TMP || Objects.equals(numbers.get(type), number);
    }
}
