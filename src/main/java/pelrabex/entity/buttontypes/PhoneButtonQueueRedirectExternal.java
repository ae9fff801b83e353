/*
 * Queue diversion button limited to external calls: it reuses the parent's parsing, then replaces
 * the button type and sets the call source to DIV_TYPE_EXTERNAL, which the matching and code
 * building read.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;

public class PhoneButtonQueueRedirectExternal extends PhoneButtonQueueRedirect {
    
     public final static int TYPE = PhoneButton.TYPE_QDIVERSION_EXT;

    public PhoneButtonQueueRedirectExternal(String name, AstPeer peer, String buttonvalue, String label, int buttonState) {
        super(name, peer, buttonvalue, label, buttonState);
        this.type = TYPE;
        this.call_src = DIV_TYPE_EXTERNAL;
    }
    
    
}
