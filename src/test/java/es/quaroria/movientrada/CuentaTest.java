/*
 * Drives the account screen against ServidorServicios: taps toggle favourite cinemas, and the
 * result is read back either from the server or from the listing that is rebuilt afterwards. Rows
 * of both lists are found by the text of their R.id.cine view, and a cinema counts as marked only
 * by its text colour.
 */
package es.quaroria.movientrada;

import static es.quaroria.movientrada.CarteleraTest.fila;
import static es.quaroria.movientrada.CarteleraTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorServicios;
import stubs.Telefono;

/** The account screen: favourite cinemas, province by province. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {
    Global g = Global.getInstance();

    @Before
    public void servidor() throws Exception {
        // Each call after the first reloads the data file, which drops any users and favourites an
        // earlier test created; the port is taken from Global's services URL.
        ServidorServicios.enMarcha(URI.create(g.getUrlServicios()).getPort());
    }

    /**
     * Clicks the first row whose R.id.cine text equals nombre, and fails with nombre if no row
     * shows it. esperar with an always-true condition returns after one 20 ms run of the main
     * looper, so work posted by the click runs, but a server answer that arrives later is not
     * awaited.
     */
    private void pulsar(Activity cuenta, int lista, String nombre) {
        RecyclerView rv = cuenta.findViewById(lista);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (texto(fila(cuenta, lista, i), R.id.cine).equals(nombre)) {
                fila(cuenta, lista, i).performClick();
                Telefono.esperar(() -> true);
                return;
            }
        }
        throw new AssertionError(nombre);
    }

    /**
     * The cinema must be in the province list shown now; otherwise the test fails with its name.
     */
    private boolean marcado(Activity cuenta, String cine) {
        RecyclerView rv = cuenta.findViewById(R.id.listaCinesCuenta);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView tv = fila(cuenta, R.id.listaCinesCuenta, i).findViewById(R.id.cine);
            if (tv.getText().toString().equals(cine)) return tv.getCurrentTextColor() == cuenta.getColor(R.color.purpura_me);
        }
        throw new AssertionError(cine);
    }

    @Test
    public void terminalNuevoMarcaYDesmarcaSusCinesEnElServidor() {
        Activity inicio = Telefono.lanzar("nuevo-cuenta", true);
        Activity cuenta = Telefono.abrir(Telefono.siguiente(inicio));
        assertTrue(cuenta instanceof CuentaActivity);
        assertEquals(3, ((RecyclerView) cuenta.findViewById(R.id.listaProvincias)).getAdapter().getItemCount());
        assertEquals("Cines Centro", texto(fila(cuenta, R.id.listaCinesCuenta, 0), R.id.cine));
        assertFalse(marcado(cuenta, "Cines Centro"));

        // Norte is marked here, then tapped again after the trip to Valencia and so unmarked,
        // which means the server must end with only Centro and Puerto.
        pulsar(cuenta, R.id.listaCinesCuenta, "Cines Centro");
        pulsar(cuenta, R.id.listaCinesCuenta, "Cines Norte");
        assertTrue(marcado(cuenta, "Cines Norte"));
        pulsar(cuenta, R.id.listaProvincias, "Valencia");
        assertEquals("Cines Puerto", texto(fila(cuenta, R.id.listaCinesCuenta, 0), R.id.cine));
        pulsar(cuenta, R.id.listaCinesCuenta, "Cines Puerto");
        pulsar(cuenta, R.id.listaProvincias, "Madrid");
        pulsar(cuenta, R.id.listaCinesCuenta, "Cines Norte");
        assertFalse(marcado(cuenta, "Cines Norte"));

        // The download reads the favourites back from the server.
        g.getUser().downLoadDataUser("NUEVO-CUENTA");
        // esperar polls for up to 500 rounds, each a 20 ms run of the looper plus a 20 ms sleep.
        assertTrue(Telefono.esperar(g.getUser()::userDataDownloaded));
        assertEquals(List.of("Cines Centro", "Cines Puerto"), g.getUser().getCinemasSelected(""));
    }

    @Test
    public void desdeLaCarteleraLaCuentaCambiaLosCinesQueListaLaCartelera() {
        Activity inicio = Telefono.lanzar("demo1", true);
        Intent aCartelera = Telefono.siguiente(inicio);
        Activity cartelera = Telefono.abrir(aCartelera);
        cartelera.findViewById(R.id.barraCuenta).performClick();
        Intent aCuenta = shadowOf(cartelera).getNextStartedActivity();
        Activity cuenta = Telefono.abrir(aCuenta);
        assertTrue(marcado(cuenta, "Cines Norte"));

        pulsar(cuenta, R.id.listaProvincias, "Valencia");
        pulsar(cuenta, R.id.listaCinesCuenta, "Cines Ribera");
        assertFalse(cartelera.isFinishing());

        cuenta.findViewById(R.id.barraCartelera).performClick();
        assertEquals(Global.TO_CARTELERA, shadowOf(cuenta).getResultCode());
        // Robolectric delivers no results by itself: receiveResult hands each one to the activity
        // that started the given intent. TO_CARTELERA therefore climbs from the account screen to
        // the listing and then to the launch activity, which then starts a new listing.
        shadowOf(cartelera).receiveResult(aCuenta, shadowOf(cuenta).getResultCode(), null);
        assertEquals(Global.TO_CARTELERA, shadowOf(cartelera).getResultCode());
        shadowOf(inicio).receiveResult(aCartelera, shadowOf(cartelera).getResultCode(), null);
        Activity nueva = Telefono.abrir(shadowOf(inicio).getNextStartedActivity());
        RecyclerView cines = nueva.findViewById(R.id.listaCinesCart);
        assertEquals(3, cines.getAdapter().getItemCount());
        assertEquals("Cines Ribera", texto(fila(nueva, R.id.listaCinesCart, 2), R.id.cine));
    }
}
