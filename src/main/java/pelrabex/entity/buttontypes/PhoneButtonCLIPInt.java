/*
 * CLIP button for internal calls. Destination 4 selects the number that the inherited
 * updateFromClip reads from the clip, and getDialCode builds a query-style string instead of the
 * parent's star code.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneButtonCLIPInt extends PhoneButtonCLIP {

    public PhoneButtonCLIPInt(String name, AstPeer buttonOwner, String buttonValue, String buttonLabel, int buttonState){
        super(name, buttonOwner, buttonValue, buttonLabel, buttonState);
        destination = 4;
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * Builds the dial code for internal devices, not limited to a single call
     * @return dial code
     */
    @Override
    public String getDialCode(){
        String dialCode = "o=0&t=internal";
        // No n parameter is added while the LED is on, or when the value is empty or equals the
        // owner's number. With the LED off, value "200" gives "o=0&t=internal&n=200".
        if(state != LED_ON && getButtonValue() != null && !buttonOwner.getNumber().equals(getButtonValue()) && getButtonValue().length() > 0){
            try {
                dialCode += "&n=" + URLEncoder.encode(getButtonValue(), "UTF-8");
            } catch (UnsupportedEncodingException e){

            }
        }
        return dialCode;
    }
}
