package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;
import pelrabex.entity.state.Clip;

/**
 * Base for the CLIP buttons. Subclasses set destination (4 internal, 5 external) and once, and all
 * report TYPE_CLIP.
 */
public abstract class PhoneButtonCLIP extends PhoneButton {
    public static final int TYPE = PhoneButton.TYPE_CLIP;

    protected String target;
    protected int destination;
    protected boolean once = false;

    public PhoneButtonCLIP(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);
    }

    /**
     * Builds the code to dial being feeded to asterisk when the button is pressed.
     * While the button is on, only "*3" and the destination are used, otherwise
     * the button value is appended.
     * @return string to dial
     */
    public String getDialCode() {
        String numberToDial;

        // Example: destination 4 and value "201" give "*34" while lit and "*34201" while unlit.
        if (state == PhoneButton.LED_ON){
            numberToDial = "*3" + destination;
        } else {
            numberToDial = "*3" + destination + buttonValue;
        }
        return numberToDial;
    }

    /**
     * Compares the state on this button to the corresponding clip value to
     * determine the state of the current button.
     */
    public void updateFromClip(Clip clip) {
        int oldState = getState();
        int clipState = PhoneButton.LED_OFF;
        String clipNumber = null;
        boolean isOnce = false;

        if (clip != null) {
            clipNumber = clip.getNumber(destination);
            isOnce = clip.isOnce(destination);
        }

        // A single-use button never lights for a lasting entry, and the other way round.
        if (once != isOnce) {
            clipState = PhoneButton.LED_OFF;
        } else if (buttonValue != null && !buttonValue.equals(buttonOwner.getNumber())) {
            if (clipNumber != null && clipNumber.equals(buttonValue)) {
                clipState = PhoneButton.LED_ON;
            }
        } else {
            // A null value or the owner's own number lights when no number is set or the set
            // number is the owner's.
            if (clipNumber == null || clipNumber.equals(buttonOwner.getNumber())) clipState = PhoneButton.LED_ON;
        }
        // The owner is marked only when the computed LED differs from the current one.
        if (oldState != clipState) {
            state = clipState;
            buttonOwner.markButtonChanged(this);
        }
    }
}
