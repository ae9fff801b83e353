import pelrabex.PelraBex;
import pelrabex.entity.AstPeer;
import pelrabex.entity.Phone;
import pelrabex.entity.buttontypes.PhoneButtonPickup;
import pelrabex.entity.permission.PermissionManager;

/**
 * The code as its callers use it: the permissions loaded from the database, a pickup button that
 * follows another peer, and a permission checked between two peers.
 * Arguments: JDBC URL, user and password of the database.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:mariadb://localhost:3306/test";
        String user = args.length > 1 ? args[1] : "root";
        String password = args.length > 2 ? args[2] : "";

        PelraBex server = new PelraBex(url, user, password);
        PermissionManager manager = new PermissionManager(server);
        manager.registerMapper(server);
        manager.load();

        AstPeer desk = new AstPeer(server, 101, "201");
        AstPeer reception = new AstPeer(server, 102, "202");
        server.addPeer(desk);
        server.addPeer(reception);

        // the desk phone has a pickup button for the reception
        Phone phone = new Phone();
        desk.setPhone(phone);
        PhoneButtonPickup pickup = new PhoneButtonPickup("desk-1", desk, "202", null, true);
        pickup.observe(reception);
        reception.setCallerId("Visitor");
        reception.setPhoneState(2);
        desk.refreshButtons();
        System.out.println("LED of desk-1: " + phone.getLed("desk-1") + ", display: " + phone.getDisplay());

        // operators may pick up the calls of staff
        manager.addGroup(9001, "operators", "user", "Operators");
        manager.addGroup(9002, "staff", "user", "Staff");
        manager.addPermission(9001, 9002, "pickup");
        manager.addMember(desk.getId(), 9001);
        manager.addMember(reception.getId(), 9002);
        System.out.println("201 may pick up 202: " + manager.checkPermissionBetween(desk, "pickup", reception));
        System.out.println("202 may pick up 201: " + manager.checkPermissionBetween(reception, "pickup", desk));
    }
}
