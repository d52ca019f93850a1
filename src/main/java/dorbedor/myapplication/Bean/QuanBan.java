/*
 * Pairs an id string with a second string, set together by the constructor and individually
 * afterwards; the class is serializable and has no no-argument constructor.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;

public class QuanBan implements Serializable{
    private String id;
    private String quanorban;

    public QuanBan(String id, String quanorban) {
        this.id = id;
        this.quanorban = quanorban;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuanorban(String quanorban) {
        this.quanorban = quanorban;
    }

    public String getQuanorban() {

        return quanorban;
    }

}
