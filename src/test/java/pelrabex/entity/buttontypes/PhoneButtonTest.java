/*
 * Tests phone buttons by reading the LEDs, display and codes that they leave on a fresh Phone
 * mapped to a fresh owner peer "200". One PelraBex server is shared by all tests, and its
 * QueueManager keeps the queues the tests add. Some buttons reach the phone only when the owner
 * refreshes its buttons, so those tests read LEDs through led(). Buttons that observe a peer, a
 * pickup group, a queue or a diversion are expected to push their LED at once, so those tests read
 * the phone directly.
 */
package pelrabex.entity.buttontypes;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import pelrabex.PelraBex;
import pelrabex.TestDatabase;
import pelrabex.entity.AstPeer;
import pelrabex.entity.AstQueue;
import pelrabex.entity.Phone;
import pelrabex.entity.PickupGroup;
import pelrabex.entity.state.Clip;
import pelrabex.entity.state.Clir;
import pelrabex.entity.state.Diversion;
import pelrabex.entity.state.QueueDiversion;

import static org.junit.Assert.*;
import static pelrabex.entity.buttontypes.PhoneButton.*;
import static pelrabex.entity.buttontypes.PhoneButtonRedirect.*;

/**
 * The phone buttons, each owned by a peer "200" with a phone mapped to it.
 */
public class PhoneButtonTest {

    /**
     * Static because openServer runs once per class; queues added by one test stay in its
     * QueueManager for later tests, so each test uses its own queue name ("600", "610").
     */
    private static PelraBex server;
    private AstPeer owner;
    private Phone phone;

    @BeforeClass
    public static void openServer() throws Exception {
        // Opens a real database connection; if the database is unreachable the SQLException fails
        // every test in the class.
        server = TestDatabase.server();
    }

    @Before
    public void mapPhone() {
        // A new owner for each test, so observers, changed buttons and display messages from
        // earlier tests cannot reach this test's phone.
        owner = new AstPeer(server, 1, "200");
        phone = new Phone();
        owner.setPhone(phone);
    }

    /** The LED the owner's phone shows for the button once the owner refreshes its buttons. */
    private int led(PhoneButton button) {
        // refreshButtons refreshes only buttons marked changed and then clears that list, so an
        // unmarked button leaves whatever LED the phone already holds.
        owner.refreshButtons();
        return phone.getLed(button.getName());
    }

    @Test
    public void refreshPutsStateOnOwnersPhone() {
        PhoneButton line = new PhoneButton("line", TYPE_NULL, owner, null, "Line", LED_ON);
        // A state of -1 is expected to leave the phone's LED undefined after refresh.
        PhoneButton skipped = new PhoneButton("skipped", TYPE_NULL, owner, null, null, -1);
        PhoneButtonNull none = new PhoneButtonNull("none", owner);
        // Set beforehand so the test shows that refreshing a PhoneButtonNull clears an existing
        // LED back to LED_UNDEFINED.
        phone.setLed("none", LED_ON);
        line.refresh();
        skipped.refresh();
        none.refresh();
        assertEquals(LED_ON, phone.getLed("line"));
        assertEquals(LED_UNDEFINED, phone.getLed("none"));
        assertEquals(LED_UNDEFINED, phone.getLed("skipped"));
        // The test expects the label "Line" as display value for a plain button.
        assertEquals("Line", line.getDisplayValue());
    }

    @Test
    public void actionUrlMarksOwnerOnlyOnRealChange() {
        PhoneButtonActionUrl url = new PhoneButtonActionUrl("url", owner, "http://a", null, LED_OFF);
        assertEquals(LED_OFF, led(url));
        // The LED is forced to LED_ERROR so the next check can tell whether update marked the
        // button changed: unchanged URL and state must leave LED_ERROR in place.
        phone.setLed("url", LED_ERROR);
        url.update("http://a", LED_OFF);
        assertEquals(LED_ERROR, led(url));
        url.update("http://b", LED_ON);
        assertEquals(LED_ON, led(url));
        assertEquals("http://b", url.getButtonValue());
    }

    @Test
    public void agentFollowsItsQueue() {
        owner.setAgentQueue(new AstQueue("600"));
        PhoneButtonAgent named = new PhoneButtonAgent("named", owner, "600", null, LED_OFF);
        // An empty queue value is expected to match whatever queue the owner is an agent of, while
        // "700" does not match the owner's "600".
        PhoneButtonAgent any = new PhoneButtonAgent("any", owner, "", null, LED_OFF);
        PhoneButtonAgent other = new PhoneButtonAgent("other", owner, "700", null, LED_OFF);
        assertEquals(LED_ON, led(named));
        assertEquals(LED_ON, led(any));
        assertEquals(LED_OFF, led(other));
        named.update("500", LED_OFF);
        any.update("500", LED_OFF);
        // After update("500", LED_OFF) the named button is still expected lit while the
        // empty-value button goes off.
        assertEquals(LED_ON, led(named));
        assertEquals(LED_OFF, led(any));
        assertEquals("Agent 700", other.getLabel());
    }

    @Test
    public void agentPausedFollowsOwnerAndQueue() {
        owner.setAgentQueue(new AstQueue("600"));
        // Built before the owner is paused and with LED_ERROR as given state; the first led call
        // still expects LED_OFF, so the state at construction wins over the later pause.
        PhoneButtonAgentPaused named = new PhoneButtonAgentPaused("named", owner, "600", null, LED_ERROR);
        owner.setAgentPaused(true);
        PhoneButtonAgentPaused any = new PhoneButtonAgentPaused("any", owner, "", null, LED_OFF);
        assertEquals(LED_OFF, led(named));
        assertEquals(LED_ON, led(any));
        // This update takes the state first and the queue second, the reverse of
        // PhoneButtonAgent.update; a queue other than the owner's "600" is expected to turn the
        // button off.
        named.update(LED_ON, "600");
        assertEquals(LED_ON, led(named));
        named.update(LED_ON, "500");
        any.update(LED_OFF, "500");
        assertEquals(LED_OFF, led(named));
        assertEquals(LED_OFF, led(any));
        assertEquals("Pause", any.getLabel());
    }

    @Test
    public void clipButtonsLightForTheirNumber() {
        PhoneButtonCLIPInt internal = new PhoneButtonCLIPInt("int", owner, "201", null, LED_OFF);
        PhoneButtonCLIPIntOnce internalOnce = new PhoneButtonCLIPIntOnce("intOnce", owner, "201", null, LED_OFF);
        PhoneButtonCLIPExt external = new PhoneButtonCLIPExt("ext", owner, "030 1", null, LED_OFF);
        PhoneButtonCLIPExtOnce externalOnce = new PhoneButtonCLIPExtOnce("extOnce", owner, "+12 3", null, LED_OFF);
        // Before any Clip, the code carries o=0 (not once), t=internal and n with the button's
        // number.
        assertEquals("o=0&t=internal&n=201", internal.getDialCode());
        Clip clip = new Clip();
        // Destination 4 is internal and 5 external, as Clip documents; only the "201" internal
        // entry is not once.
        clip.setNumber(4, "201", false);
        clip.setNumber(5, "+12 3", true);
        for (PhoneButtonCLIP button : new PhoneButtonCLIP[]{internal, internalOnce, external, externalOnce}) {
            button.updateFromClip(clip);
        }
        assertEquals(LED_ON, led(internal));
        assertEquals(LED_OFF, led(internalOnce));
        assertEquals(LED_OFF, led(external));
        assertEquals(LED_ON, led(externalOnce));
        // Lit buttons are expected to drop n from their code, while unlit ones keep it; "030 1" is
        // sent with its space as "+".
        assertEquals("o=0&t=internal", internal.getDialCode());
        assertEquals("o=1&t=internal&n=201", internalOnce.getDialCode());
        assertEquals("o=0&t=external&n=030+1", external.getDialCode());
        assertEquals("o=1&t=external", externalOnce.getDialCode());
    }

    @Test
    public void clipButtonWithOwnNumberLightsWhenNoOtherNumberIsSet() {
        PhoneButtonCLIPInt own = new PhoneButtonCLIPInt("own", owner, "200", null, LED_OFF);
        // With no Clip at all, a button holding the owner's own number "200" is expected lit.
        own.updateFromClip(null);
        assertEquals(LED_ON, led(own));
        Clip clip = new Clip();
        clip.setNumber(4, "201", false);
        own.updateFromClip(clip);
        assertEquals(LED_OFF, led(own));
        clip.setNumber(4, "200", false);
        own.updateFromClip(clip);
        assertEquals(LED_ON, led(own));
        // Setting "200" as once turns the non-once button off, so the once flag must match the
        // button type too.
        clip.setNumber(4, "200", true);
        own.updateFromClip(clip);
        assertEquals(LED_OFF, led(own));
        assertEquals("o=0&t=internal", own.getDialCode());
    }

    @Test
    public void clirFollowsTheModeOfItsKey() {
        PhoneButtonCLIR clir = new PhoneButtonCLIR("clir", owner, "*32", null, LED_OFF);
        assertEquals("*32", clir.getDialCode());
        Clir modes = new Clir();
        // Mode 1 on key 2 is expected to light the "*32" button and append a star to its dial
        // code.
        modes.setMode(2, 1);
        clir.updateFromClir(modes);
        assertEquals(LED_ON, led(clir));
        assertEquals("*32*", clir.getDialCode());
    }

    @Test
    public void clirModesAndStarSuffix() {
        PhoneButtonCLIR star = new PhoneButtonCLIR("star", owner, "*31*", null, LED_OFF);
        PhoneButtonCLIR plain = new PhoneButtonCLIR("plain", owner, "*33", null, LED_OFF);
        Clir modes = new Clir();
        modes.setMode(1, 2);
        modes.setMode(3, 1);
        star.updateFromClir(modes);
        plain.updateFromClir(modes);
        assertEquals(LED_ON, led(star));
        assertEquals(LED_ON, led(plain));
        // A value that already ends in a star keeps a single trailing star.
        assertEquals("*31*", star.getDialCode());
        assertEquals("*33*", plain.getDialCode());
        // Clir.getMode returns -1 for the empty Clir, and plain is still expected lit afterwards.
        plain.updateFromClir(new Clir());
        modes.setMode(1, 1);
        star.updateFromClir(modes);
        assertEquals(LED_ON, led(plain));
        // Mode 1 on key 1 is expected to turn "*31*" off while its dial code stays "*31*".
        assertEquals(LED_OFF, led(star));
        assertEquals("*31*", star.getDialCode());
    }

    @Test
    public void callListLitWhileCallsAreMissedOrNew() {
        owner.setMissedCallCount(1);
        // Built while one missed call exists, so the first led call expects it lit; later count
        // changes need refreshState before the phone sees them.
        PhoneButtonCallList calls = new PhoneButtonCallList("calls", owner, null, null, LED_OFF);
        assertEquals(LED_ON, led(calls));
        owner.setMissedCallCount(0);
        owner.setNewCallCount(2);
        calls.refreshState();
        assertEquals(LED_ON, led(calls));
        owner.setNewCallCount(0);
        calls.refreshState();
        assertEquals(LED_OFF, led(calls));
        assertEquals("Calls", calls.getLabel());
    }

    @Test
    public void dndLitWhileOwnerIsNotAvailable() {
        // The given LED_ON is replaced by the owner's availability: an available owner means off.
        PhoneButtonDND dnd = new PhoneButtonDND("dnd", owner, null, null, LED_ON);
        assertEquals(LED_OFF, led(dnd));
        owner.setAvailable(false);
        dnd.refreshState();
        assertEquals(LED_ON, led(dnd));
        assertEquals("DND", dnd.getLabel());
    }

    @Test
    public void dynamicInviteMatchesItsTarget() {
        PhoneButtonDynamicInvite invite = new PhoneButtonDynamicInvite("dyn", owner, "2015", null, LED_OFF);
        // "&" is expected to act as a trailing wildcard for "2015", so "20&" and "&" match while
        // the exact "20" and "21&" do not.
        assertTrue(invite.matches("20&"));
        assertTrue(invite.matches("&"));
        assertFalse(invite.matches("20"));
        assertFalse(invite.matches("21&"));
        invite.update("300", LED_ON);
        assertEquals(LED_ON, led(invite));
        // update changes value and state but the button is expected to keep matching its original
        // "2015".
        assertTrue(invite.matches("2015"));
    }

    @Test
    public void inviteUpdatesValueAndLabel() {
        PhoneButtonInvite invite = new PhoneButtonInvite("inv", owner, "201", null, LED_OFF);
        invite.update("202", LED_ON);
        assertEquals(LED_ON, led(invite));
        assertEquals("202", invite.getLabel());
    }

    @Test
    public void groupPickupFollowsItsGroup() {
        AstPeer ringing = new AstPeer(server, 2, "201");
        ringing.setCallerId("Desk 3");
        PickupGroup group = new PickupGroup(7);
        PhoneButtonGroupPickup button = new PhoneButtonGroupPickup("grp", owner, "7", null);
        button.setMessageShown(true);
        button.observe(group);
        assertEquals(LED_ON, led(button));
        // PickupGroup.setState refreshes every observer, so LED_PICKUP is on the phone without a
        // refreshButtons call.
        group.setState(2, ringing);
        assertEquals(LED_PICKUP, phone.getLed("grp"));
        owner.refreshButtons();
        // The display message becomes visible only after refreshButtons, built as caller id, ">",
        // ringing peer's number.
        assertEquals("Desk 3>201", phone.getDisplay());
        group.setState(3, null);
        assertEquals(LED_OFF, phone.getLed("grp"));
        owner.refreshButtons();
        assertNull(phone.getDisplay());
        // After release the group no longer refreshes the button, so the LED keeps LED_OFF
        // although the group changes to state 1.
        button.release();
        group.setState(1, null);
        assertEquals(LED_OFF, phone.getLed("grp"));
    }

    @Test
    public void pickupFollowsTheObservedPeer() {
        AstPeer observed = new AstPeer(server, 2, "201");
        PhoneButtonPickup button = new PhoneButtonPickup("pick", owner, "201", null, true);
        button.observe(observed);
        observed.setCallerId("210");
        // setPhoneState refreshes every observing button, which pushes LED_PICKUP straight to the
        // owner's phone.
        observed.setPhoneState(2);
        assertEquals(LED_PICKUP, phone.getLed("pick"));
        owner.refreshButtons();
        assertEquals("210>201", phone.getDisplay());
        observed.setPhoneState(1);
        assertEquals(LED_ON, phone.getLed("pick"));
        owner.refreshButtons();
        assertNull(phone.getDisplay());
        button.release();
        // After release, state 3 no longer reaches the button, so the LED stays LED_ON from state
        // 1.
        observed.setPhoneState(3);
        assertEquals(LED_ON, phone.getLed("pick"));
    }

    @Test
    public void queueUpdatesValueAndLabel() {
        PhoneButtonQueue queue = new PhoneButtonQueue("queue", owner, "600", null, LED_OFF);
        queue.update("700", LED_ON);
        assertEquals(LED_ON, led(queue));
        assertEquals("WS 700", queue.getLabel());
    }

    @Test
    public void callerWaitingShowsItsFlashMode() {
        owner.setWaitingCallerCount(1);
        PhoneButtonQueueCallerWaiting slow = new PhoneButtonQueueCallerWaiting("slow", owner, "SLOWFLASH", null, LED_OFF);
        PhoneButtonQueueCallerWaiting fast = new PhoneButtonQueueCallerWaiting("fast", owner, "FLASH", null, LED_OFF);
        PhoneButtonQueueCallerWaiting steady = new PhoneButtonQueueCallerWaiting("steady", owner, "ON", null, LED_OFF);
        assertEquals(LED_HOLD, led(slow));
        assertEquals(LED_PICKUP, led(fast));
        assertEquals(LED_ON, led(steady));
        owner.setWaitingCallerCount(0);
        slow.refreshState();
        assertEquals(LED_OFF, led(slow));
        assertEquals("Waiting", slow.getLabel());
    }

    @Test
    public void queueRedirectFollowsTheQueuesDiversion() {
        AstQueue queue = new AstQueue("600");
        // resolveQueue finds the queue by name through the server's QueueManager, so the queue has
        // to be added first.
        server.getQueueManager().addQueue(queue);
        PhoneButtonQueueRedirectExternal button = new PhoneButtonQueueRedirectExternal("qdiv", owner, "600/1234", null, LED_OFF);
        button.resolveQueue();
        // Value "600/1234" is split into queue 600 and number 1234; with no diversion set the code
        // asks for t=var to that number.
        assertEquals("q=600&t=var&n=1234&s=external", button.buildRedirectCode());
        QueueDiversion diversion = new QueueDiversion();
        diversion.setTarget(DIV_TYPE_EXTERNAL, DIVERSION_TMP, "1234");
        // AstQueue.setDiversion updates every attached button, so the LED changes without a
        // refresh and the code switches to t=no.
        queue.setDiversion(diversion);
        assertEquals(DIVERSION_VML, phone.getLed("qdiv"));
        assertEquals("q=600&t=no&s=external", button.buildRedirectCode());
        button.release();
        // The released button is detached and keeps DIVERSION_VML after the diversion is cleared.
        queue.setDiversion(new QueueDiversion());
        assertEquals(DIVERSION_VML, phone.getLed("qdiv"));
    }

    @Test
    public void queueRedirectValues() {
        AstQueue queue = new AstQueue("610");
        server.getQueueManager().addQueue(queue);
        PhoneButtonQueueRedirect standard = new PhoneButtonQueueRedirect("std", owner, "610", null, LED_OFF);
        PhoneButtonQueueRedirectInternal internal = new PhoneButtonQueueRedirectInternal("int", owner, "610/", null, LED_OFF);
        // No queue named "7" is added, so this button is expected to leave its LED undefined when
        // queue 610's diversion changes.
        PhoneButtonQueueRedirect single = new PhoneButtonQueueRedirect("single", owner, "7", null, LED_OFF);
        for (PhoneButtonQueueRedirect button : new PhoneButtonQueueRedirect[]{standard, internal, single}) {
            button.resolveQueue();
        }
        assertEquals("q=610&t=std", standard.buildRedirectCode());
        assertEquals("q=610&t=std&s=internal", internal.buildRedirectCode());
        QueueDiversion diversion = new QueueDiversion();
        diversion.setTarget(DIV_TYPE_ALL, DIVERSION_STD, null);
        queue.setDiversion(diversion);
        assertEquals(DIVERSION_VML, phone.getLed("std"));
        // A DIVERSION_STD for DIV_TYPE_ALL leaves the internal button's code unchanged.
        assertEquals("q=610&t=std&s=internal", internal.buildRedirectCode());
        assertEquals(LED_UNDEFINED, phone.getLed("single"));
    }

    @Test
    public void redirectFollowsTheDiversion() {
        PhoneButtonRedirect redirect = new PhoneButtonRedirect("fwd", owner, "*2", null, LED_OFF);
        // Read without refreshButtons: the constructor is expected to have put LED_OFF on the
        // phone already.
        assertEquals(LED_OFF, phone.getLed("fwd"));
        assertEquals("*2", redirect.buildDialPrefix());
        Diversion diversion = new Diversion();
        diversion.setTarget(DIV_TYPE_ALL, DIVERSION_STD, null);
        redirect.applyDiversion(diversion);
        // applyDiversion pushes the LED at once and the dial prefix gains a trailing star.
        assertEquals(DIVERSION_VML, phone.getLed("fwd"));
        assertEquals("*2*", redirect.buildDialPrefix());
    }

    /** A redirect button for value after the diversion of type to target and number. */
    private PhoneButtonRedirect diverted(String value, int type, int target, String number) {
        // The value doubles as button name, so each diverted button has its own LED on the shared
        // phone.
        PhoneButtonRedirect redirect = new PhoneButtonRedirect(value, owner, value, null, LED_OFF);
        Diversion diversion = new Diversion();
        diversion.setTarget(type, target, number);
        redirect.applyDiversion(diversion);
        return redirect;
    }

    @Test
    public void redirectValues() {
        assertEquals(DIVERSION_VML, led(diverted("*2#", DIV_TYPE_ALL, DIVERSION_TRL, null)));
        assertEquals(DIVERSION_VML, led(diverted("*23", DIV_TYPE_ALL, DIVERSION_TRL, null)));
        assertEquals(DIVERSION_OFF, led(diverted("*20", DIV_TYPE_ALL, DIVERSION_OFF, null)));
        PhoneButtonRedirect off = diverted("*2*", DIV_TYPE_ALL, DIVERSION_PAR, null);
        assertEquals(DIVERSION_OFF, led(off));
        assertEquals("", off.buildDialPrefix());
        assertEquals(DIVERSION_VML, led(diverted("*2*", DIV_TYPE_ALL, DIVERSION_OFF, null)));
        // Diversion.matches compares the number only for DIVERSION_TMP, so "vm5" lights the button
        // and "vm6" does not.
        assertEquals(DIVERSION_VML, led(diverted("*2vm5", DIV_TYPE_ALL, DIVERSION_TMP, "vm5")));
        assertEquals(DIVERSION_OFF, led(diverted("*2vm5", DIV_TYPE_ALL, DIVERSION_TMP, "vm6")));
        // The diversion is set for external calls only, so "*901234" is expected off; for internal
        // calls its prefix becomes "*90*".
        assertEquals(DIVERSION_OFF, led(diverted("*901234", DIV_TYPE_EXTERNAL, DIVERSION_TMP, "1234")));
        assertEquals("*90*", diverted("*901234", DIV_TYPE_INTERNAL, DIVERSION_TMP, "1234").buildDialPrefix());
        assertEquals("*91*", diverted("*91", DIV_TYPE_EXTERNAL, DIVERSION_STD, null).buildDialPrefix());
    }
}
