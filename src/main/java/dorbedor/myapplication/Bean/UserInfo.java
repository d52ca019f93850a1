/*
 * Groups three public, mutable strings in a serializable holder with no behaviour.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String username;
    public String password;
    public String token;
}
