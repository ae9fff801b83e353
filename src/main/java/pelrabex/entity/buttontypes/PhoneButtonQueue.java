package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * Class inheriting from the PhoneButton. This button indicates the state of a queue.
 */
public class PhoneButtonQueue extends PhoneButton {

    public static final int TYPE = PhoneButton.TYPE_QUEUE;

    public PhoneButtonQueue(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);
        this.buttonOwner.markButtonChanged(this);
    }

    public void update(String action, int state){
        // action must not be null. Value and state are replaced together, so the default label "WS
        // <value>" follows the latest queue name.
        if(!action.equals(this.buttonValue) || state != this.state){
            /* if the queue name or state changed, update it */
            this.state = state;
            this.buttonValue = action;
            this.buttonOwner.markButtonChanged(this);
        }
    }

    /**
     * Overriden for Queue
     * @return the Label of this button inc. queue number
     */
    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return "WS " + getButtonValue();
        } else {
            return super.getLabel();
        }
    }
}
