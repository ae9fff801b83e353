package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * Invite button that keeps its invite target in inviteTarget, while its
 * buttonValue may be replaced through update.
 */
public class PhoneButtonDynamicInvite extends PhoneButton {

    public static final int TYPE = PhoneButton.TYPE_DYNINVITE;
    private String inviteTarget = null;

    /**
     * Constructor for a DynamicInvite-button.
     * @param name
     *  The name of this button.
     * @param buttonOwner
     *  The owner of this button
     * @param buttonArgument
     *  The inviteTarget that this button represents. It is also used as initial buttonValue.
     * @param label
     *  The Label displayed on the keys LCD display
     * @param buttonState
     *  The initial state that this Button is in
     */
    public PhoneButtonDynamicInvite(String name, AstPeer buttonOwner, String buttonArgument, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonArgument, label, buttonState);
        inviteTarget = buttonArgument;
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * argument and inviteTarget must not be null. Example: "20&" matches "200" and "2015", and
     * "20" matches only "20". A lone "&" matches every target.
     */
    public boolean matches(String argument) {
        // a trailing '&' makes the argument match as a prefix of the invite target
        if (argument.endsWith("&")) {
            String pattern = argument.substring(0, argument.length() - 1);
            if (inviteTarget.startsWith(pattern)) {
                return true;
            } else {
                return false;
            }
        } else {
            return inviteTarget.equals(argument);
        }
    }

    public String getInviteTarget() {
        return inviteTarget;
    }

    /**
     * Only buttonValue changes. inviteTarget keeps the constructor value, so matches still
     * compares against the original target.
     */
    public void update(String action, int state) {
        if(!action.equals(this.buttonValue) || state != this.state){
            /* if the value or state changed, update it */
            this.state = state;
            this.buttonValue = action;
            this.buttonOwner.markButtonChanged(this);
        }
    }
}
