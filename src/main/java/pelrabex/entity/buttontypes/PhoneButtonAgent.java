package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * Class inheriting from the PhoneButton. This button can login and off from a given queue. It indicates
 * the state 'LED_ON' when the agent is logged onto the queue and 'LED_OFF' when logged off.
 * If the buttons meta-parameter contains the name of a queue, than this button logs on and off on that queue.
 * If it's meta-parameter is empty, it follows the queue of its owner.
 */
public class PhoneButtonAgent extends PhoneButton {
	
	public static final int TYPE = PhoneButton.TYPE_AGENT;
	
	/**
	 * the constructor
	 * @param name
	 * @param buttonOwner
	 * @param buttonValue
     * @param labelString
	 * @param initialState
	 */
	public PhoneButtonAgent (String name, AstPeer buttonOwner, String buttonValue, String labelString, int initialState){
		super(name, TYPE, buttonOwner, buttonValue, labelString, initialState);
		
		// Starts lit when the owner has an agent queue and this button either names that queue or
		// has an empty value. buttonValue must not be null here.
		if(buttonOwner.getAgentQueue() != null && (buttonOwner.getAgentQueueName().equals(buttonValue) || buttonValue.isEmpty())){
			state = LED_ON;
		}
		this.buttonOwner.markButtonChanged(this);
	}


    /**
     * Updates the state of this button for the given queue.
     * A null action is treated as this buttons own queue. An empty buttonValue accepts
     * updates for any queue.
     * @param action
     * @param state
     */
	public void update(String action, int state){
        // With a null action, the first check only compares states and the second check never
        // rejects.
        if( action == null ) action = buttonValue;
		if(action.equals(buttonValue) && state == this.state){
			/* if the queue name and state did not change, don't do anything */
			return;
		}
		// Example: value "500" drops an event for "600". Value "" accepts it and takes its state.
		if(!action.equals(buttonValue) && !buttonValue.isEmpty()){
			/* do nothing with the event, because it wasn't sent for our queue */
			return;
		}
        /* update the state */
        this.state = state;
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * Overriden for Agent
     * @return the Label of this button inc. queue number
     */
    @Override
    public String getLabel() {
       if (super.getLabel() == null){
            return "Agent " + getButtonValue();
        } else {
            return super.getLabel();
        }
    }
}
