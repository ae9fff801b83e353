package pelrabex.entity;

import pelrabex.entity.buttontypes.PhoneButton;

import java.util.Hashtable;

/**
 * Stand-in for the desk phone device, which is not part of this code: it only keeps the LED
 * states and the display text that the server puts on it, so that they can be read back.
 */
public class Phone {

    private Hashtable<String, Integer> leds = new Hashtable<String, Integer>();
    private String display = null;

    public void setLed(String button, int state) {
        leds.put(button, state);
    }

    /**
     * @return the state last set for the button, LED_UNDEFINED when none was set
     */
    public int getLed(String button) {
        return leds.getOrDefault(button, PhoneButton.LED_UNDEFINED);
    }

    public void setDisplay(String text) {
        display = text;
    }

    public String getDisplay() {
        return display;
    }
}
