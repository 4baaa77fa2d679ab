package es.quaroria.movientrada;

import java.util.Date;

/**
 * The process's one shared state: the user, the web services' addresses, the last position and the
 * times of the last location entry and the last billboard download. The codes below pass between
 * the screens as request and result codes.
 */
public class Global {

    // Dirección de los servicios web (en esta máquina, el servidor sustituto de stubs/).
    private static final String URL_SERVIDOR = "http://localhost:8089";

    public static final int RELOADUSER = 10;
    public static final int TO_CARTELERA = 11;
    public static final int TO_CUENTA = 12;
    public static final int TO_PROMO = 13;
    public static final int TO_MOVIE = 14;
    public static final int FROM_ERRORDIALOG = 15;

    private static Global instance;

    private User user;
    private double longitude, lattitude;
    private Date ultimoEnvioLocalizacion = new Date(0);
    private Date ultimaActualizacionCartelera = new Date();

    public static synchronized Global getInstance() {
        if (instance == null) instance = new Global();
        return instance;
    }

    /**
     * Created on first use, not in the constructor: User reads Global.getInstance() as it is built.
     */
    public User getUser() {
        if (user == null) user = new User();
        return user;
    }

    public String getUrlServicios() {return URL_SERVIDOR;}
    public String getUrlDownloaCarteles() {return URL_SERVIDOR + "/carteles/";}
    public String getUrlPrivacidad() {return URL_SERVIDOR + "/paginas/privacidad";}
    public String getUrlTerminos() {return URL_SERVIDOR + "/paginas/terminos";}

    public void setPosition(double longitud, double latitud) {
        longitude = longitud;
        lattitude = latitud;
    }
    public double getLongitude() {return longitude;}
    public double getLattitude() {return lattitude;}

    public Date getUltimoEnvioLocalizacion() {return ultimoEnvioLocalizacion;}
    public void setUltimoEnvioLocalizacion(Date fecha) {ultimoEnvioLocalizacion = fecha;}

    public Date getUltimaActualizacionCartelera() {return ultimaActualizacionCartelera;}
    public void setUltimaActualizacionCartelera(Date fecha) {ultimaActualizacionCartelera = fecha;}
}
