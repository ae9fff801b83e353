/*
 * CLIP button for external calls. It sets destination 5, which the inherited updateFromClip uses
 * to read the clip number, and it builds its own query-style dial code in place of the parent's
 * star code.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneButtonCLIPExt extends PhoneButtonCLIP {
    public PhoneButtonCLIPExt(String name, AstPeer buttonOwner, String buttonValue, String buttonLabel, int buttonState){
        super(name, buttonOwner, buttonValue, buttonLabel, buttonState);
        destination = 5;
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * Builds the dial code for external devices, not limited to a single call
     * @return dial code
     */
    @Override
    public String getDialCode(){
        String dialCode = "o=0&t=external";
        // The n parameter is added only while the LED is not on and the value is non-empty and
        // differs from the owner's number. For example, value "+4930" gives
        // "o=0&t=external&n=%2B4930".
        if(state != LED_ON && getButtonValue() != null && !buttonOwner.getNumber().equals(getButtonValue()) && getButtonValue().length() > 0){
            try {
                dialCode += "&n=" + URLEncoder.encode(getButtonValue(), "UTF-8");
            } catch (UnsupportedEncodingException e){

            }
        }
        return dialCode;
    }
}
