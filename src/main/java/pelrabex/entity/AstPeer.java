package pelrabex.entity;

import pelrabex.PelraBex;
import pelrabex.entity.buttontypes.PhoneButton;
import pelrabex.entity.permission.Groupable;
import pelrabex.entity.permission.Permission;
import pelrabex.entity.permission.PermissionGroup;
import pelrabex.entity.permission.PermissionGroup.Type;
import pelrabex.entity.permission.PermissionManager;

import java.util.Vector;

/**
 * A phone extension of the server. It owns the buttons of its phone, tells them its state and
 * puts their LED states and display messages on the phone mapped to it.
 */
public class AstPeer implements Groupable {

    private PelraBex server;
    private int id;
    private String number;
    private Phone phone = null;

    /* 0 idle, 1 in use, 2 ringing, 3 unavailable */
    private int phoneState = 0;
    /* caller id of the current call, null when there is no call */
    private String callerId = null;
    private boolean available = true;
    private AstQueue agentQueue = null;
    private boolean agentPaused = false;
    private int missedCallCount = 0;
    private int newCallCount = 0;
    private int waitingCallerCount = 0;

    /* buttons of other peers that observe this peer */
    private Vector<PhoneButton> observers = new Vector<PhoneButton>();
    /* own buttons that changed since the last refreshButtons */
    private Vector<PhoneButton> changedButtons = new Vector<PhoneButton>();
    /* highest priority first */
    private Vector<DisplayMessage> displayMessages = new Vector<DisplayMessage>();
    private boolean messagePending = false;
    private Vector<PermissionGroup> groups = new Vector<PermissionGroup>();

    public AstPeer(PelraBex server, int id, String number) {
        this.server = server;
        this.id = id;
        this.number = number;
    }

    public PelraBex getServer() { return server; }

    @Override
    public int getId() { return id; }

    public String getNumber() { return number; }

    public Phone getPhone() { return phone; }

    public void setPhone(Phone phone) { this.phone = phone; }

    public int getPhoneState() { return phoneState; }

    /**
     * Store the phone state and refresh every button that observes this peer.
     */
    public void setPhoneState(int phoneState) {
        this.phoneState = phoneState;
        for (PhoneButton button : observers.toArray(new PhoneButton[0])) {
            button.refresh();
        }
    }

    /**
     * @return the caller id of the current call as shown on onPeer, or null when there is no call
     */
    public String getCallerId(AstPeer onPeer) { return callerId; }

    public void setCallerId(String callerId) { this.callerId = callerId; }

    public boolean isAvailable() { return available; }

    public void setAvailable(boolean available) { this.available = available; }

    public AstQueue getAgentQueue() { return agentQueue; }

    public String getAgentQueueName() {
        return agentQueue == null ? null : agentQueue.getName();
    }

    public void setAgentQueue(AstQueue agentQueue) { this.agentQueue = agentQueue; }

    public boolean isAgentPaused() { return agentPaused; }

    public void setAgentPaused(boolean agentPaused) { this.agentPaused = agentPaused; }

    public int getMissedCallCount() { return missedCallCount; }

    public void setMissedCallCount(int missedCallCount) { this.missedCallCount = missedCallCount; }

    public int getNewCallCount() { return newCallCount; }

    public void setNewCallCount(int newCallCount) { this.newCallCount = newCallCount; }

    public int getWaitingCallerCount() { return waitingCallerCount; }

    public void setWaitingCallerCount(int waitingCallerCount) { this.waitingCallerCount = waitingCallerCount; }

    public void addObserver(PhoneButton button) {
        if (!observers.contains(button)) observers.add(button);
    }

    public void removeObserver(PhoneButton button) {
        observers.remove(button);
    }

    /**
     * Remember a button whose state changed, until the next refreshButtons.
     */
    public void markButtonChanged(PhoneButton button) {
        if (!changedButtons.contains(button)) changedButtons.add(button);
    }

    /**
     * Refresh the buttons marked as changed, then show the highest-priority display message on the
     * phone when one is pending.
     */
    public void refreshButtons() {
        PhoneButton[] changed = changedButtons.toArray(new PhoneButton[0]);
        changedButtons.clear();
        for (PhoneButton button : changed) {
            button.refresh();
        }
        if (messagePending && phone != null) {
            phone.setDisplay(displayMessages.isEmpty() ? null : displayMessages.firstElement().buildDisplayValue(this));
            messagePending = false;
        }
    }

    /**
     * Refresh the button at once.
     */
    public void updateButton(PhoneButton button) {
        button.refresh();
    }

    /**
     * Put the button's state on the LED of the mapped phone.
     */
    public void sendButtonState(PhoneButton button) {
        if (phone != null) phone.setLed(button.getName(), button.getState());
    }

    /**
     * @return the text a button shows: a display message's own text when it has one, else the
     *  button's label
     */
    public String getDisplayValue(PhoneButton button) {
        if (button instanceof DisplayMessage) {
            String text = ((DisplayMessage) button).buildDisplayValue(this);
            if (text != null) return text;
        }
        return button.getLabel();
    }

    /**
     * Add the message once, in priority order, and mark the display pending.
     */
    public void addDisplayMessage(DisplayMessage message) {
        if (displayMessages.contains(message)) return;
        int i = 0;
        while (i < displayMessages.size() && displayMessages.get(i).compareTo(message) >= 0) i++;
        displayMessages.add(i, message);
        messagePending = true;
    }

    public void removeDisplayMessage(DisplayMessage message) {
        if (displayMessages.remove(message)) messagePending = true;
    }

    public void setMessagePending(boolean messagePending) {
        this.messagePending = messagePending;
    }

    @Override
    public Type getType() { return Type.USER; }

    @Override
    public void addGroup(PermissionGroup group) {
        if (!groups.contains(group)) groups.add(group);
    }

    @Override
    public void removeGroup(PermissionGroup group) {
        groups.remove(group);
    }

    @Override
    public int[] getGroupBitmask() {
        return PermissionManager.getGroupBitMask(groups.toArray(new PermissionGroup[0]));
    }

    @Override
    public int[] getPermissionBitmask(Permission perm, Type type) {
        return PermissionManager.getPermissionBitMask(perm, type, groups.toArray(new PermissionGroup[0]));
    }
}
