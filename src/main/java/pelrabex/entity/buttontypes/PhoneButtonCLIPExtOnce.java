/*
 * Single-use variant of the external CLIP button. Setting once means the inherited updateFromClip
 * lights the LED only when the clip is also marked once for destination 5, and the dial code
 * starts with o=1.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneButtonCLIPExtOnce extends PhoneButtonCLIPExt {
    public PhoneButtonCLIPExtOnce(String name, AstPeer buttonOwner, String buttonValue, String buttonLabel, int buttonState){
        super(name, buttonOwner, buttonValue, buttonLabel, buttonState);
        destination = 5;
        this.once = true;
        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * Builds the dial code for external devices, used once
     * @return dial code
     */
    @Override
    public String getDialCode(){
        String dialCode = "o=1&t=external";
        // The same append rule applies as for the non-once button. With the LED on, the result is
        // just "o=1&t=external", with no number.
        if(state != LED_ON && getButtonValue() != null && !buttonOwner.getNumber().equals(getButtonValue()) && getButtonValue().length() > 0){
            try {
                dialCode += "&n=" + URLEncoder.encode(getButtonValue(), "UTF-8");
            } catch (UnsupportedEncodingException e){

            }
        }
        return dialCode;
    }


}
