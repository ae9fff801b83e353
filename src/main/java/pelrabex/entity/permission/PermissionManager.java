package pelrabex.entity.permission;

import pelrabex.PelraBex;
import pelrabex.entity.permission.PermissionGroup.Connection;
import pelrabex.entity.permission.PermissionGroup.Type;
import pelrabex.util.LOGGER;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PermissionManager {
    Type[] types = {Type.USER,Type.QUEUE,Type.HOST,Type.AGENT};

    private PelraBex app;

    private Hashtable<Type, Vector> groupsByType; // different hashtables with storage of groups for different purposes. All referring to the same objects
    private Hashtable<Integer, PermissionGroup> groupsById;

    private Hashtable<String, Permission> permissionsByName;

    private Vector<GroupMapper> mappers;

    private boolean loaded = false;

    public PermissionManager(PelraBex app) {
        this.app = app;
        this.groupsByType = new Hashtable<PermissionGroup.Type, Vector>();
        this.groupsById = new Hashtable<Integer, PermissionGroup>();
        this.mappers = new Vector<GroupMapper>();

        this.permissionsByName = new Hashtable<String, Permission>();

        // generate vectors for type-specific groups
        for(int i = 0;i < types.length; i++) {
            Vector s = new Vector<PermissionGroup>();
            this.groupsByType.put(types[i], s);
        }
    }

    public synchronized boolean load() {
        if(loaded) return false;
        // The flag is set before any loading, so a second call returns false even when the first
        // one failed partway. From here on registerMapper refuses new mappers.
        loaded = true;
        // The order matters: includes, permissions and members all look groups up by id, so groups
        // must be loaded first. Bitmasks are built only after every relation is in place.
        this.loadGroups();
        this.loadGroupIncludes();
        this.loadGroupPermissions();
        this.loadMembers();
        
        // build bitmasks for all groups
        Type[] empty = new Type[0];
        Type[] t = groupsByType.keySet().toArray(empty);

        // get all active groups for a type, call buildBitmasks() on all of them, then propagateBitmasks()
        for(int i1=0; i1 < t.length; i1++) {
            PermissionGroup[] active = activeGroups(t[i1]);
            if(active ==null) continue;
            for(int i =0; i< active.length; i++) {
                active[i].buildBitmasks();
            }

            // All active groups of the type finish buildBitmasks before any of them runs
            // propagateBitmasks.
            for(int i =0; i< active.length; i++) {
                active[i].propagateBitmasks();
            }
        } // [i1]

        return true;
    }

    public PermissionGroup addGroup(int id, String name, String type, String title) {
        // Checks run in this order, and the first failure is logged and ends the call with null.
        // The type must also be one of the four vectors built in the constructor.
        if(name == null || name.trim().length() <= 0) {
            LOGGER.out(3, "Tried to add a permission-group without valid name", this);
            return null;
        }
        if(id <= 0) {
            LOGGER.out(3, "Invalid permission id for group " + name, this);
            return null;
        }
        if(type == null || type.trim().length() <= 0) {
            LOGGER.out(3, "Invalid type for group " + name, this);
            return null;
        }
        type = type.trim();
        Type calltype = PermissionGroup.typeByTypename(type);
        if(calltype == null) {
            LOGGER.out(4, "Type " + type + " unknown", this);
            return null;
        }
        if(!groupsByType.containsKey(calltype)) {
            LOGGER.out(4, "Type " + type + " not recognized", this);
            return null;
        }

        if(title == null || title.trim().length() <= 0) {
            LOGGER.out(3, "Invalid title for group " + name, this);
            return null;
        }

        PermissionGroup n = new PermissionGroup(name, id, calltype, title, this);
        Vector their = this.getTypeVector(calltype);
        if(their == null) {
            LOGGER.out(4, "Datastructures for group " + type + " missing. This should exist. No good!",this);
            return null;
        }
		their.add(n);
        // a group added after load() needs its own bit at once to take part in permission checks
        n.buildBitmasks();

        // A repeated id replaces the group in groupsById, while the type vector keeps both
        // objects.
        this.groupsById.put(id, n);

        return n;
    }


    public PermissionGroup removeGroup(PermissionGroup group) {
        if(group == null) return null;

        // Only the id table is updated. The type vector keeps its entry, so the bit positions
        // already encoded in bitmasks keep pointing at the same groups.
        PermissionGroup r = groupsById.remove(group.getId());

        if(r != null) {
            r.dispose();
            return r;
        }
        return null;
    }
    public PermissionGroup removeGroupById(int id) {
        PermissionGroup group = groupsById.get(id);
        if(group == null) return null;
        return this.removeGroup(group);
    }

    private Vector getTypeVector(Type calltype) {
        return this.groupsByType.get(calltype);
    }

    /**
     * Returns -2 when the type has no vector, and -1 when the group is not in it.
     */
    private int indexOfGroup(PermissionGroup group) {
        Vector their = getTypeVector(group.getType());
        if(their !=null)
            return their.indexOf(group);
        else
            return -2;
    }

    public Groupable[] collectGroupables(PermissionGroup[] groups) {
        if(groups == null) return null;

        // The HashSet keeps each member once, even if it belongs to several groups. Null groups
        // give null.
        HashSet<Groupable> collected = new HashSet<Groupable>();

        for(int i =0;i < groups.length; i++) {
            Groupable[] add = groups[i].getMembers();
            for(int i1 =0;i1 < add.length; i1++) {
                collected.add(add[i1]);
            }
        }
        
        return collected.toArray(new Groupable[collected.size()]);
    }

    public PermissionGroup[] groupsFromBitmask(int[] b , Type calltype) {
        if(b == null)  return null;
        Integer[] list = powsOfTwo(b);
        if(list == null) return null;
        Vector their = getTypeVector(calltype);

        if(their == null) return null;
        
        HashSet<PermissionGroup> groups = new HashSet<PermissionGroup>();
        for(int i =0;i < list.length; i++) {
            // might produce ArrayIndexOutOfBoundsException for bitmask without old entries
            try {
                // A bit can point past the end of the type vector. elementAt then throws, the bit
                // is logged and skipped, and the other groups are still returned.
                groups.add((PermissionGroup) their.elementAt(list[i]));
            } catch(ArrayIndexOutOfBoundsException e) {
                LOGGER.out(3, e.toString(),this);
            }
        }
        return groups.toArray(new PermissionGroup[groups.size()]);
    }



    public static Integer[] powsOfTwo(int[] mask) {
        if(mask == null) return null;
        HashSet<Integer> values = new HashSet<Integer>();
        // loop through array
        for(int i = 0; i<mask.length; i++) {
            // getting bit by bit
            for(int i1 = 0; i1<32;i1++) {
                // 1 << 31 is negative, but the AND is still non-zero when that bit is set, so all
                // 32 bits per word are read. {5, 1} gives {0, 2, 32}, in no set order.
                if((mask[i] & (1 << i1)) != 0) {
                    values.add(new Integer((i*32)+ i1));
                }
            }
        }
        
        return values.toArray(new Integer[values.size()]);
    }

    /**
     *  Create an int-array that represents a binary number.
     *
     *  A one in the number indicates that the group at that index in the group list of the given type
     *  is contained in groups.
     **/
     public int[] toBitmask(Type type, PermissionGroup[] groups) {
         Vector their = getTypeVector(type);
         if(their == null) return null;

        // One word per 32 groups plus one, so 40 groups give 2 words and 32 groups also give 2
        // words. Every index in the vector therefore fits, and the check below only catches a
        // miscount.
        int size = Math.abs((their.size()/32))+1;

        int b_array[] = new int[size];

        for(int i=0;i < groups.length;i++) {
            int myidx = their.indexOf(groups[i]);
            if(myidx >= 0) {
                int b_array_idx = Math.abs((myidx /32));
                if(b_array_idx >= size) {
                    LOGGER.out(1, "Calculationproblem with bitmask. Report to the programmer.", this);
                    return null;
                }

                // Bit i of the mask stands for the group at index i of the type's vector: word
                // i/32, bit i%32. Index 37 gives word 1, bit 5, so the result is {0, 32}.
                b_array[ b_array_idx  ] |= (1 << (myidx - (32 * b_array_idx)));
            }
        }

        return b_array;
    }



    public static int[] orBitmasks(int[] mask1, int[] mask2) {
        if(mask1 == null || mask2 == null) {
            if(mask1 == null  && mask2 == null) return null;
            else {
                if(mask1 == null)
                    return mask2;
                else
                    return mask1;
            }
        }

        int[] bigger, smaller;
        // The result has the length of the longer mask. {1} | {2, 4} gives {3, 4}. When only one
        // mask is null, that other array itself is returned.
        if(mask1.length >= mask2.length ) {
            bigger = mask1;
            smaller = mask2;
        } else {
            bigger = mask2;
            smaller = mask1;
        }

        int[] answer = new int[bigger.length];
        for(int i=0; i<smaller.length;i++) {
            answer[i] = smaller[i] | bigger[i];
        }
        for(int i = smaller.length; i< answer.length; i++) {
            answer[i] = bigger[i];
        }
        return answer;
    }

    public static int[] andBitmasks(int[] mask1, int[] mask2) {
        if(mask1 == null || mask2 == null) {
            if(mask1 == null  && mask2 == null) return null;
            else {
                if(mask1 == null)
                    return mask2;
                else
                    return mask1;
            }
        }

        int[] bigger, smaller;
        if(mask1.length >= mask2.length ) {
            bigger = mask1;
            smaller = mask2;
        } else {
            bigger = mask2;
            smaller = mask1;
        }

        // Words past the shorter mask become 0. {3} & {1, 4} gives {1, 0}. When only one mask is
        // null, the other is returned as is.
        int[] answer = new int[bigger.length];
        for(int i=0; i<smaller.length;i++) {
            answer[i] = smaller[i] & bigger[i];
        }
        for(int i = smaller.length; i< answer.length; i++) {
            answer[i] = 0;
        }
        return answer;
        
    }


    public static int[] getPermissionBitMask(Permission perm, Type type, PermissionGroup[] groups) {
        int[] back = new int[]{};
        
        // Null or empty groups give an empty mask before perm and type are checked, so null is
        // returned only when groups exist.
        if(groups == null) return back;
        if(groups.length <=0)   return back;
        if(perm == null || type == null) return null;
        
        for(int i =0; i<groups.length;i++) {
            int[] mask = groups[i].getPermissionBitmask(perm,type);
            if(mask != null) {
                back = orBitmasks(back,mask);
                // orBitmasks returns null only when both inputs are null, which cannot happen
                // here, so back stays non-null.
                if(back == null) back = new int[]{}; // hammer
            }
            
        }
        return back;
    }


    public static int[] getGroupBitMask(PermissionGroup[] groups) {
        int[] back = new int[]{};
        // Null groups give null, empty groups an empty mask.
        if(groups == null) return null;
        if(groups.length <=0)   return back;
        for(int i =0; i<groups.length;i++) {
            int[] mask = groups[i].getGroupBitmask();
			if(mask!=null) {
	            back = orBitmasks(back,mask);
            	if(back == null) back = new int[]{}; // hammer
			}
        }

        return back;
    }

    public static boolean checkCrossover(int[] a, int[] b) {
        if(a == null|| b== null) return false;
        if(a.length <= 0 || b.length <= 0) return false;
        // Reports true when any bit is set in both masks, that is, when they share at least one
        // group.
        int[] andmask = andBitmasks(a,b);
        if(andmask == null ) return false;
        for(int i =0; i< andmask.length ; i++) {
            if(andmask[i] != 0) {
                return true;
            }
        }
        return false;
    }


    /**
    Method loads basic group definitions and stuff. Starters! Like the name, title and id,
    the type and stuff. It also loads the sql query or the connection key that's used to fetch the
    members.

    Result is that you have a bunch of groups that need membercalls.
     **/
    private void loadGroups() {
        // constructing query
        String q;
        //groups-table
        //look for group-connections-base info for the groups in the database
        // typename is used by this class to distinguish type.
        String[] t = this.typeNames();
        int c = 0;
        String types = "";
        // Null type names are skipped, and a space follows every entry. Names a and b give ` "a" ,
        // "b" ` for the IN list.
        for(int i =0; i < t.length; i++) {
            String z = t[i];
            if(z != null) {
                if(c == 0 ) {
                    c=1;
                    types +=" \""+z+"\"";
                } else {
                    types += ", \""+z+"\"";
                }
            }
            types += " ";
        }
        // retrieve startup crap
        q = "SELECT  `grp`.`id`, `grp`.`name`, `grp`.`title`, `grp`.`type` ,`gcon`.`type` AS `ctype`, `gcon`.`key`, `gcon`.`connection` FROM `groups` AS `grp` LEFT JOIN `group_connections` `gcon` ON  `grp`.`id` = `gcon`.`group` WHERE `grp`.`type` IN ("+types+") ORDER BY `id`;";
        ResultSet rs = app.query(q);
        if(rs == null) return ;
        // read from resultset
        try {

            // iterate through result
            while(rs.next()) {
                int id = rs.getInt("id");
                String nam = rs.getString("name");
                String title = rs.getString("title");
                String gtype = rs.getString("type");

                String ctype= rs.getString("ctype");
                String key = rs.getString("key");
                String con = rs.getString("connection");

                // The LEFT JOIN yields a null ctype for groups without a connection row. Those,
                // and any ctype other than "mysql" (trimmed, any case), load members from
                // group_members.
                Connection connection = Connection.DATABASE;
                if(ctype!=null) {
                    ctype = ctype.trim().toLowerCase();
                    if(ctype.equals("mysql")) connection = Connection.SQL_QUERY;
                }

                PermissionGroup n = this.addGroup(id, nam, gtype, title);
                // invalid rows are logged by addGroup and skipped
                if(n == null) continue;
                // set connection data
                n.setConnection(connection);
                n.setKey(key);
                n.setQuery(con); // might be null.
                
            } // next
        } catch(SQLException e) {
            LOGGER.out(3, "Reading permission groups from database failed", this);
            LOGGER.out(3, q,this);
            LOGGER.out(3,e.getMessage(), this);
        }
    }


    public void loadGroupIncludes() {
        String q;
        PermissionGroup g,ch;
        q = "SELECT `group`, `member` FROM `group_includes`;";

        ResultSet rs = app.query(q);
        if(rs == null) return;

        try {
            // iterate through result
            while(rs.next()) {
                int gid = rs.getInt("group");
                int mid = rs.getInt("member");
                if(gid <= 0 || mid <= 0) continue;

                g = this.groupsById.get(gid);
                ch = this.groupsById.get(mid);

                if(g!= null && ch != null) {
                    LOGGER.out(6, "Found group " + ch.getName() + " as child of " + g.getName(), this);
                    // Children are added without upward propagation here, because load() builds
                    // and propagates bitmasks once all relations are read.
                    this.addChildChecked(g,ch);
                }
            } // next
        } catch(SQLException e) {
            LOGGER.out(3, "Error reading group includes", this);
            LOGGER.out(3,q,this);
            LOGGER.out(3, e.getMessage(), this);
        }



    }


    /**
        Adds one childgroup to a groupobject and also propagates it's permissions
        upwwards. Parent is id for parent. Returns false if parent-group is not available. Otherwise returns
        the underlying call to PermissionGroup.addChild.
    */
    public boolean addChild(int parent, int child) {
        PermissionGroup p = this.groupsById.get(parent);
        if(p == null) return false;

        PermissionGroup c = this.groupsById.get(child);
        if(c == null) return false;

        HashSet<PermissionGroup> looper = new HashSet<PermissionGroup>();

        // A false return from collectParents is taken as a loop that already exists among the
        // parent's ancestors.
        if(!(p.collectParents(looper))) {
            LOGGER.out(3, "Loop detected for group "+p.getName()+" and child "+c.getName(), this);
            LOGGER.out(3, "I will not add child!", p);
            return false;
        }

        // The child is the parent itself or already an ancestor of the parent, so adding it would
        // close a cycle.
        if(looper.contains(c) || c == p) {
            LOGGER.out(3, "Adding child  " + c.getName() + " to group " + p.getName() + " will cause a loop.", this);
            LOGGER.out(3, "I will not add child!", p);
            return false;
        }

        return p.addChild(c,true);
    }
    public boolean removeChild(int parent, int child) {
        PermissionGroup p = this.groupsById.get(parent);
        if(p == null) return false;

        PermissionGroup c = this.groupsById.get(child);
        if(c == null) return false;

        return p.removeChild(c,true);
    }

    public void loadGroupPermissions() {
        ResultSet rs = app.query("SELECT `type`, `group`, `permit` FROM `group_permissions`;");
        if(rs!= null) {
            try {
                String t;
                PermissionGroup g, p;
                while(rs.next()) {
                    int gid =rs.getInt("group");
                    int pid = rs.getInt("permit");
                    t = rs.getString("type");

                    // getInt returns 0 for SQL NULL, so the > 0 checks also drop rows with missing
                    // ids. A row gives group gid permission t over group pid.
                    if(t != null && gid >0 && pid > 0) {
                        g = this.groupsById.get(gid);
                        if(g == null) continue;

                        p = this.groupsById.get(pid);

                        if(g!=null && p !=null) {
                            // find correct pperm
                            g.addPermission(this.getPermission(t), p);
                        }
                        
                    } 
                }
            } catch (SQLException ex) {
                Logger.getLogger(PermissionManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public boolean addPermission(int g, int p, String perm) {
        if(perm == null || perm.length() <= 0) return false;
        
        PermissionGroup group = this.groupsById.get(g);
        if(group == null) return false;

        PermissionGroup permitted = this.groupsById.get(p);
        if(permitted == null) return false;
        
        return group.addPermission(this.getPermission(perm), permitted);
    }
    public boolean removePermission(int g, int p, String perm) {
        if(perm == null || perm.length() <= 0) return false;
        
        PermissionGroup group = this.groupsById.get(g);
        if(group == null) return false;

        PermissionGroup permitted = this.groupsById.get(p);
        if(permitted == null) return false;

        return group.removePermission(this.getPermission(perm), permitted);
    }


    public Integer[] loadMemberIds(PermissionGroup g) {
        Integer[] backg = new Integer[]{};
        Vector<Integer> ids = new Vector<Integer>();
        if(g == null) return backg;
        String q = "SELECT `member` FROM `group_members` WHERE `group`=%GROUP%;";
        
        // replace placeholder for group
        q = q.replaceAll("%GROUP%", Integer.toString(g.getId()));

        ResultSet rs = app.query(q);
        if(rs != null) {
            try {
                while(rs.next()) {
                    int id = rs.getInt("member");
                    if(id <= 0) continue;
                    // Duplicate and non-positive ids are dropped. contains compares the boxed
                    // values.
                    if(ids.contains(id)) continue;

                    ids.add(id);
                }
            } catch (SQLException ex) {
                LOGGER.out(3, "SQL erropr reading groupmembers from database", this);
                LOGGER.out(3,ex.getMessage(), this);
            }
        }
        return ids.toArray(backg);
    }

    public Integer[] queryMemberIds(PermissionGroup g) {
        Integer[] backg = new Integer[]{};
        Vector<Integer> ids = new Vector<Integer>();
        if(g == null) return backg;

        String q = g.getQuery();
        if(q == null) LOGGER.out(3, "Group " + g.getName() + " is of type query, but the sql query is missing", this);
        if(g.getKey() == null) {
            LOGGER.out(3, "Group " + g.getName() + " is of type query, but the key column is missing", this);
            return backg;
        }
        
        
        ResultSet rs = app.query(q);
        if(rs != null) {
            try {
                while(rs.next()) {
                    // The group's key names the result column that holds member ids.
                    int id = rs.getInt(g.getKey().trim());
                    if(id <= 0) continue;
                    if(ids.contains(id)) continue;

                    ids.add(id);
                }
            } catch (SQLException ex) {
                // Tableerror or null-result
                LOGGER.out(3, "DB-Error while query: "+q, this);
                LOGGER.out(3,ex.toString(), this);
                // A failing or empty query is cleared, so later calls for this group log the
                // missing-query message instead of running it again.
                g.setQuery(null);
                return backg;
            }

        } else {
            LOGGER.out(3, "Got no result for query: "+q, this);
            g.setQuery(null); // eigh!
        }
        return ids.toArray(backg);
    }


    public PermissionGroup[] groupsContaining(Groupable g) {
        Vector<PermissionGroup> back = new Vector<PermissionGroup>();
        
        Vector<PermissionGroup> to_seek = getTypeVector(g.getType());
        for(PermissionGroup i : to_seek) {
            // Only SQL_QUERY groups are checked, and each check runs the group's query again.
            // Members of DATABASE groups are not found here.
            if(i.getConnection() == Connection.SQL_QUERY) {
                Integer[] ids = this.queryMemberIds(i); //qury
                for(int i1 = 0; i1 < ids.length; i1++) {
                    if(ids[i1].equals(g.getId())) {
                        // add this group
                        back.add(i);
                        // continue with the next group
                        break;
                    }
                }
            }
        }
        return back.toArray(new PermissionGroup[back.size()]);
    }
    

    public Groupable addMember(int memberid, int gid) {
        PermissionGroup g = this.groupsById.get(gid);
        if(g == null) {
            LOGGER.out(3, "Unknown permission group with id: "+gid, this);
            return null;
        }
        
        Groupable n = this.resolveGroupable(g.getType(), memberid);
        if(n == null) return null;
        
        g.addMember(n);
        return n;
    }
    public Groupable removeMember(int memberid, int gid) {
        PermissionGroup g = this.groupsById.get(gid);
        if(g == null) {
            LOGGER.out(3, "Unknown permission group with id: "+gid, this);
            return null;
        }
        
        Groupable n = this.resolveGroupable(g.getType(), memberid);
        if(n == null) return null;
        
        g.removeMember(n);
        return n;
    }


    public Groupable addToGroupNamed(Groupable g, String name) {
        Vector<PermissionGroup> groups = this.getTypeVector(g.getType());
        PermissionGroup[] candidates = groups.toArray(new PermissionGroup[groups.size()]);

        for(int i =0;i <candidates.length;i++) {
            // The first group in vector order with exactly this name gets the member. Null means
            // no group of that type has the name.
            if(candidates[i].getName().equals(name)) {
                candidates[i].addMember(g);
                return g;
            }
        }
        return null; // failed
    }



    /**
        Private helper method to add a new child to a parent after checking that the child is not the
        parent itself and that adding it does not create a loop.

        Returns false if one of the checks fails, otherwise the result of adding the child.
    */
    private boolean addChildChecked(PermissionGroup parent, PermissionGroup child) {
        if(parent == null || child == null) return false;
        
        if(parent == child) {
            LOGGER.out(3, "Parent and child are equal: "+parent.getName(), this);
            LOGGER.out(3, "I will not add child!", parent);
            return false;
        }

        
        // traverse backwards through the group-model to find potential includes of the parent-group in the child.
        HashSet<PermissionGroup> looper = new HashSet<PermissionGroup>();
        // All ancestors of the parent are collected. If the child is among them, the new edge
        // would close a cycle. A false return from collectParents is treated as an existing loop.
        if(!(parent.collectParents(looper))) {
            LOGGER.out(3, "Loop detected for group "+parent.getName()+" and child "+child.getName(), this);
            LOGGER.out(3, "I will not add child!", parent);
            return false;
        }

        if(looper.contains(child)) {
            LOGGER.out(3, "Adding child  " + child.getName() + " to group " + parent.getName() + " will cause a loop.", this);
            LOGGER.out(3, "I will not add child!", parent);
            return false;
        }



        // came this far? Just add the child without propagating upwards.
		
        return parent.addChild(child,false);
    }



    /**
     * Load members into the groups. The connection of a group decides how its members are found.
     *
     * DATABASE groups have their member ids in the group_members table.
     *
     * SQL_QUERY groups have a SQL-query that is used to fetch their members.
     *
     * Each member id is resolved through the registered mappers.
     */
    public void loadMembers() {
        PermissionGroup[] empty = new PermissionGroup[]{};
        PermissionGroup[] groups = this.groupsById.values().toArray(empty);
        Groupable g;
        for(int i =0; i < groups.length; i++) {
            Connection con = groups[i].getConnection();
            Integer ids[] = null;
            // Groups with any other connection get no members. Ids that no mapper resolves are
            // skipped.
            switch(con) {
                case DATABASE: {
                    ids = loadMemberIds(groups[i]);
                    break;
                }

                case SQL_QUERY: {
                    ids = queryMemberIds(groups[i]);
                    break;
                }
                default:
                    break;
            }

            if(ids!= null) {
                if(ids.length > 0) {
                    for(int i1 = 0; i1< ids.length; i1++) {
                        g = this.resolveGroupable(groups[i].getType(),ids[i1]);
                        if(g != null)
                        groups[i].addMember(g);
                    }
                }
            }
        }
    }


    /**
        Adds one more permission to the manager. When a permission with a certain name is already loaded, it's
        returned instead of creating a new one.
    */
    public Permission getPermission(String name) {
        // There is one Permission object per name, and the same name always returns the same
        // object. A null name throws, because Hashtable rejects null keys.
        if(this.permissionsByName.containsKey(name)) return permissionsByName.get(name);
        Permission one = new Permission(name);
        permissionsByName.put(name, one);
        return one;
    }

    /**
        Util method to check if one groupable has a certain Permission towards another groupable object.
        Returns true if yes. The permission bitmask of the first one is taken for the type of the second one.

        Returns false whenever something fails.
    */
    public boolean checkPermissionBetween(Groupable g1, String permName, Groupable g2) {
        if(g1 == null || permName == null || g2 == null) return false;

        int[] perms = g1.getPermissionBitmask(this.getPermission(permName), g2.getType());
        if(perms == null) return false;
        if(perms.length <= 0) return false;

        int[] g2g = g2.getGroupBitmask();
        if(g2g == null) return false;
        if(g2g.length <= 0) return false;

        // g1's permission mask for g2's type is compared with g2's group mask. Any shared bit
        // means g1 holds the permission on a group that g2 belongs to.
        if(this.checkCrossover(g2g, perms)) {
            return true;
        }
        return false;
    }



    // wrapper for the typename -> type conversion and other shortcuts.

    private String[] typeNames() {
        String[] ba = new String[this.types.length];
        for(int i =0;i < types.length; i++) {
            ba[i] = PermissionGroup.typenameByType(types[i]);
        }
        return ba;
    }


    private PermissionGroup[] activeGroups(Type type) {
        Vector<PermissionGroup> active = new Vector<PermissionGroup>();

        Vector<PermissionGroup> all = this.getTypeVector(type);
        // Returns null, not an empty array, when the type has no groups or none of them are
        // active.
        if(all==null || all.isEmpty()) return null;
        PermissionGroup[] field = all.toArray(new PermissionGroup[]{});

        for(int i =0; i < field.length; i++) {
            if(!(field[i].isInactive()))
                active.add(field[i]);
        }

        if(active.isEmpty()) return null;
        return active.toArray(new PermissionGroup[]{});
    }

    /**
     *  Add a GroupMapper to the Manager. One group-mapper can fulfill the method signature for several types.
     *
     *  Returns the index where the mapper was stored, or -1 if the manager is already loaded.
     */
    public int registerMapper(GroupMapper m) {
        if(loaded) return -1;
        // Registering the same mapper twice returns its existing index instead of adding it again.
        if(this.mappers.contains(m)) return this.mappers.indexOf(m);
        this.mappers.add(m);
        return this.mappers.indexOf(m);
    }

    /**
     *  Resolves a GroupableID to a Groupable object. Passes the id to the first registered mapper
     *  that handles the type and returns null if there is none.
     */
    public Groupable resolveGroupable(Type type, int id) {
        for(GroupMapper i : this.mappers) {
            if(i == null) continue;
            if(!i.handles(type)) continue;
            // The first mapper that handles the type decides, even when it resolves to null. Later
            // mappers are not tried, so registration order matters.
            return i.resolve(id, type);
        }
        return null;
    }
}
