/*
 * Holds one screening: its day, its time as text, an id and a purchase URL. It formats the day as
 * dd/MM/yy and turns the time into a sort value that places times before 06:00 after the same
 * night's late sessions.
 */
package es.quaroria.movientrada;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Session {

    private Date dia;
    private String hora;
    private String id;
    private String urlCompra;

    public Session(Date _dia, String _hora, String _id, String _urlCompra) {
        this.dia = _dia;
        this.hora = _hora;
        this.id = _id;
        this.urlCompra = _urlCompra;
    }

    public Date getDia() {
        return dia;
    }

    public String getDiaStr(){
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yy");
        return formateador.format(this.dia);

    }
    public String getId(){ return id; }

    public String getHora() { return hora; }

    public String getUrlCompra()  { return urlCompra; }

    public int valorHora(){
        /* Devuelve los minutos desde las 0h; las horas anteriores a las 6 cuentan como del día siguiente */
        int pos =  this.hora.indexOf(':');
        // hora must contain ':' with digits on both sides; without a colon, indexOf returns -1 and
        // substring throws.
        int h = Integer.parseInt(this.hora.substring( 0, pos));
        int m = Integer.parseInt(this.hora.substring( pos+1, this.hora.length()));
        // For example, "01:30" gives h = 25 and a value of 1530, sorting after "23:00", which
        // gives 1380.
        if (h<6) h=24+h;
        return h*60+m;
    }
}
