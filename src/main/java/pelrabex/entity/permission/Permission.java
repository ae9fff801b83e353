package pelrabex.entity.permission;

/**
 * A named permission. PermissionManager keeps one object per name, so permissions are compared by
 * identity.
 */
public class Permission {

    private String name;

    public Permission(String name) {
        this.name = name;
    }
}
