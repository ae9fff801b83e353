/*
 * Defines a phone button tied to a call queue's diversion. The constructor parses the button value
 * into a queue name and an optional screened number. resolveQueue looks the queue up through the
 * owner's server and attaches the button to it. The state methods then set the button to
 * DIVERSION_VML when the queue's diversion matches this button's call source, target and number,
 * and to DIVERSION_OFF otherwise. buildRedirectCode turns that state into a query-style code, so a
 * queue must be attached before it is called.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;
import pelrabex.entity.AstQueue;
import pelrabex.entity.state.QueueDiversion;
import pelrabex.util.LOGGER;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase que se encarga de definir el boton de redirección de cola.
 *
 */
public class PhoneButtonQueueRedirect extends PhoneButton {

    /**
     * Queue names need at least two digits and cannot start with zero, so a value such as "5"
     * matches neither pattern and leaves qName null.
     */
    Pattern queuePattern = Pattern.compile("^([1-9]\\d+)/?$");
    Pattern queueTargetPattern = Pattern.compile("^([1-9]\\d+)/(\\d{2,})$");

    public static final int TYPE = PhoneButton.TYPE_QDIVERSION;
    public static final int DIV_TYPE_ALL = 0;
    public static final int DIV_TYPE_INTERNAL = 1;
    public static final int DIV_TYPE_EXTERNAL = 2;
    public static final int DIVERSION_OFF = 0;
    public static final int DIVERSION_VML = 1;
    public static final int DIVERSION_ANO = 2;
    public static final int DIVERSION_TRL = 3;
    public static final int DIVERSION_PAR = 4;
    public static final int DIVERSION_STD = 5;
    public static final int DIVERSION_TMP = 6;
    public static final int DIVERSION_UNDEF = -1;
    /**
     * Call source the diversion applies to; the internal and external subclasses overwrite it
     * after this constructor has run.
     */
    protected int call_src = DIV_TYPE_ALL;
    protected int div_target = DIVERSION_UNDEF;
    protected String tmpNumber = null;
    protected String qName = null;
    protected AstQueue aQueue = null;
    
    /**
     * Constructor
     */
    public PhoneButtonQueueRedirect(String name, AstPeer peer, String buttonvalue, String label, int buttonState) {
        super(name, TYPE, peer, buttonvalue, label, buttonState);
        
        /* detectar señales como:
         * QUEUENUMBER
         * QUEUENUMBER/
         * QUEUENUMBER/1234 -> queue und screened number
         */
        Matcher mt = queueTargetPattern.matcher(buttonvalue);
        Matcher mq = queuePattern.matcher(buttonvalue);
        
        // Example: "123/4567" gives DIVERSION_TMP with queue "123" and number "4567", while "123"
        // or "123/" gives DIVERSION_STD; any other value keeps DIVERSION_UNDEF with no queue name.
        if (mt.matches()) {
            this.div_target = DIVERSION_TMP;
            this.qName = mt.group(1);
            this.tmpNumber = mt.group(2);
            return;            
        }
        if (mq.matches()) {
            this.div_target = DIVERSION_STD;
            this.qName = mq.group(1);
            return;            
        }
    }

    /**
     * Vincular la cola al boton
     * @param queue
     */
    public void attachQueue(AstQueue queue) {
        // Only the first queue is kept and later calls are ignored, so the button is registered
        // with at most one queue.
        if (this.aQueue == null) {
            this.aQueue = queue;
            this.aQueue.setButtonAttached(this, true);
        }
    }
    
    /**
     * Desvincular el boton de la cola
     */
    @Override
    public void release() {
        if (this.aQueue != null) {
            this.aQueue.setButtonAttached(this, false);
        }
    }
    
    /**
     * Construir código de redirección
     * @return 
     */
    public String buildRedirectCode() {
        
        // Example: queue "123" in the off state, with temporary number "4567" and an internal
        // source, gives "q=123&t=var&n=4567&s=internal". Any other state writes "&t=no" in place
        // of the target part, and DIV_TYPE_ALL adds no source part.
        String code = "q="+this.aQueue.getName();
        
        switch (this.state) {
            case PhoneButtonRedirect.DIVERSION_OFF:
                if (this.div_target == DIVERSION_TMP) {
                    code += "&t=var";
                    code += "&n="+this.tmpNumber;                 
                } else { // DIVERSION_STD
                    code += "&t=std"; 
                }
                break;
            default:
                code += "&t=no";
                break;
        }
        
        switch (this.call_src) {
            case DIV_TYPE_INTERNAL:
                code += "&s=internal";
                break;
            case DIV_TYPE_EXTERNAL:
                code += "&s=external";
                break;
            case DIV_TYPE_ALL:
                break;
        }                    

        
        return code;
    }
    
    /**
     * Actualiza el estado del boton de acuerdo a la diversión de la cola y notifica al propietario.
     */
    public void updateDiversionState(){
         if(this.aQueue == null){
            return;
        }
        QueueDiversion qDiv = this.aQueue.getDiversion();
        int oldstate = this.getState();
        int newstate = PhoneButtonRedirect.DIVERSION_OFF;
            
        if(qDiv != null){
            // The button is active only when the queue's diversion matches this button's source,
            // target and number; a missing diversion is logged and leaves the button off.
            if(qDiv.matches(this.call_src, this.div_target, this.tmpNumber)){
                newstate = PhoneButtonRedirect.DIVERSION_VML;
            }
        } else {
            LOGGER.out(6, "QueueDiversion is NULL", this);
        }
        // The owner is told only when the state actually changes.
        if(oldstate != newstate){
            this.state = newstate;
            this.buttonOwner.updateButton(this);
        }
    }
    
     /**
     * Actualiza el estado del boton de acuerdo al estado de la diversión.
     */
    public void refreshState(){
        // Uses the same check as updateDiversionState, but stores the new state without notifying
        // the owner.
        if(this.aQueue == null){
            return;
        }
        QueueDiversion qDiv = this.aQueue.getDiversion();
        int oldstate = this.getState();
        int newstate = PhoneButtonRedirect.DIVERSION_OFF;
            
        if(qDiv != null){
            if(qDiv.matches(this.call_src, this.div_target, this.tmpNumber)){
                newstate = PhoneButtonRedirect.DIVERSION_VML;
            }
        } else {
            LOGGER.out(6, "QueueDiversion is NULL", this);
        }
        if(oldstate != newstate){
            this.state = newstate;
        }
    }
    
    /**
     * Resuelve la cola asociada al boton
     */
    public void resolveQueue() {
        // There is nothing to resolve without a parsed queue name, and an already attached queue
        // is never replaced.
        if (this.qName == null || aQueue != null) {
            return;
        }
        // A null anywhere in the owner, server or queue manager chain ends resolution here without
        // refreshing the state.
        try {
            AstQueue q = this.buttonOwner.getServer().getQueueManager().getQueue(qName);
            if (q != null) {
                this.attachQueue(q);
            }
        } catch (NullPointerException e) {
            return;
        }
        // If no queue was found, refreshState returns at once because no queue is attached.
        this.refreshState();
    }
}
