/*
 * Callback that hands the implementer an ArrayList of UserPassen.InfoBean entries.
 */
package dorbedor.myapplication.Countes;

import dorbedor.myapplication.Bean.UserPassen;

import java.util.ArrayList;

public interface PersonLinister {
    void getPersonListLinister(ArrayList<UserPassen.InfoBean> booleen);
}
