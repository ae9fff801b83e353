package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

public class PhoneButtonCallList extends PhoneButton {

    public static final int TYPE = PhoneButton.TYPE_CALLLIST;

    public PhoneButtonCallList(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);
        // Runs in the constructor so the LED matches the owner's counts at once. The owner is
        // marked only if that differs from the state passed in.
        refreshState();
    }

    /**
     * Update the State of this button from it's representational AstPeer
     */
    public void refreshState(){
        // Lit while the owner has missed or new calls. Both counts are only tested for being above
        // zero.
        int newState = PhoneButton.LED_OFF;
        /* if we missed a call, indicate it */
        if(getOwner().getMissedCallCount() > 0 
        		|| buttonOwner.getNewCallCount() > 0 ){
            /* a missed call has occured */
            newState = PhoneButton.LED_ON;

        }

        if (newState != state){
            state = newState;
            buttonOwner.markButtonChanged(this);
        }
    }

    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return "Calls";
        } else {
            return super.getLabel();
        }
    }
}
