package pelrabex.entity.permission;

import pelrabex.entity.permission.PermissionGroup.Type;

/**
 * An object that can be a member of permission groups, such as a peer.
 */
public interface Groupable {

    Type getType();

    int getId();

    /**
     * @return the bits of the groups this object is in
     */
    int[] getGroupBitmask();

    /**
     * @return the bits of the groups of that type this object holds perm over
     */
    int[] getPermissionBitmask(Permission perm, Type type);

    void addGroup(PermissionGroup group);

    void removeGroup(PermissionGroup group);
}
