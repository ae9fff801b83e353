/*
 * Single-use variant of the internal CLIP button. Setting once means the inherited updateFromClip
 * turns the LED on only when the clip for destination 4 is also marked once; otherwise it stays
 * off.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneButtonCLIPIntOnce extends PhoneButtonCLIPInt {
    public PhoneButtonCLIPIntOnce(String name, AstPeer buttonOwner, String buttonValue, String buttonLabel, int buttonState){
        super(name, buttonOwner, buttonValue, buttonLabel, buttonState);
        destination = 4;
        this.once = true;
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * Builds the dial code for internal devices, used once
     * @return dial code
     */
    @Override
    public String getDialCode(){
        // o=1 marks the once variant, and the n parameter follows the same rule as for the
        // internal button.
        String dialCode = "o=1&t=internal";
        if(state != LED_ON && getButtonValue() != null && !buttonOwner.getNumber().equals(getButtonValue()) && getButtonValue().length() > 0){
            try {
                dialCode += "&n=" + URLEncoder.encode(getButtonValue(), "UTF-8");
            } catch (UnsupportedEncodingException e){

            }
        }
        return dialCode;
    }

}
