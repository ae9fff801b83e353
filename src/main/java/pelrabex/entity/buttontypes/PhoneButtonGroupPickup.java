package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;
import pelrabex.entity.DisplayMessage;
import pelrabex.entity.PickupGroup;
import pelrabex.util.LOGGER;

/**
 *
 * Class representing a single pickup-button on a single phone. The associated PickupGroup
 * is associated to this button as an observer.
 * The metaparameter is the groupnumber for this button.
 */
public class PhoneButtonGroupPickup extends PhoneButton implements DisplayMessage {
	
	public static final int TYPE = PhoneButton.TYPE_GROUPPICKUP;

    protected PickupGroup observedGroup;
    private boolean messageShown = false;
    private boolean pending = false;
    private boolean hidden = false;
    
	/**
	 * Starts as LED_UNDEFINED, so the first known group state counts as a change. observedGroup
	 * stays null until observe, and refresh, release and getGroupNumber need it.
	 */
	public PhoneButtonGroupPickup(String name, AstPeer buttonOwner, String buttonArgument, String label){
        /* call superclass constructor */
        super(name, TYPE, buttonOwner, buttonArgument, label, PhoneButton.LED_UNDEFINED);
    }
	
	/**
	 * method is required to implement the Comparable interface
	 * @return -1 if the other object is no DisplayMessage or has a higher priority,
	 * 			1 if it has a lower priority, else 0
	 */
	@Override
	public int compareTo(Object o){
        // Only priority counts. Every pickup button returns 0, so two of them compare equal.
        // Anything that is not a DisplayMessage compares as greater.
        if(!(o instanceof DisplayMessage)){
            return -1;
        } else {
            DisplayMessage other = (DisplayMessage) o;
            if(getPriority() < other.getPriority()){
			    return -1;
		    } else if (getPriority() > other.getPriority()){
			    return 1;
		    } else {
			    return 0;
		    }
        }
	}
	
	/**
	 * 
	 * @return always 0
	 */
	@Override
	public int getPriority(){
        return 0;
    }

    /**
     * build a single String to display
     * the result will look like this:
     * "[caller id of the ringing peer]>[number of the ringing peer]"
     * @return String to display
     */
    @Override
    public String buildDisplayValue(AstPeer onPeer){
        // No text without a ringing peer or its caller id. Example: caller id "Desk 3" and number
        // "201" give "Desk 3>201".
        AstPeer observed = observedGroup.getRingingPeer();
        if (observed == null) return null;
        String callerId = observed.getCallerId(null);
        if (callerId == null) return null;
        return callerId + ">" + observed.getNumber();
    }

    public AstPeer getObservedPeer() {
        return this.observedGroup.getRingingPeer();
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * pending and hidden are only stored here for the owner to read.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

	/**
	 * Add this object as an observer to a PickupGroup !
	 * @param group	the PickupGroup to observe
	 */
	public void observe(PickupGroup group) {
		observedGroup = group;
		// Registers with the group and marks the LED, so the next refresh reads the group state.
		observedGroup.addObserver(this);
        /* mark LED for a refresh */
        buttonOwner.markButtonChanged(this);
	}
	
	@Override
	public void refresh(){
        LOGGER.out(6, "State of GroupButton " + getName(), this);
        updateState();
	}
	
	private void updateState(){
		// Group states 0 and 1 light the LED and drop the message, 2 flashes for pickup, and 3
		// turns it off. Unknown states leave -1.
		int groupState = observedGroup.getState();
		int displayState = -1;
		switch(groupState) {
			case 0:
                displayState = PhoneButton.LED_ON;
                if(messageShown) buttonOwner.removeDisplayMessage(this);
                break;
            case 1:
                displayState = PhoneButton.LED_ON;
                if(messageShown) buttonOwner.removeDisplayMessage(this);
                break;
            case 2:
                displayState = PhoneButton.LED_PICKUP;
                 // The message is added only while messageShown is set. If the LED was already
                 // flashing, the owner's pending flag is cleared.
                 if(messageShown) buttonOwner.addDisplayMessage(this);
                 if(state == PhoneButton.LED_PICKUP && messageShown)
					buttonOwner.setMessagePending(false);
                 break;
            case 3:
                displayState = PhoneButton.LED_OFF;
                if(messageShown) buttonOwner.removeDisplayMessage(this);
                break;
            default:
    			 LOGGER.out(6, "Button " + name + " on Peer " + buttonOwner.getNumber() + " has unknown GroupState (" + groupState + ").", this);
		}
		// An unknown state stores -1, which the base refresh treats as needing no update. State is
		// stored before the phone and text checks, so a skipped send is not repeated for the same
		// state.
		if(displayState == -1 || state == displayState){
            /* there was no state assigned or the phones currentState didn't change */
            state = displayState;
        } else {
            /* state changed, update it */
            state = displayState;
            /* check if we're provided with a mapped phone */
            if(buttonOwner.getPhone() == null) return;
            /* check if we have a valid display value */
            if(getDisplayValue() == null) return;
            /* add this event to Interfaces output buffer */
            buttonOwner.sendButtonState(this);
        }
	}

    @Override
    public void release() {
        // Unregisters from the group. Unlike the single pickup button, it does not remove a
        // display message.
        observedGroup.removeObserver(this);
    }

    public String getGroupNumber () {
        return Integer.toString(observedGroup.getNumber());
    }

    public void setMessageShown(boolean shown) {
        messageShown = shown;
    }

    /**
     * Overriden for GroupPickup
     * @return the Label of this button inc. group number
     */
    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return "Gruppe " + getButtonValue();
        } else {
            return super.getLabel();
        }
    }
}
