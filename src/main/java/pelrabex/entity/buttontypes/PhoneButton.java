package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 *
 * Class representing a single physical button on a phone.
 * All phone buttons extend this class.
 */
public class PhoneButton {
	
	/* possible value for the LED state of a button */
	public static final int LED_UNDEFINED = -9;
	/**
	 * LED_OFF to LED_ERROR (0 to 7) are the real LED states. LED_UNDEFINED (-9) lies outside that
	 * range, so a button that starts undefined sees its first real state as a change.
	 */
	public static final int LED_OFF = 0;
	public static final int LED_ON = 1;
	public static final int LED_HOLD = 2;
	public static final int LED_PICKUP = 3;
    public static final int LED_PARK = 4;
    public static final int LED_MESSAGE = 5;
    public static final int LED_OFFLINE = 6;
    public static final int LED_ERROR = 7;
    
    /* available Button Types */
    public static final int TYPE_NULL = 0;
    /**
     * No type uses 3. Types are compared through getType, so each value must stay distinct.
     */
    public static final int TYPE_PICKUP = 1;
    public static final int TYPE_INVITE = 2;
    public static final int TYPE_ACTIONURL = 4;
    public static final int TYPE_GROUPPICKUP = 5;
    public static final int TYPE_QUEUE = 6;
    public static final int TYPE_REDIRECT = 7;
    public static final int TYPE_AGENT = 8;
    public static final int TYPE_AGENTPAUSED = 9;
    public static final int TYPE_DYNINVITE = 10;
    public static final int TYPE_CLIR = 11;
    public static final int TYPE_CLIP = 12;
    public static final int TYPE_DND = 13;
    public static final int TYPE_CALLLIST = 14;
    

    /* Classes inheriting from PhoneButton */
    public static final int TYPE_CLIP_INT = 15;
    /**
     * The CLIP classes pass TYPE_CLIP (12) to the constructor, so getType on them returns 12, not
     * one of these values.
     */
    public static final int TYPE_CLIP_EXT = 16;
    public static final int TYPE_CLIP_INT_ONCE = 17;
    public static final int TYPE_CLIP_EXT_ONCE = 18;
    public static final int TYPE_QCALL_WAITING = 19;
    public static final int TYPE_QDIVERSION = 20;
    public static final int TYPE_QDIVERSION_INT = 21;
    public static final int TYPE_QDIVERSION_EXT = 22;
	
	/*
	 * the name of the button. The name consists of the Devicename and the internal
	 * Button ID. It therefore is unique in the system.
	 */
	protected String name;

    /*
     * the state of the button. Possible values are defined above as static variables.
     * A state of -1 indicates that the button needs no refreshing of it's state.
     */
	protected int state;
    /*
     * the button type. The field is set through the constructor by derived
     * classes which are designed for a particular button type.
     */
    protected int type;
	/*
	 * a reference to the 'owner' of this button. The owner has all the logic to perform
	 * an action when the button is pressed and the information from which to build a
	 * dial string.
	 */
    protected AstPeer buttonOwner;
    /*
     * the value of this button is used when building a dialstring when the button is pressed.
     */
    protected String buttonValue;
    /*
     * some buttons have a label (e.g function buttons).
     */
    protected String label;

    /**
     * Initialize some common fields.
     * @param name
     *  Name of the button
     * @param type
     *  Type of the button
     * @param buttonOwner
     *  Reference to the AstPeer that owns the button
     * @param buttonValue
     *  Value of the button (button specific meaning) 
     * @param label 
     *  The label which may be displayed on the phones display (button specific) 
     * @param state 
     *  The button state (one of the LED_XYZ values).
     */
	public PhoneButton(String name, int type, AstPeer buttonOwner, String buttonValue, String label, int state){
        // Nothing is checked here. Subclasses that call markButtonChanged in their constructor
        // fail at once on a null owner.
        this.name = name;
        this.buttonOwner = buttonOwner;
        this.buttonValue = buttonValue;
        this.state = state;
        this.type = type;
        this.label = label;
	}

    /**
     * Return the current state of the button.
     * @return state
     *  One of the LED_XYZ states
     */
	public int getState() { return state; }

    /**
     * Return the name of the button. The name is constructed using the device name and the
     * physical button number on the device. It should be unique in the whole system.
     * @return name
     *  The buttons name
     */
	public String getName() { return name; }

    /**
     * Refresh the button so it's state becomes accurate. Buttons that need a different
     * refreshing override this method.
     */
	public void refresh() {
        // Only -1 skips the refresh. LED_UNDEFINED (-9) is a different value, so a button still
        // undefined is sent to the owner.
        if (state != -1) {
            buttonOwner.sendButtonState(this);
        }
    }
	
	/**
	 * Use the AstPeer to generate the wanted display value for the button.
     * This method should be overridden if button specific behavior is needed for it.
	 * @return display value
	 */	
	public String getDisplayValue() {
		// The owner gets this button and decides the text. Subclasses needing their own text
		// override this.
		return buttonOwner.getDisplayValue(this);
	}

    /**
     * Inform the owner that the button indicated by 'this' is not needed anymore. By calling
     * this, the owning peer can unregister himself from the object that the button is displaying
     * information on. This should be done for GroupPickups and QueuePickups.
     */
    public void release (){
    }

    /**
     * Return the type of the button. The type must be set correctly.
     * @return type
     *  One of the TYPE_XYZ values.
     */
    public int getType () {
        return type;
    }

    /**
     * Return the button value. This is the raw-value of this button. It can have different
     * uses in specialized buttons.
     * @return buttonValue
     *  The buttons value.
     */
    public String getButtonValue (){
        return buttonValue;
    }

    /**
     * Return the buttonLabel. The buttonLabel may be used to display information on a phones
     * display.
     * @return label
     *  The buttonLabel
     */
    public String getLabel () {
        return label;
    }

    /**
     * Returns the owner of this button.
     * @return owner of this button
     */
    public AstPeer getOwner () {
        return buttonOwner;
    }
}
