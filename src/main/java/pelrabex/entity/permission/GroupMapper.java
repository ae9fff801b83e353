package pelrabex.entity.permission;

import pelrabex.entity.permission.PermissionGroup.Type;

/**
 * Resolves the member ids stored for permission groups to the objects they stand for.
 */
public interface GroupMapper {

    boolean handles(Type type);

    /**
     * @return the object with this id, or null if there is none
     */
    Groupable resolve(int id, Type type);
}
