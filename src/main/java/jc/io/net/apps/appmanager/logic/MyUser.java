/*
 * Empty user type that types the per-user sessions of the session manager.
 */
package jc.io.net.apps.appmanager.logic;

public class MyUser {

}
