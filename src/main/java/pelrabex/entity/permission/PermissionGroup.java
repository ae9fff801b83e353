package pelrabex.entity.permission;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A permission group: its members, the groups it includes (children), the groups that include it
 * (parents) and the permissions it holds over other groups.
 *
 * The bitmasks are built with PermissionManager.toBitmask, so bit i stands for group i of the
 * type's list. They go upwards: a group that includes another also carries that one's bit and
 * permissions.
 */
public class PermissionGroup {

    public enum Type {USER, QUEUE, HOST, AGENT}

    /**
     * DATABASE groups keep their members in group_members, SQL_QUERY groups fetch them with a query.
     */
    public enum Connection {DATABASE, SQL_QUERY}

    private String name;
    private int id;
    private Type type;
    private String title;
    private PermissionManager manager;

    private Connection connection = Connection.DATABASE;
    private String key;
    private String query;
    private boolean inactive = false;

    private Vector<PermissionGroup> parents = new Vector<PermissionGroup>();
    private Vector<PermissionGroup> children = new Vector<PermissionGroup>();
    private Vector<Groupable> members = new Vector<Groupable>();
    private Hashtable<Permission, Vector<PermissionGroup>> permissions = new Hashtable<Permission, Vector<PermissionGroup>>();

    private int[] groupBitmask;
    private Hashtable<Permission, Hashtable<Type, int[]>> permissionBitmasks = new Hashtable<Permission, Hashtable<Type, int[]>>();

    public PermissionGroup(String name, int id, Type type, String title, PermissionManager manager) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.title = title;
        this.manager = manager;
    }

    /**
     * @return the type stored as typename in groups.type ("user", "queue", "host", "agent", any
     *  case), or null if it is unknown
     */
    public static Type typeByTypename(String typename) {
        for (Type t : Type.values()) {
            if (t.name().equalsIgnoreCase(typename)) return t;
        }
        return null;
    }

    public static String typenameByType(Type type) {
        return type.name().toLowerCase();
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public Type getType() { return type; }

    public Connection getConnection() { return connection; }

    public void setConnection(Connection connection) { this.connection = connection; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getQuery() { return query; }

    public void setQuery(String query) { this.query = query; }

    public boolean isInactive() { return inactive; }

    public Groupable[] getMembers() {
        return members.toArray(new Groupable[members.size()]);
    }

    public void addMember(Groupable g) {
        if (members.contains(g)) return;
        members.add(g);
        g.addGroup(this);
    }

    public void removeMember(Groupable g) {
        if (members.remove(g)) g.removeGroup(this);
    }

    /**
     * Link child below this group. With propagate the bitmasks are brought up to date at once,
     * without it (while loading) only the link changes.
     * @return false if the child is already linked
     */
    public boolean addChild(PermissionGroup child, boolean propagate) {
        if (children.contains(child)) return false;
        children.add(child);
        child.parents.add(this);
        if (propagate) updateBitmasks(collectConnected(new HashSet<PermissionGroup>()));
        return true;
    }

    /**
     * @return false if the child is not linked
     */
    public boolean removeChild(PermissionGroup child, boolean propagate) {
        if (!children.remove(child)) return false;
        child.parents.remove(this);
        if (propagate) updateBitmasks(collectConnected(child.collectConnected(new HashSet<PermissionGroup>())));
        return true;
    }

    /**
     * Add every ancestor of this group (its parents, their parents, ...) to set.
     * @return false if the walk meets a group again on its own path (a loop), true otherwise
     */
    public boolean collectParents(HashSet<PermissionGroup> set) {
        return collectParents(set, new HashSet<PermissionGroup>(), new HashSet<PermissionGroup>());
    }

    private boolean collectParents(HashSet<PermissionGroup> set, HashSet<PermissionGroup> path, HashSet<PermissionGroup> visited) {
        boolean noLoop = true;
        path.add(this);
        for (PermissionGroup parent : parents) {
            set.add(parent);
            if (path.contains(parent)) {
                noLoop = false;
            } else if (visited.add(parent)) {
                noLoop &= parent.collectParents(set, path, visited);
            }
        }
        path.remove(this);
        return noLoop;
    }

    /**
     * This group holds perm over target.
     * @return false if it already does
     */
    public boolean addPermission(Permission perm, PermissionGroup target) {
        Vector<PermissionGroup> targets = permissions.computeIfAbsent(perm, p -> new Vector<PermissionGroup>());
        if (targets.contains(target)) return false;
        targets.add(target);
        updateBitmasks(collectConnected(new HashSet<PermissionGroup>()));
        return true;
    }

    /**
     * @return false if this group does not hold perm over target
     */
    public boolean removePermission(Permission perm, PermissionGroup target) {
        Vector<PermissionGroup> targets = permissions.get(perm);
        if (targets == null || !targets.remove(target)) return false;
        if (targets.isEmpty()) permissions.remove(perm);
        updateBitmasks(collectConnected(new HashSet<PermissionGroup>()));
        return true;
    }

    /**
     * Reset the group bitmask to this group's own bit, and each permission bitmask to the bits of
     * its target groups of that type.
     */
    public void buildBitmasks() {
        groupBitmask = manager.toBitmask(type, new PermissionGroup[]{this});
        permissionBitmasks.clear();
        for (Permission perm : permissions.keySet()) {
            Hashtable<Type, int[]> byType = new Hashtable<Type, int[]>();
            for (PermissionGroup target : permissions.get(perm)) {
                int[] bit = manager.toBitmask(target.type, new PermissionGroup[]{target});
                byType.put(target.type, PermissionManager.orBitmasks(byType.get(target.type), bit));
            }
            permissionBitmasks.put(perm, byType);
        }
    }

    /**
     * OR this group's bitmasks into every ancestor.
     */
    public void propagateBitmasks() {
        HashSet<PermissionGroup> ancestors = new HashSet<PermissionGroup>();
        collectParents(ancestors);
        for (PermissionGroup ancestor : ancestors) {
            ancestor.groupBitmask = PermissionManager.orBitmasks(ancestor.groupBitmask, groupBitmask);
            for (Permission perm : permissionBitmasks.keySet()) {
                Hashtable<Type, int[]> theirs = ancestor.permissionBitmasks.computeIfAbsent(perm, p -> new Hashtable<Type, int[]>());
                Hashtable<Type, int[]> ours = permissionBitmasks.get(perm);
                for (Type t : ours.keySet()) {
                    theirs.put(t, PermissionManager.orBitmasks(theirs.get(t), ours.get(t)));
                }
            }
        }
    }

    public int[] getGroupBitmask() {
        return groupBitmask;
    }

    /**
     * @return the bits of the groups of that type this group holds perm over, or null if none
     */
    public int[] getPermissionBitmask(Permission perm, Type type) {
        Hashtable<Type, int[]> byType = permissionBitmasks.get(perm);
        if (byType == null) return null;
        return byType.get(type);
    }

    /**
     * Mark the group inactive, unlink it from its parents and children, drop its members and
     * permissions, and bring the bitmasks of the groups it was connected to up to date.
     */
    public void dispose() {
        inactive = true;
        HashSet<PermissionGroup> connected = collectConnected(new HashSet<PermissionGroup>());
        for (PermissionGroup parent : parents.toArray(new PermissionGroup[0])) {
            parent.removeChild(this, false);
        }
        for (PermissionGroup child : children.toArray(new PermissionGroup[0])) {
            removeChild(child, false);
        }
        for (Groupable member : getMembers()) {
            removeMember(member);
        }
        permissions.clear();
        updateBitmasks(connected);
    }

    /**
     * Add this group and every group connected to it through parents and children to set.
     */
    private HashSet<PermissionGroup> collectConnected(HashSet<PermissionGroup> set) {
        if (!set.add(this)) return set;
        for (PermissionGroup parent : parents) parent.collectConnected(set);
        for (PermissionGroup child : children) child.collectConnected(set);
        return set;
    }

    /**
     * Build the bitmasks of the active groups, then propagate them: the two steps load() runs.
     */
    private static void updateBitmasks(HashSet<PermissionGroup> groups) {
        for (PermissionGroup g : groups) {
            if (!g.inactive) g.buildBitmasks();
        }
        for (PermissionGroup g : groups) {
            if (!g.inactive) g.propagateBitmasks();
        }
    }
}
