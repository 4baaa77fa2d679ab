/*
 * Robolectric tests of the billboard reached through the start screen: its contents, day and month
 * navigation, change of cinema, the age-based reload and the bottom bar. The cartelera helper
 * launches a terminal, keeps the start screen and the intent it produced, and opens that intent.
 * Results that the billboard or promotions screens set are handed back to the start screen by hand
 * with receiveResult, and the next intent it starts is then opened, which stands in for the return
 * trip between screens.
 */
package es.quaroria.movientrada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorServicios;
import stubs.Telefono;

/** The billboard, the change of cinema and the reload, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarteleraTest {
    Global g = Global.getInstance();
    ServidorServicios servidor;
    Activity inicio;
    Intent aCartelera;

    @Before
    public void servidor() throws Exception {
        servidor = ServidorServicios.enMarcha(URI.create(g.getUrlServicios()).getPort());
    }

    /**
     * Both are kept in fields because later steps feed results back to this start screen and
     * reopen the same intent.
     */
    private Activity cartelera(String terminal) {
        inicio = Telefono.lanzar(terminal, true);
        aCartelera = Telefono.siguiente(inicio);
        return Telefono.abrir(aCartelera);
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /**
     * findViewHolderForAdapterPosition is null for a row that is not laid out, so this only works
     * for rows on screen.
     */
    static View fila(Activity a, int lista, int posicion) {
        return ((RecyclerView) a.findViewById(lista)).findViewHolderForAdapterPosition(posicion).itemView;
    }

    @Test
    public void carteleraMuestraElCineYLasPeliculasDeHoyConSusSesionesEnOrden() {
        Activity cart = cartelera("demo1");
        assertEquals("Cines Centro", texto(cart, R.id.cineSeleccionado));
        Calendar hoy = Calendar.getInstance();
        RecyclerView dias = cart.findViewById(R.id.listaDias);
        // The days run from today to the end of the month inclusive: the 10th of a 31-day month
        // gives 31-10+1 = 22 rows.
        assertEquals(hoy.getActualMaximum(Calendar.DAY_OF_MONTH) - hoy.get(Calendar.DAY_OF_MONTH) + 1, dias.getAdapter().getItemCount());
        assertEquals(String.valueOf(hoy.get(Calendar.DAY_OF_MONTH)), texto(fila(cart, R.id.listaDias, 0), R.id.dia));

        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.listaCartelera)).getAdapter().getItemCount());
        View faro = fila(cart, R.id.listaCartelera, 0);
        assertEquals("El faro del norte", texto(faro, R.id.tvTitulo));
        assertEquals("105 min", texto(faro, R.id.tvDuracion));
        assertEquals("2D", texto(faro, R.id.tvFormato));
        assertEquals(cart.getColor(R.color.purpura_me), ((TextView) faro.findViewById(R.id.tvTrailer)).getCurrentTextColor());
        // Session views are found by the ids 1000, 1001 and 1002 in row order, and their text is
        // padded with spaces; 01:15 comes last because of the after-midnight ordering.
        assertEquals(" 17:00 ", texto(faro, 1000));
        assertEquals(" 22:30 ", texto(faro, 1001));
        assertEquals(" 01:15 ", texto(faro, 1002));
        // The poster shown has the same pixels as the first downloaded film's poster.
        assertTrue(((BitmapDrawable) ((ImageView) faro.findViewById(R.id.imCartelPeli)).getDrawable()).getBitmap()
                .sameAs(g.getUser().getMovies().get(0).getCartel()));
        View noche = fila(cart, R.id.listaCartelera, 1);
        assertEquals("Noche de estreno", texto(noche, R.id.tvTitulo));
        // 0xffcccccc is Color.LTGRAY, the colour used for a film without a trailer.
        assertEquals(0xffcccccc, ((TextView) noche.findViewById(R.id.tvTrailer)).getCurrentTextColor());
        assertTrue(servidor.actividad.stream().anyMatch(a -> a.startsWith("1001|Cines Centro|Cartelera|")));

        cart.findViewById(R.id.btConfiguracion).performClick();
        assertEquals("es.quaroria.ME_Configuracion", shadowOf(cart).getNextStartedActivity().getAction());
    }

    @Test
    public void otroDiaYOtroMesMuestranSusPeliculas() {
        Activity cart = cartelera("demo1");
        Calendar hoy = Calendar.getInstance();
        RecyclerView dias = cart.findViewById(R.id.listaDias), pelis = cart.findViewById(R.id.listaCartelera);
        // On the last day of the month there is only one day row, so this part is skipped.
        if (dias.getAdapter().getItemCount() > 1) {
            // Tomorrow Cines Centro shows only "La ultima sesion".
            fila(cart, R.id.listaDias, 1).performClick();
            Telefono.esperar(() -> true);
            assertEquals(1, pelis.getAdapter().getItemCount());
            assertEquals("La ultima sesion", texto(fila(cart, R.id.listaCartelera, 0), R.id.tvTitulo));
        }

        String[] meses = ((CarteleraActivity) cart).monthsNames;
        // Calendar.MONTH counts from 0 and monthsNames is indexed from 1: in March mes is 3, and
        // after "next" the test expects meses[4].
        int mes = hoy.get(Calendar.MONTH) + 1;
        cart.findViewById(R.id.monthSig).performClick();
        // Math.min keeps December at index 12, so in December the test expects the month to stay
        // on December.
        assertEquals(meses[Math.min(mes + 1, 12)], texto(cart, R.id.monthAct));
        if (mes < 12) {
            // In a later month the day list starts at 1 and the previous-month arrow is shown.
            assertEquals("1", ((Cart_ListaDiasViewAdapter) dias.getAdapter()).getItem(0));
            assertEquals(View.VISIBLE, cart.findViewById(R.id.monthAnt).getVisibility());
        }
        cart.findViewById(R.id.monthAnt).performClick();
        assertEquals(meses[mes], texto(cart, R.id.monthAct));
        // Back in the current month, the list starts at today again and today's two films return.
        assertEquals(String.valueOf(hoy.get(Calendar.DAY_OF_MONTH)), ((Cart_ListaDiasViewAdapter) dias.getAdapter()).getItem(0));
        assertEquals(2, pelis.getAdapter().getItemCount());
    }

    @Test
    public void cambioDeCineRecargaYMuestraElNuevoCine() {
        Activity cart = cartelera("demo1");
        cart.findViewById(R.id.cineSeleccionado).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.listaCinesCart).getVisibility());
        assertEquals("Cines Norte", texto(fila(cart, R.id.listaCinesCart, 1), R.id.cine));

        fila(cart, R.id.listaCinesCart, 1).performClick();
        // Choosing a cinema finishes the billboard with RELOADUSER, and not at once, so the test
        // waits for it.
        assertTrue(Telefono.esperar(cart::isFinishing));
        assertEquals(Global.RELOADUSER, shadowOf(cart).getResultCode());
        // The line carries the old cinema, the new one, then longitude and latitude as Global
        // holds them.
        assertTrue(Telefono.esperar(() -> servidor.actividad.contains("1001|Cines Centro|Cambio_Cine|Cines Norte|"
                + g.getLongitude() + "|" + g.getLattitude())));

        // Returning RELOADUSER makes the start screen reload and open a billboard for the new
        // cinema.
        shadowOf(inicio).receiveResult(aCartelera, Global.RELOADUSER, null);
        Activity nueva = Telefono.abrir(Telefono.siguiente(inicio));
        assertEquals("Cines Norte", texto(nueva, R.id.cineSeleccionado));
        assertEquals("La ultima sesion", texto(fila(nueva, R.id.listaCartelera, 0), R.id.tvTitulo));
        assertEquals("Viaje al sur", texto(fila(nueva, R.id.listaCartelera, 1), R.id.tvTitulo));
    }

    @Test
    public void recargaPasadosQuinceMinutos() {
        cartelera("demo1");
        // At 959000 ms old the billboard still opens; at 960000 ms below it finishes with
        // RELOADUSER.
        g.setUltimaActualizacionCartelera(new Date(System.currentTimeMillis() - 15 * 60 * 1000 - 59000));
        assertFalse(Telefono.abrir(aCartelera).isFinishing());

        g.setUltimaActualizacionCartelera(new Date(System.currentTimeMillis() - 16 * 60 * 1000));
        Activity vieja = Telefono.abrir(aCartelera);
        assertTrue(vieja.isFinishing());
        assertEquals(Global.RELOADUSER, shadowOf(vieja).getResultCode());

        shadowOf(inicio).receiveResult(aCartelera, Global.RELOADUSER, null);
        assertEquals("es.quaroria.ME_Cartelera", Telefono.siguiente(inicio).getAction());
        // After the reload, the update time is within the last minute.
        assertTrue(System.currentTimeMillis() - g.getUltimaActualizacionCartelera().getTime() < 60000);
    }

    @Test
    public void barraInferiorLlevaAPromocionesYACuentaPorElInicio() {
        Activity cart = cartelera("demo1");
        cart.findViewById(R.id.barraPromos).performClick();
        // The billboard's result code is handed back to the start screen, which then starts the
        // promotions screen.
        shadowOf(inicio).receiveResult(aCartelera, shadowOf(cart).getResultCode(), null);
        Intent aPromo = shadowOf(inicio).getNextStartedActivity();
        Activity promo = Telefono.abrir(aPromo);
        assertTrue(promo instanceof PromocionesActivity);

        promo.findViewById(R.id.barraCuenta).performClick();
        shadowOf(inicio).receiveResult(aPromo, shadowOf(promo).getResultCode(), null);
        assertTrue(Telefono.abrir(shadowOf(inicio).getNextStartedActivity()) instanceof CuentaActivity);

        // Back from a screen that the start opened closes the app.
        shadowOf(inicio).receiveResult(aPromo, Activity.RESULT_CANCELED, null);
        assertTrue(inicio.isFinishing());
    }
}
