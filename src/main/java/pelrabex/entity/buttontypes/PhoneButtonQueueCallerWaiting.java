/*
 * Button that lights while callers wait for the owner, using an LED mode chosen by its value.
 * refreshState compares the owner's waiting caller count with zero and marks the owner only when
 * the resulting LED differs.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

public class PhoneButtonQueueCallerWaiting extends PhoneButton {

    public static final int TYPE = PhoneButton.TYPE_QCALL_WAITING;
    private int flashMode = PhoneButton.LED_ON;

    public PhoneButtonQueueCallerWaiting(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);
        // "SLOWFLASH" maps to LED_HOLD and "FLASH" to LED_PICKUP, while "ON" or any other text
        // keeps LED_ON. The value must be non-null, since equals is called on it.
        if(buttonValue.equals("ON"))
        	flashMode = PhoneButton.LED_ON;
        else if (buttonValue.equals("SLOWFLASH"))
        	flashMode = PhoneButton.LED_HOLD;
        else
        	if (buttonValue.equals("FLASH"))
        		flashMode = PhoneButton.LED_PICKUP;
        refreshState();
    }

    /**
     * Update the State of this button from it's representational AstPeer
     */
    public void refreshState(){
        int newState = PhoneButton.LED_OFF;
        // For example, 3 waiting callers with value "FLASH" give LED_PICKUP, and 0 waiting callers
        // give LED_OFF.
        if(super.getOwner().getWaitingCallerCount() > 0){
            /* callers are waiting */
            newState = flashMode;
        }

        if (newState != state){
            state = newState;
            buttonOwner.markButtonChanged(this);
        }
    }

    /**
     * Overriden for waiting callers
     * @return the Label of this button
     */
    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return "Waiting";
        } else {
            return super.getLabel();
        }
    }
}
