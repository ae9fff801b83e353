/*
 * Pause button that shows LED_ON while the owning agent is paused. update takes a state and a
 * queue name, and a button whose value names a queue only follows events for that queue.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * Pause (Away from Queue) Button observing the State of an agent
 */
public class PhoneButtonAgentPaused extends PhoneButton {

    public static final int TYPE = PhoneButton.TYPE_AGENTPAUSED;


    public PhoneButtonAgentPaused(String name, AstPeer buttonOwner, String buttonValue, String label, int initialState) {
        super(name, TYPE, buttonOwner, buttonValue, label, initialState);
        // Paused wins over logged in. With neither, the state passed in is kept.
        if (buttonOwner.isAgentPaused()){
            state = LED_ON;
        } else if (buttonOwner.getAgentQueue() != null){
            state = LED_OFF;
        }

        this.buttonOwner.markButtonChanged(this);
    }

    /**
     * A null or empty value follows every queue and marks the owner only on a state change. With a
     * value set, an event for another queue forces LED_OFF (value "sales", queue "support" gives
     * LED_OFF), and the owner is marked on every call.
     */
    public void update(int state, String queue){
        if(buttonValue == null || buttonValue.length()==0){
            if(this.state != state){
                this.state = state;
                this.buttonOwner.markButtonChanged(this);
            }
        } else {
            if(!(getButtonValue().equals(queue)))
                this.state = LED_OFF;
            else
                this.state = state;
            this.buttonOwner.markButtonChanged(this);
        }
    }

    @Override
    public String getLabel() {
        if (super.getLabel() == null){
            return "Pause";
        } else {
            return super.getLabel();
        }
    }
}
