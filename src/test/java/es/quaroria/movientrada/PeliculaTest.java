/*
 * Opens the film screen from the listing of terminal demo1 and checks its details, the order of
 * the day's sessions, the purchase viewer that a session opens and that the trailer opens only for
 * a film that has one. @Before resets ServidorServicios' data and opens the listing before every
 * test.
 */
package es.quaroria.movientrada;

import static es.quaroria.movientrada.CarteleraTest.fila;
import static es.quaroria.movientrada.CarteleraTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorServicios;
import stubs.Telefono;

/** The film screen: details, the day's sessions, purchase and trailer. */
@RunWith(RobolectricTestRunner.class)
public class PeliculaTest {
    Global g = Global.getInstance();
    Activity cartelera;

    @Before
    public void cartelera() throws Exception {
        ServidorServicios.enMarcha(URI.create(g.getUrlServicios()).getPort());
        cartelera = Telefono.abrir(Telefono.siguiente(Telefono.lanzar("demo1", true)));
    }

    /**
     * fila(...) here still calls the static CarteleraTest.fila with this int, since Java keeps
     * method and variable names apart.
     */
    private Activity pelicula(int fila) {
        fila(cartelera, R.id.listaCartelera, fila).performClick();
        return Telefono.abrir(shadowOf(cartelera).getNextStartedActivity());
    }

    @Test
    public void peliculaMuestraSusDatosYLasSesionesDelDiaEnOrden() {
        Activity peli = pelicula(0);
        assertEquals("El faro del norte", texto(peli, R.id.tvTitulo));
        assertEquals("105 min", texto(peli, R.id.tvDuracion));
        assertTrue(texto(peli, R.id.tvSinopsis).startsWith("Un farero"));
        assertEquals("17:00", texto(fila(peli, R.id.listaSesiones, 0), R.id.cine));
        assertEquals("22:30", texto(fila(peli, R.id.listaSesiones, 1), R.id.cine));
        // 01:15 comes after 22:30, so the order is not a plain text sort of the hours.
        assertEquals("01:15", texto(fila(peli, R.id.listaSesiones, 2), R.id.cine));

        peli.findViewById(R.id.btPrevScreen).performClick();
        assertTrue(peli.isFinishing());
    }

    @Test
    public void sesionAbreSuCompraSinCabeceraYElTrailerSoloSiLoHay() {
        Activity peli = pelicula(0);
        fila(peli, R.id.listaSesiones, 1).performClick();
        Intent compra = shadowOf(peli).getNextStartedActivity();
        // Row 1 is the 22:30 session. sesion=0 is the server's index of that session among all its
        // sessions, not the row's position.
        assertEquals(g.getUrlServicios() + "/paginas/compra?sesion=0", compra.getStringExtra("fichero"));
        // An empty titulo makes the viewer hide its header.
        assertEquals("", compra.getStringExtra("titulo"));
        assertTrue(Telefono.abrir(compra) instanceof VisorWEBLocalActivity);

        peli.findViewById(R.id.tvTrailer).performClick();
        assertEquals(g.getUrlServicios() + "/paginas/trailer-faro", shadowOf(peli).getNextStartedActivity().getStringExtra("fichero"));

        // The second film has no trailer, so clicking it must start nothing.
        Activity sinTrailer = pelicula(1);
        sinTrailer.findViewById(R.id.tvTrailer).performClick();
        assertNull(shadowOf(sinTrailer).getNextStartedActivity());
    }
}
