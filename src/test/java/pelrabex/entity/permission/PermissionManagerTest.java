/*
 * Tests for the permission manager, run against a database whose tables are rebuilt from
 * schema.sql and emptied before each test. Fixture rows go in through a plain JDBC connection and
 * are read with load(); other tests build groups, includes, members and permissions through the
 * manager's own calls. The assertions read each peer's group bitmask, where the group with id n
 * sets bit n-1 counted across an int array, and check it after each change. Peers must be added to
 * the server before registerMapper is called, so that members can be resolved by id.
 */
package pelrabex.entity.permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import pelrabex.PelraBex;
import pelrabex.TestDatabase;
import pelrabex.entity.AstPeer;
import pelrabex.entity.permission.PermissionGroup.Connection;
import pelrabex.entity.permission.PermissionGroup.Type;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.*;

/**
 * The permission manager on PelraBex and the tables of schema.sql. Peers 1, 2 and 3 are added to
 * PelraBex, which is registered as the mapper.
 */
public class PermissionManagerTest {

    /**
     * The tables emptied before each test, so rows from earlier tests never leak into a fixture.
     */
    private static final String[] TABLES = {"groups", "group_connections", "group_includes", "group_permissions", "group_members"};

    /**
     * A JDBC connection that is separate from the server and used only for setup and fixture
     * inserts; it is closed after each test.
     */
    private java.sql.Connection db;
    private PelraBex server;
    private PermissionManager manager;
    private AstPeer peer1, peer2, peer3;

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASSWORD);
        try (InputStream in = getClass().getResourceAsStream("/schema.sql"); Statement st = db.createStatement()) {
            // Comment lines are stripped before splitting on ";", so a semicolon inside a comment
            // cannot cut a statement in two.
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) st.execute(sql);
            }
            for (String table : TABLES) st.execute("DELETE FROM `" + table + "`");
        }
        server = TestDatabase.server();
        manager = new PermissionManager(server);
        peer1 = new AstPeer(server, 1, "201");
        peer2 = new AstPeer(server, 2, "202");
        peer3 = new AstPeer(server, 3, "203");
        // Peers must be known to the server before the mapper is registered, so the mapper can
        // resolve member ids 1 to 3.
        for (AstPeer peer : new AstPeer[]{peer1, peer2, peer3}) server.addPeer(peer);
        manager.registerMapper(server);
    }

    @After
    public void closeDatabase() throws SQLException {
        db.close();
    }

    private void insert(String table, Object... values) throws SQLException {
        // One placeholder for each value, so the values must match the table's column order and
        // count; a null becomes SQL NULL through setObject.
        String marks = String.join(",", Collections.nCopies(values.length, "?"));
        try (PreparedStatement ps = db.prepareStatement("INSERT INTO `" + table + "` VALUES (" + marks + ")")) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    /**
     * staff (1) may call admins (2); admins includes staff, and the include back is refused as a
     * loop; callers (3) takes its members from a query; the rows 0, 4 and 5 are refused by addGroup.
     */
    private void loadFixture() throws SQLException {
        insert("groups", 0, "zero", "Zero", "user");
        insert("groups", 1, "staff", "Staff", "user");
        insert("groups", 2, "admins", "Admins", "USER");
        insert("groups", 3, "callers", "Callers", "user");
        insert("groups", 4, null, "Nameless", "user");
        insert("groups", 5, "untitled", null, "user");
        // The query yields ids 3 and 9; only peer 3 exists, so only peer3 ends up in callers.
        insert("group_connections", 3, "MySQL", "uid", "SELECT 3 AS `uid` UNION SELECT 9");
        insert("group_includes", 2, 1);
        // This reverse include would close a loop with the row above and is expected to be
        // refused.
        insert("group_includes", 1, 2);
        insert("group_permissions", "call", 1, 2);
        insert("group_members", 1, 1);
        insert("group_members", 2, 2);
        // The duplicate member row must not break the load.
        insert("group_members", 2, 2);
        assertTrue(manager.load());
    }

    private PermissionGroup addGroup(int id, String name) {
        return manager.addGroup(id, name, "user", name);
    }

    @Test
    public void loadReadsGroupsIncludesPermissionsAndMembers() throws SQLException {
        loadFixture();
        assertFalse(manager.load());
        // Bits 0 to 3 would name groups 1 to 4, but group 4 was refused, so only three groups come
        // back.
        assertEquals(3, manager.groupsFromBitmask(new int[]{15}, Type.USER).length);
        assertArrayEquals(new int[]{1}, peer1.getGroupBitmask());
        // Peer2 is in admins, which includes staff, so it gets bits 0 and 1, giving 3.
        assertArrayEquals(new int[]{3}, peer2.getGroupBitmask());
        assertArrayEquals(new int[]{4}, peer3.getGroupBitmask());
        // Staff may call admins, so peer1's permission mask sets bit 1, giving 2.
        assertArrayEquals(new int[]{2}, peer1.getPermissionBitmask(manager.getPermission("call"), Type.USER));
    }

    @Test
    public void addAndRemoveGroups() {
        // A blank name makes addGroup return null, while the type below is matched after trimming
        // and ignoring case.
        assertNull(manager.addGroup(9, " ", "user", "Blank"));
        assertEquals(Type.QUEUE, manager.addGroup(8, "waiting", " Queue ", "Waiting").getType());
        PermissionGroup staff = addGroup(1, "staff");
        addGroup(2, "admins");
        manager.addChild(2, 1);
        manager.addMember(1, 1);
        manager.addMember(2, 2);
        assertArrayEquals(new int[]{3}, peer2.getGroupBitmask());
        assertSame(staff, manager.removeGroupById(1));
        assertTrue(staff.isInactive());
        assertArrayEquals(new int[0], peer1.getGroupBitmask());
        // Removing staff drops bit 0 both from its direct member and from members of groups that
        // included it.
        assertArrayEquals(new int[]{2}, peer2.getGroupBitmask());
        assertNull(manager.removeGroupById(1));
        assertNull(manager.removeGroup(staff));
    }

    @Test
    public void includesThatWouldLoopAreRefused() {
        addGroup(1, "a");
        addGroup(2, "b");
        addGroup(3, "c");
        assertTrue(manager.addChild(1, 2));
        assertTrue(manager.addChild(2, 3));
        assertTrue(manager.addChild(1, 3));
        // The same include twice, a cycle from 3 back to 1, and a self-include are all refused.
        assertFalse(manager.addChild(1, 3));
        assertFalse(manager.addChild(3, 1));
        assertFalse(manager.addChild(2, 2));
        manager.addMember(1, 1);
        assertArrayEquals(new int[]{7}, peer1.getGroupBitmask());
        assertTrue(manager.removeChild(1, 2));
        assertFalse(manager.removeChild(1, 2));
        // Removing 1 to 2 still leaves c as a direct child of a, so the mask goes from 7 (a, b, c)
        // to 5 (a, c).
        assertArrayEquals(new int[]{5}, peer1.getGroupBitmask());
    }

    @Test
    public void permissionsChangedAtRunTimeHoldAtOnce() {
        addGroup(1, "staff");
        addGroup(2, "admins");
        manager.addMember(1, 1);
        manager.addMember(2, 2);
        assertTrue(manager.addPermission(1, 2, "call"));
        assertFalse(manager.addPermission(1, 2, "call"));
        assertTrue(manager.checkPermissionBetween(peer1, "call", peer2));
        assertTrue(manager.removePermission(1, 2, "call"));
        assertFalse(manager.removePermission(1, 2, "call"));
        assertFalse(manager.checkPermissionBetween(peer1, "call", peer2));
    }

    @Test
    public void membersAreResolvedThroughTheRegisteredMapper() {
        // The mapper was already registered in setUp; this second call returns 0, and the call
        // after load() returns -1.
        assertEquals(0, manager.registerMapper(server));
        assertSame(peer1, manager.resolveGroupable(Type.USER, 1));
        assertNull(manager.resolveGroupable(Type.QUEUE, 1));
        addGroup(1, "staff");
        assertSame(peer2, manager.addMember(2, 1));
        // There is no peer 7 and no group 6, so each call returns null.
        assertNull(manager.addMember(7, 1));
        assertNull(manager.addMember(2, 6));
        assertSame(peer3, manager.addToGroupNamed(peer3, "staff"));
        assertNull(manager.addToGroupNamed(peer3, "nobody"));
        assertArrayEquals(new int[]{1}, peer3.getGroupBitmask());
        assertSame(peer2, manager.removeMember(2, 1));
        assertArrayEquals(new int[0], peer2.getGroupBitmask());
        manager.load();
        assertEquals(-1, manager.registerMapper(server));
    }

    @Test
    public void groupsContainingRunsTheGroupQueries() {
        PermissionGroup callers = addGroup(1, "callers");
        PermissionGroup broken = addGroup(2, "broken");
        for (PermissionGroup group : new PermissionGroup[]{callers, broken}) {
            group.setConnection(Connection.SQL_QUERY);
            group.setKey("uid");
        }
        callers.setQuery("SELECT 3 AS `uid`");
        broken.setQuery("SELECT `uid` FROM `no_such_table`");
        addGroup(3, "listed");
        manager.addMember(3, 3);
        // Peer3 is a listed member of group 3, yet only the query group appears, so this call is
        // expected to run the group queries.
        assertArrayEquals(new PermissionGroup[]{callers}, manager.groupsContaining(peer3));
        // The failed query is expected to be cleared rather than rethrown.
        assertNull(broken.getQuery());
        assertEquals(0, manager.groupsContaining(peer1).length);
    }

    @Test
    public void permissionBetweenTwoMembers() throws SQLException {
        // a query group without a key gets no members, and the load goes on
        insert("groups", 6, "keyless", "Keyless", "user");
        // Inserted before loadFixture, so the load that follows reads this row along with the
        // fixture and must still return true.
        insert("group_connections", 6, "mysql", null, "SELECT 1 AS `uid`");
        loadFixture();
        assertTrue(manager.checkPermissionBetween(peer1, "call", peer2));
        // Peer2 is in staff through the include, and staff may call admins, so peer2 may call
        // itself.
        assertTrue(manager.checkPermissionBetween(peer2, "call", peer2));
        assertFalse(manager.checkPermissionBetween(peer2, "call", peer1));
        assertFalse(manager.checkPermissionBetween(peer1, "page", peer2));
        assertFalse(manager.checkPermissionBetween(peer1, "call", null));
    }

    @Test
    public void bitmaskCalls() {
        PermissionGroup[] groups = new PermissionGroup[33];
        for (int i = 0; i < groups.length; i++) groups[i] = addGroup(i + 1, "g" + i);
        // Group ids 1 and 33 map to bit 0 of the first int and bit 0 of the second int.
        assertArrayEquals(new int[]{1, 1}, manager.toBitmask(Type.USER, new PermissionGroup[]{groups[0], groups[32]}));
        // Bit 0 of the third int would mean group 65, which does not exist, so it is skipped.
        assertEquals(Set.of(groups[0], groups[32]), Set.of(manager.groupsFromBitmask(new int[]{1, 1, 1}, Type.USER)));
        // 5 sets bits 0 and 2, and 1 in the second int is bit 32.
        assertEquals(Set.of(0, 2, 32), Set.of(PermissionManager.powsOfTwo(new int[]{5, 1})));
        // The shorter mask is padded with zeros, so 1|2 gives 3 and the 4 is kept.
        assertArrayEquals(new int[]{3, 4}, PermissionManager.orBitmasks(new int[]{1}, new int[]{2, 4}));
        // The missing second int counts as zero, so the result has the longer length: 3&1 gives 1,
        // then 0.
        assertArrayEquals(new int[]{1, 0}, PermissionManager.andBitmasks(new int[]{3}, new int[]{1, 4}));
        // The masks share bit 1 of the second int; the pair below shares no bit.
        assertTrue(PermissionManager.checkCrossover(new int[]{0, 2}, new int[]{1, 2}));
        assertFalse(PermissionManager.checkCrossover(new int[]{1}, new int[]{2, 1}));
        manager.addMember(1, 1);
        manager.addMember(2, 1);
        manager.addMember(2, 2);
        assertEquals(Set.of(peer1, peer2), Set.of(manager.collectGroupables(new PermissionGroup[]{groups[0], groups[1]})));
        manager.addPermission(1, 33, "call");
        PermissionGroup[] pair = {groups[0], groups[1]};
        // Group 1 may call group 33, which is bit 0 of the second int.
        assertArrayEquals(new int[]{0, 1}, PermissionManager.getPermissionBitMask(manager.getPermission("call"), Type.USER, pair));
        assertArrayEquals(new int[]{3, 0}, PermissionManager.getGroupBitMask(pair));
    }
}
