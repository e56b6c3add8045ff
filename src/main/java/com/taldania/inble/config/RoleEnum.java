/*
 * Names the roles taken by the manager's scan-by-id and setting methods.
 */
package com.taldania.inble.config;

public enum RoleEnum {
    NORMAL, SECURITY, MANAGER
}
