package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * 
 *
 * Class inheriting from the PhoneButton. This button uses its meta-parameter as invite target.
 */
public class PhoneButtonInvite extends PhoneButton {
	
	public static final int TYPE = PhoneButton.TYPE_INVITE;
	/**
	 * The argument is the initial value. update may replace it, and the default label follows.
	 */
	public PhoneButtonInvite(String name, AstPeer buttonOwner, String buttonArgument, String label, int buttonState){
		super(name, TYPE, buttonOwner, buttonArgument, label, buttonState);
        this.buttonOwner.markButtonChanged(this);
	}
	
	
	public void update(String action, int state){
        // action must not be null. Value and state are stored together and reported once per
        // change.
        if(!action.equals(this.buttonValue) || state != this.state){
            /* if the value or state changed, update it */
            this.state = state;
            this.buttonValue = action;
            this.buttonOwner.markButtonChanged(this);
        }
    }

    /**
     * Overridden for Invite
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
