package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;
import pelrabex.entity.DisplayMessage;
import pelrabex.util.LOGGER;

/**
 *
 * Class representing a single pickup-button on a single phone. The associated AstPeer
 * is associated to this button as an observer.
 * The metaparameter is the extension number for this button.
 */
public class PhoneButtonPickup extends PhoneButton implements DisplayMessage {
	
	public static final int TYPE = PhoneButton.TYPE_PICKUP;

    protected AstPeer observedPeer;
    private boolean messageShown;
    private boolean pending = false;
    private boolean hidden = false;
    	
	/**
	 * messageShown is fixed here. observedPeer stays null until observe, and refresh, release and
	 * buildDisplayValue need it.
	 */
	public PhoneButtonPickup(String name, AstPeer buttonOwner, String buttonArgument, String label, boolean messageShown){
		/* call superclass constructor */
		super(name, TYPE, buttonOwner, buttonArgument, label, PhoneButton.LED_UNDEFINED);
        this.messageShown = messageShown;
	}
	
	/**
	 * method is required to implement the Comparable interface
	 * @return -1 if the other object is no DisplayMessage or has a higher priority,
	 * 			1 if it has a lower priority, else 0
	 */
	@Override
	public int compareTo(Object o){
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
     * Add this object as an observer to a AstPeer !
     * @param peer	the AstPeer to observe
     */
    public void observe(AstPeer peer) {
        observedPeer = peer;
        // Unlike the group button, this does not mark the owner. The LED updates on the next
        // refresh.
        observedPeer.addObserver(this);
    }
	
	@Override
	public void refresh(){
        updateState();
	}
	
	public void updateState(){
		int phoneState = observedPeer.getPhoneState();
		int displayState = -1;
		// Phone states 0 and 3 turn the LED off, 1 lights it, and 2 flashes for pickup. Other
		// states leave -1.
		switch(phoneState) {
			case 0:
                displayState = LED_OFF;
                break;
            case 1:
                displayState = LED_ON;
                break;
            case 2:
                displayState = LED_PICKUP;
                break;
            case 3:
                displayState = LED_OFF;
                break;
            default:
    			 LOGGER.out(6, "Button " + name + " on Peer " + buttonOwner.getNumber() + " has unknown PhoneState (" + phoneState + ").", this);
		}
        // Without a mapped phone the state is stored but not sent, so this method will not send
        // the same state again later.
        if(displayState == -1 || state == displayState || buttonOwner.getPhone() == null){
            /* there was no state assigned or the phones currentState didn't change */
            state = displayState;
        } else {
            state = displayState;
            /* check if we have a valid display value : don't add event */
            if(getDisplayValue() != null) {
                /* add this event to Interfaces output buffer */
                buttonOwner.sendButtonState(this);
            }
        }
        // message queue handling
        if (state == LED_PICKUP){
           // The message follows the stored state even when nothing was sent, and messageShown is
           // not consulted.
           buttonOwner.addDisplayMessage(this);
        } else {
            buttonOwner.removeDisplayMessage(this);
        }
	}

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void release() {
        // Undoes observe and removes any message that updateState added.
        observedPeer.removeObserver(this);
        buttonOwner.removeDisplayMessage(this);
    }

    /**
     * build a single String to display
     * the result will look like this:
     * "[clid of the local number]>[clid of the number that calls]"
     * @return String to display
     */
    @Override
    public String buildDisplayValue(AstPeer onPeer){
        // The caller id with no peer decides whether there is text at all. The shown id is the one
        // for onPeer. Example: "210>201".
        String callerId = observedPeer.getCallerId(null);
        String displayValue = null;
        if (callerId != null){
            displayValue = observedPeer.getCallerId(onPeer) + ">" + observedPeer.getNumber();
        }
        return displayValue;
    }

    public AstPeer getObservedPeer() {
        return observedPeer;
    }

    public boolean isMessageShown() {
        return messageShown;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Overriden for Pickup
     * @return the Label of this button, by default its value
     */
    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return getButtonValue();
        } else {
            return super.getLabel();
        }
    }
}
