/*
 * Holds a server reply that lists passengers, each with an id, a PassengerName and a
 * PassengerPhone, all kept as text.
 */
package dorbedor.myapplication.Bean;

import java.io.Serializable;
import java.util.List;

public class UserPassen implements Serializable {

    private String status;
    private String message;
    private List<InfoBean> info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * This inner class is Serializable, unlike the InfoBean classes of the other replies, so one
     * passenger entry, or the whole reply with its list, can go through Java serialization.
     */
    public static class InfoBean implements Serializable {

        private String id;
        private String PassengerName;
        private String PassengerPhone;

        public String getId() {
            return id;
        }

        public String getPassengerName() {
            return PassengerName;
        }

        public String getPassengerPhone() {
            return PassengerPhone;
        }
    }
}
