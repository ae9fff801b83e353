/*
 * Do-not-disturb button whose LED mirrors the owner's availability. refreshState sets LED_ON when
 * the owner is not available and LED_OFF otherwise, and the constructor calls it so the state
 * passed in is corrected at once.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

public class PhoneButtonDND extends PhoneButton {
    public static final int TYPE = PhoneButton.TYPE_DND;
    public PhoneButtonDND(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);
        refreshState();
    }

    /**
     * Update the State of this button from it's representational AstPeer
     */
    public void refreshState(){
        int newState = PhoneButton.LED_OFF;

        if(!super.getOwner().isAvailable()){
            /* dnd is active */
            newState = PhoneButton.LED_ON;

        }


        // The owner is marked only when the LED actually changes, so repeated refreshes with the
        // same availability cause no update.
        if (newState != state){
            state = newState;
            buttonOwner.markButtonChanged(this);
        }
    }

    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return "DND";
        } else {
            return super.getLabel();
        }
    }
}
