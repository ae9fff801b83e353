/*
 * Defines a call-forwarding button whose value is a dial code. The constructor extracts a call
 * type and a number or marker from the value and classifies them into a diversion target.
 * applyDiversion compares a Diversion with that definition to switch the button between
 * DIVERSION_OFF and DIVERSION_VML, and buildDialPrefix picks the code to dial for the current
 * state. The owner is told to update the button after construction and whenever applyDiversion
 * changes the state.
 */
package pelrabex.entity.buttontypes;

import pelrabex.entity.AstPeer;
import pelrabex.entity.state.Diversion;
import pelrabex.util.LOGGER;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase que se encarga de crear el botón de redirección.
 *
 */
public class PhoneButtonRedirect extends PhoneButton {

    /**
     * Examples: "*2", "*2*", "*2#", "*21234" and "*2vm55" match forwardPattern and cover all
     * calls, while "*90..." and "*91..." match varPattern for internal or external calls.
     */
    Pattern forwardPattern = Pattern.compile("^\\*2(vm\\d+|\\d*|\\**|#)$");
    Pattern varPattern = Pattern.compile("^\\*9([01])(vm\\d+|\\d*|\\**)$");
    /* Tipo de Boton */
    public static final int TYPE = PhoneButton.TYPE_REDIRECT; /* Tipo de boton */
    /* Tipos de diversión soportados */
    public static final int DIV_TYPE_ALL = 0;
    public static final int DIV_TYPE_INTERNAL = 1;
    public static final int DIV_TYPE_EXTERNAL = 2;
    /* Destino de diverisones */
    public static final int DIVERSION_OFF = 0; /* SOn ESTADOS del boton */
    public static final int DIVERSION_VML = 1; /* SOn ESTADOS del boton */
    public static final int DIVERSION_ANO = 2; /* SOn ESTADOS del boton */
    public static final int DIVERSION_TRL = 3; /* SOn ESTADOS del boton */
    public static final int DIVERSION_PAR = 4; /* SOn ESTADOS del boton */
    public static final int DIVERSION_STD = 5;
    public static final int DIVERSION_TMP = 6;
    public static final int DIVERSION_DIALOG = 12;
    public static final int DIVERSION_UNDEF = -1; /* Destino indefinido */
    /* atributos obtenidos de la definicion */
    private int divType = -1; /* Tipo de diversiones */

    /**
     * Holds the group captured after the prefix; it is null when the value matches neither
     * pattern, and divType then stays -1.
     */
    private String divNumber = null; /* Número definido para la diversión */
    private int divTarget = -1; /* Tipo de destino de la diversión */
    

    /**
     * Constructor
     */
    public PhoneButtonRedirect(String name, AstPeer peer, String buttonvalue, String label, int buttonState) {
        super(name, TYPE, peer, buttonvalue, label, buttonState);
        
        Matcher mt = forwardPattern.matcher(buttonvalue);
        Matcher mv = varPattern.matcher(buttonvalue);
        
        if (mt.matches()) {
            this.divType = DIV_TYPE_ALL;
            this.divNumber = mt.group(1);
        } else if (mv.matches()) {    
            String vm = mv.group(1);                
            if (vm.equals("0")){
                this.divType = DIV_TYPE_INTERNAL;
            } 
            if (vm.equals("1")){
                this.divType = DIV_TYPE_EXTERNAL;
            }            
            this.divNumber = mv.group(2);
        }
        
        /* identificar el tipo de diversion */
        if (this.divNumber != null) {
            this.divNumber.trim();
        }
        // Examples: no match gives DIVERSION_UNDEF; "*2" gives an empty number and DIVERSION_STD;
        // "*2*" gives DIVERSION_OFF; "*2#" gives DIVERSION_DIALOG; "*23" gives target 3; "*20" and
        // "*27" fall outside 1 to 4 and give DIVERSION_UNDEF; "*21234", "*2vm5" and "*2**" give
        // DIVERSION_TMP.
        if (this.divNumber == null) {
            this.divTarget = DIVERSION_UNDEF;
        } else if (this.divNumber.length() == 0) {            
            this.divTarget = DIVERSION_STD;
        } else if (this.divNumber.length() == 1) {
            if (this.divNumber.equals("*")) {
                this.divTarget = DIVERSION_OFF;
            } else if (this.divNumber.equals("#")) {
                this.divTarget = DIVERSION_DIALOG;
            } else {
                try {
                    int x = Integer.parseInt(this.divNumber);
                    if((x < DIVERSION_VML) || (x > DIVERSION_PAR)){
                        this.divTarget = DIVERSION_UNDEF;
                    }else{
                        this.divTarget = x;
                    }
                } catch (NumberFormatException ne) {
                    this.divTarget = DIVERSION_UNDEF;
                }
            }
        } else if ((this.divNumber.length() > 1)) {
            this.divTarget = DIVERSION_TMP;
        }
        
        // This runs only after divType and divTarget are set, so the owner receives the finished
        // definition.
        this.buttonOwner.updateButton(this);
    }
    
     /**
     * Crear cadena de marcado de acuerdo al estado
     *
     * @return cadena de marcado.
     */
    public String buildDialPrefix() {
        String prefix = "";
        // While the button is active, the prefix depends only on the call type: "*2*" for all
        // calls or an unmatched value, "*90*" for internal calls and "*91*" for external calls.
        if(this.state == DIVERSION_VML){
            switch(this.divType){
                case DIV_TYPE_ALL:
                    prefix = "*2*";
                    break;
                case DIV_TYPE_INTERNAL:
                    prefix = "*90*";
                    break;
                case DIV_TYPE_EXTERNAL:
                    prefix = "*91*";
                    break;
                default:
                    prefix = "*2*";
                    break;
            }
        }else{
            // While the button is inactive, its own value is dialled, except that the off marker
            // "*" dials nothing; for example "*21234" dials "*21234", but "*2*" dials "".
            if(!"*".equals(this.divNumber)){
                prefix = this.buttonValue;
            }else{
                prefix = "";
            }
        }
        return prefix;
    }
    
    /**
     * Actualiza el estado del boton de acuerdo al estado de la diversión.
     */
    public void applyDiversion(Diversion div){
        int oldstate = this.getState();
        int newstate = PhoneButtonRedirect.DIVERSION_OFF;
            
        if(div != null){
            // A dialog button ignores number and target and turns active whenever diversion of all
            // calls is enabled; other buttons need a full match of type, target and number.
            if(this.divTarget == PhoneButtonRedirect.DIVERSION_DIALOG){
                if (div.isEnabled(PhoneButtonRedirect.DIV_TYPE_ALL)) {
                    newstate = PhoneButtonRedirect.DIVERSION_VML;
                }
            }else if(div.matches(this.divType, this.divTarget, this.divNumber)){
                newstate = PhoneButtonRedirect.DIVERSION_VML;
            }
        } else {
            LOGGER.out(6, "Diversion is NULL", this);
        }
        // The owner is notified only on a change; a null diversion is logged and forces the button
        // off.
        if(oldstate != newstate){
            this.state = newstate;
            this.buttonOwner.updateButton(this);
        }
    }

}
