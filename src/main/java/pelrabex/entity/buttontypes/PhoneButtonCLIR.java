package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;
import pelrabex.entity.state.Clir;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneButtonCLIR extends PhoneButton {
	
	/**
	 * Matches only "*31", "*32" or "*33", each optionally followed by one "*". Group 1 is the mode
	 * and group 2 the star.
	 */
	Pattern dialPattern = Pattern.compile("^\\*3([123])(\\*?)$");

    public static final int TYPE = PhoneButton.TYPE_CLIR;
    private int clirMode = -1;
    private int starSuffix = -1;

    public PhoneButtonCLIR(String name, AstPeer buttonOwner, String buttonValue, String label, int buttonState) {
        super(name, TYPE, buttonOwner, buttonValue, label, buttonState);

        // buttonValue must not be null. A value that does not match leaves clirMode and starSuffix
        // at -1.
        Matcher matcher = dialPattern.matcher(buttonValue);
        if(matcher.matches()){
        	String modeGroup = matcher.group(1);
        	if(modeGroup.equals("1"))
        		clirMode = 1;
        	else if(modeGroup.equals("2"))
        		clirMode = 2;
        	else if(modeGroup.equals("3"))
        		clirMode = 3;
        	// Group 2 always takes part in the match, so it is "" or "*", giving starSuffix 1 or
        	// 0.
        	String starGroup = matcher.group(2);
        	if(starGroup == null || starGroup.equals(""))
        		starSuffix = 1;
        	if(starGroup.equals("*"))
        		starSuffix = 0;
        	else
        		starSuffix = 1;
        }
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * Builds the code to dial being feeded to asterisk when the button is pressed.
     * mode is one of [1, 2, 3], taken from the button value.
     * @return string to dial
     */
    public String getDialCode() {
        String numberToDial = "";
        // Example: value "*32" dials "*32*" while lit. Value "*32*" dials itself while lit. While
        // unlit, the value is always dialled.
        if (state == LED_ON) {
        	if(starSuffix == 0)
        		numberToDial = buttonValue;
        	else
	            numberToDial = "*3" + clirMode + "*";
        } else {
        	numberToDial = buttonValue;
        }
        return numberToDial;
    }

    /**
     * Compares the state on this button to the corresponding clir value to
     * determine the state of the current button.
     */
    public void updateFromClir(Clir clir) {
        int oldState = getState();
        int clirState = PhoneButton.LED_OFF;

        int asteriskState = -1;
        
        if (clir != null) {
        	asteriskState = clir.getMode(clirMode);
        }
        
        // A null Clir or mode -1 keeps the current LED. Mode 1 lights clirMode 2 and 3, mode 2
        // lights clirMode 1, and anything else turns it off.
        if(asteriskState == -1) {
        	/* keep the phone in the old state, if no reason to switch it off or on */
        	return;
        }
        	
        switch (asteriskState) 
        {
            case 1: 
            	if(clirMode != 1)
            		/* turn LED on */
            		clirState = PhoneButton.LED_ON;
            	break;
            case 2: 
            	if(clirMode == 1)
            		/* turn LED on */
            		clirState = PhoneButton.LED_ON;
            	break;
            default:
            	clirState = PhoneButton.LED_OFF;
        }
        if (oldState != clirState ) {
            state = clirState;
            buttonOwner.markButtonChanged(this);
        }
    }
}
