/*
 * Immutable pairing of a permission name with its outcome. PermissionProviderImpl stores a null
 * result while a request awaits an answer, then true for granted or false otherwise.
 */
package com.lormerex.system;

public final class PermissionRequest {
    final String permission;
    final Boolean result;

    public PermissionRequest(String permission, Boolean result) {
        this.permission = permission;
        this.result = result;
    }

    public String getPermission() {
        return permission;
    }

    public Boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "PermissionRequest{" +
                "permission=" + permission + "," +
                "result=" + result + "}";
    }
}
