package pelrabex.entity;

import pelrabex.entity.buttontypes.PhoneButtonGroupPickup;

import java.util.Vector;

/**
 * A pickup group. Its group pickup buttons observe it and are refreshed when its state changes.
 */
public class PickupGroup {

    private int number;
    /* 0 idle, 1 in use, 2 ringing, 3 unavailable */
    private int state = 0;
    private AstPeer ringingPeer = null;
    private Vector<PhoneButtonGroupPickup> observers = new Vector<PhoneButtonGroupPickup>();

    public PickupGroup(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public int getState() {
        return state;
    }

    public AstPeer getRingingPeer() {
        return ringingPeer;
    }

    /**
     * Store the new state and the peer that rings in the group, then refresh every observer.
     */
    public void setState(int state, AstPeer ringingPeer) {
        this.state = state;
        this.ringingPeer = ringingPeer;
        for (PhoneButtonGroupPickup button : observers.toArray(new PhoneButtonGroupPickup[0])) {
            button.refresh();
        }
    }

    public void addObserver(PhoneButtonGroupPickup button) {
        if (!observers.contains(button)) observers.add(button);
    }

    public void removeObserver(PhoneButtonGroupPickup button) {
        observers.remove(button);
    }
}
