package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * 
 * 
 * Class inheriting from the PhoneButton. This should always be a null-button,
 * a button which is only needed for observing the state of another button of the same phone.
 * It indicates it's state as LED_UNDEFINED.
 */
public class PhoneButtonNull extends PhoneButton {
	
	public static final int TYPE = PhoneButton.TYPE_NULL;
	
	public PhoneButtonNull (String name, AstPeer buttonOwner) {
		// No value or label, and LED_UNDEFINED state. Since that is not -1, the base refresh still
		// sends it to the owner.
		super(name, TYPE, buttonOwner, null, null, LED_UNDEFINED);
	}
	
	// No functionality needed for this button
}
