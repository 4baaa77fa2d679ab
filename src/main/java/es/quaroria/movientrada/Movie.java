/*
 * Holds one film's fields exactly as given to the constructor, plus a poster Bitmap that is null
 * until setCartel is called. The text fields are only read back through getters. Whether the
 * poster is present is decided by is_cartelDownloaded, from that Bitmap alone.
 */
package es.quaroria.movientrada;

import android.graphics.Bitmap;

/**
 * One film as getPeliculas gives it. Its poster arrives later, one download after another.
 */
public class Movie {
    private String _id, _titulo, _expediente, _duracion, _formato, _trailer, _sinopsis, _cartelURL;
    private Bitmap _cartel;

    public Movie(String id, String titulo, String expediente, String duracion, String formato,
                 String trailer, String sinopsis, String cartelURL) {
        _id = id;
        _titulo = titulo;
        _expediente = expediente;
        _duracion = duracion;
        _formato = formato;
        _trailer = trailer;
        _sinopsis = sinopsis;
        _cartelURL = cartelURL;
    }

    public String get_id() {return _id;}
    public String get_titulo() {return _titulo;}
    public String get_duracion() {return _duracion;}
    public String get_formato() {return _formato;}
    public String get_trailer() {return _trailer;}
    public String get_sinopsis() {return _sinopsis;}
    public String getURLCartel() {return _cartelURL;}

    public Bitmap getCartel() {return _cartel;}
    public void setCartel(Bitmap cartel) {_cartel = cartel;}
    /**
     * Returns a boxed Boolean that is never null: true while a non-null Bitmap is set, and false
     * again if setCartel(null) is called.
     */
    public Boolean is_cartelDownloaded() {return _cartel != null;}
}
