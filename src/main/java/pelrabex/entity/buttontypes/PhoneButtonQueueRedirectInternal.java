/*
 * Queue diversion button limited to internal calls: after the parent constructor parses the value,
 * it sets its own button type and the call source DIV_TYPE_INTERNAL, so buildRedirectCode appends
 * "&s=internal".
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

/**
 * Redirección de cola para llamadas internas
 *
 */
public class PhoneButtonQueueRedirectInternal extends PhoneButtonQueueRedirect {
    
    public final static int TYPE = PhoneButton.TYPE_QDIVERSION_INT;
    
    public PhoneButtonQueueRedirectInternal(String name, AstPeer peer, String buttonvalue, String label, int buttonState) {
        super(name, peer, buttonvalue, label, buttonState);
        this.type = TYPE;
        this.call_src = DIV_TYPE_INTERNAL;
    }
    
}
