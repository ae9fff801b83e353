package pelrabex.entity;

import pelrabex.entity.buttontypes.PhoneButtonQueueRedirect;
import pelrabex.entity.state.QueueDiversion;

import java.util.Vector;

/**
 * A call queue. The queue redirect buttons attached to it follow its diversion.
 */
public class AstQueue {

    private String name;
    private QueueDiversion diversion = null;
    private Vector<PhoneButtonQueueRedirect> buttons = new Vector<PhoneButtonQueueRedirect>();

    public AstQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public QueueDiversion getDiversion() {
        return diversion;
    }

    /**
     * Store the diversion and update the state of every attached button.
     */
    public void setDiversion(QueueDiversion diversion) {
        this.diversion = diversion;
        for (PhoneButtonQueueRedirect button : buttons.toArray(new PhoneButtonQueueRedirect[0])) {
            button.updateDiversionState();
        }
    }

    public void setButtonAttached(PhoneButtonQueueRedirect button, boolean attached) {
        if (!attached) {
            buttons.remove(button);
        } else if (!buttons.contains(button)) {
            buttons.add(button);
        }
    }
}
