/*
 * Holds an action string and an LED state that are set from outside through update. Each real
 * change is reported to the owning peer so the button gets refreshed.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

public class PhoneButtonActionUrl extends PhoneButton {

    public static final int TYPE = PhoneButton.TYPE_ACTIONURL;

    public PhoneButtonActionUrl(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);
        this.buttonOwner.markButtonChanged(this);
    }

    public void update(String action, int state) {
        // A new action or a new state counts as a change, and an identical repeat returns without
        // marking; action must be non-null.
        if (!action.equals(this.buttonValue) || state != this.state) {
            this.state = state;
            this.buttonValue = action;
            this.buttonOwner.markButtonChanged(this);
        }
    }
}
