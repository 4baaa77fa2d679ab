/*
 * Holds one cinema's name, province, purchase link, user-selected flag and list of sessions, and
 * derives the day's programme from those sessions. getMovies turns a day's sessions into the
 * distinct films they refer to, looking the films up in the User held by the Global singleton;
 * getSessionsPeli returns one film's sessions on a day, sorted by time. Days are compared with
 * Date.equals, so callers must pass exactly the same instant, such as midnight, that the sessions
 * were stored with.
 */
package es.quaroria.movientrada;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Cinema {
    Global g = Global.getInstance();
    private String name, provincia, urlCompra;
    private Boolean selectedByUser;


    private List<Session> sessions;

    public Cinema(String nombre, String prov, String url, Boolean selected) {
        name = nombre;
        provincia = prov;
        urlCompra = url;
        selectedByUser = selected;
        sessions = new ArrayList<>();
    }


    public String getName() {return name;}
    public String getProvincia() {return provincia;}
    public String getUrlCompra() {return urlCompra;}
    public Boolean getSelectedByUser() {return selectedByUser;}
    public void setSelectedByUser(Boolean value) {selectedByUser = value;}

    /**
     * Each film appears once, in the order of its first session that day: sessions A 18:00, B
     * 20:00 and A 22:00 give [A, B]. A session whose id matches no film in the user's list adds
     * nothing.
     */
    public List<Movie> getMovies(Date dia) {
        List<Movie> _movies = new ArrayList<>();
        for (Session s : sessions) {
                if (s.getDia().equals(dia)) {
                    for (Movie m : g.getUser().getMovies()) {
                        if (m.get_id().equals(s.getId() )) {
                            Boolean add = true;
                            for (Movie m1 : _movies) {
                                if (m1.get_id().equals(m.get_id() )) {
                                    add = false;
                                    break;
                                }
                            }
                            if (add) _movies.add(m);
                            // Stops at the first film carrying this id.
                            break;
                        }
                    }
                }
        }
        return _movies;
    }

    public List<Session> getSessionsPeli(String id, Date dia) {
        List<Session> _sesiones = new ArrayList<>();
        for (Session s : sessions) {
            if (s.getId().equals(id) && s.getDia().equals(dia)) _sesiones.add(s);
        }
        // Sorts by valorHora rather than by the hora text.
        _sesiones.sort(Comparator.comparing(Session::valorHora));
        return _sesiones;
    }

    public void addSession(Date dia, String hora, String expediente, String urlCompra) {
        sessions.add(new Session(dia, hora, expediente, urlCompra));
    }


}
