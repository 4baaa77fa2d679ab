/*
 * Robolectric tests that drive the start screen against a ServidorServicios started for each test,
 * then check where the screen goes, what the shared User holds and which activity lines reach the
 * server. Telefono.lanzar starts the screen with a terminal id and a flag, and Telefono.siguiente
 * returns the intent it starts next, or null. Telefono.esperar polls a condition. Some tests reach
 * private fields of PantallaInicialActivity by reflection so they can feed location fixes or
 * record location calls directly.
 */
package es.quaroria.movientrada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServidorServicios;
import stubs.Telefono;

/** Start-up, location and the error paths that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
    /**
     * This is the same singleton the activities use, so its user, position and dates are the ones
     * the screens read and write.
     */
    Global g = Global.getInstance();
    ServidorServicios servidor;

    @Before
    public void servidor() throws Exception {
        // The port is taken from the URL the app calls, so the app's requests reach this server;
        // servidor.actividad collects the activity lines it receives.
        servidor = ServidorServicios.enMarcha(URI.create(g.getUrlServicios()).getPort());
    }

    @Test
    public void arranqueDescargaLosDatosYAbreLaCartelera() {
        Activity inicio = Telefono.lanzar("demo1", true);
        assertEquals("1.6", ((TextView) inicio.findViewById(R.id.tvVersion)).getText().toString());

        Intent siguiente = Telefono.siguiente(inicio);
        assertEquals("es.quaroria.ME_Cartelera", siguiente.getAction());
        User u = g.getUser();
        assertEquals("Cines Centro", u.getCinemas().get(u.getIndexCinemaActual()).getName());
        // Four films, and each already has its poster once siguiente has returned.
        assertEquals(4, u.getMovies().size());
        for (Movie m : u.getMovies()) assertTrue(m.is_cartelDownloaded());
        assertTrue(servidor.actividad.stream().anyMatch(a -> a.startsWith("||Inicio_App||")));
    }

    @Test
    public void terminalNuevoAbreLaCuenta() {
        // Also when the permission is decided after the server's reply.
        PantallaInicialActivity tarde = (PantallaInicialActivity) Telefono.lanzar("nuevo-arranque", false);
        // The server's reply is awaited first, so the denial arrives after the data is in, which
        // is the order this case needs.
        assertTrue(Telefono.esperar(g.getUser()::userDataDownloaded));
        tarde.onRequestPermissionsResult(PantallaInicialActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("es.quaroria.ME_Cuenta", shadowOf(tarde).getNextStartedActivity().getAction());
        shadowOf(tarde).clearNextStartedActivities();          // the permission request

        Intent siguiente = Telefono.siguiente(Telefono.lanzar("nuevo-arranque", true));
        assertEquals("es.quaroria.ME_Cuenta", siguiente.getAction());
        // An index of -1 means the user has no current cinema, and that is why the account screen
        // opens.
        assertEquals(Integer.valueOf(-1), g.getUser().getIndexCinemaActual());
    }

    @Test
    public void descargaFallidaCierraLaApp() {
        // An empty terminal id is a request the server refuses: getIdUserByTel fails.
        Activity inicio = Telefono.lanzar("", true);
        // Null means no next screen was started.
        assertNull(Telefono.siguiente(inicio));
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void respuestaSinUnaClaveTerminaEnNOK() throws Exception {
        // A temporary data file that the server loads in place of its usual data; the listener
        // joins type, result and extra with spaces.
        File datos = File.createTempFile("datos", ".txt");
        Files.write(datos.toPath(), List.of("cine|Cines Sur|Cadiz|/paginas/sur|sur.png",
                "pelicula|201|EXP-201|Sin sinopsis|sin.png|-|2D|90 min", "usuario|T1|5001|Cines Sur|Cines Sur"));
        servidor.cargar(datos.toPath());
        List<String> respuestas = new ArrayList<>();
        User u = g.getUser();
        u.cleanUser();
        u.setServerListener((tipo, resp, adic) -> respuestas.add(tipo + " " + resp + " " + adic));
        u.downLoadDataUser("T1");
        assertTrue(Telefono.esperar(u::userDataDownloaded));
        // Exactly one reply: the download stops at the films step and reports NOK once, with that
        // step's name as the extra.
        assertEquals(List.of("downLoadDataUser NOK downLoadPelis"), respuestas);

        // Through the app, a NOK closes it.
        Activity inicio = Telefono.lanzar("t1", true);
        assertNull(Telefono.siguiente(inicio));
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void permisoConExplicacionYDenegadoSigueALaCartelera() {
        // With the rationale flag on, the start screen shows an explanation dialog before asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        PantallaInicialActivity inicio = (PantallaInicialActivity) Telefono.lanzar("demo1", false);
        Dialog explicacion = ShadowDialog.getLatestDialog();
        assertTrue(explicacion.isShowing());
        Telefono.esperar(g.getUser()::userDataDownloaded);
        // Nothing is started while the dialog is up, even after the download has finished.
        assertNull(shadowOf(inicio).getNextStartedActivity());
        explicacion.onBackPressed();
        // Back does not close the dialog, so only the positive button goes on.
        assertTrue(explicacion.isShowing());

        ((AlertDialog) explicacion).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission request is awaited because it does not have to follow the click
        // synchronously.
        assertTrue(Telefono.esperar(() -> shadowOf(inicio).getLastRequestedPermission() != null));
        assertEquals(PantallaInicialActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(inicio).getLastRequestedPermission().requestCode);
        inicio.onRequestPermissionsResult(PantallaInicialActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // Unlike the new terminal above, demo1 goes on to the billboard after a denial.
        assertEquals("es.quaroria.ME_Cartelera", shadowOf(inicio).getNextStartedActivity().getAction());
    }

    @Test
    public void posicionSeGuardaYSeEnviaComoMuchoCadaTresMinutos() throws Exception {
        Activity inicio = Telefono.lanzar("demo1", true);
        assertNotNull(Telefono.siguiente(inicio));
        // The private callback is read by reflection so fixes can be delivered without a location
        // provider.
        Field campo = PantallaInicialActivity.class.getDeclaredField("mLocationCallback");
        campo.setAccessible(true);
        LocationCallback callback = (LocationCallback) campo.get(inicio);
        Location fix = new Location("gps");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);

        // 2 min 55 s after the last entry nothing is sent; at 3 min one is, and the next fix sends none.
        g.setUltimoEnvioLocalizacion(new Date(System.currentTimeMillis() - 3 * 60 * 1000 + 5000));
        // The position is stored in Global on every fix, even when nothing is sent: 175000 ms
        // since the last entry is below the 180000 ms gap.
        callback.onLocationResult(LocationResult.create(List.of(fix)));
        assertEquals(-3.7038, g.getLongitude(), 0);
        assertEquals(40.4168, g.getLattitude(), 0);
        // Exactly 180000 ms ago, so the next fix sends.
        g.setUltimoEnvioLocalizacion(new Date(System.currentTimeMillis() - 3 * 60 * 1000));
        callback.onLocationResult(LocationResult.create(List.of(fix)));
        // From the count below, the send just before has reset the last-send time, so this fix
        // sends nothing.
        callback.onLocationResult(LocationResult.create(List.of(fix)));
        // Waiting for this later "Fin" line gives the position lines time to reach the server
        // before they are counted.
        g.getUser().saveActivity("Fin", "");
        assertTrue(Telefono.esperar(() -> servidor.actividad.stream().anyMatch(a -> a.contains("|Fin|"))));
        // The expected line is user 1001, cinema, Position, an empty field, then longitude and
        // latitude.
        assertTrue(servidor.actividad.contains("1001|Cines Centro|Position||-3.7038|40.4168"));
        assertEquals(1, servidor.actividad.stream().filter(a -> a.contains("Position")).count());
    }

    @Test
    public void recrearLaPantallaQuitaSuCallbackDeLocalizacion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set by hand before create(): the terminal id and a granted location permission.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "demo1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<PantallaInicialActivity> pantalla = Robolectric.buildActivity(PantallaInicialActivity.class).create();
        List<Object> pedidos = new ArrayList<>(), quitados = new ArrayList<>();
        Field cliente = PantallaInicialActivity.class.getDeclaredField("mFusedLocationClient");
        cliente.setAccessible(true);
        // The proxy replaces the private client after create() and before start(). It records the
        // callback passed as the second argument of requestLocationUpdates and the first of
        // removeLocationUpdates, and answers every call with null.
        cliente.set(pantalla.get(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("requestLocationUpdates")) pedidos.add(args[1]);
                    if (metodo.getName().equals("removeLocationUpdates")) quitados.add(args[0]);
                    return null;
                }));
        assertNotNull(Telefono.siguiente(pantalla.start().resume().visible().get()));
        // recreate() destroys the proxied instance and builds a new one that does not have the
        // proxy.
        assertNotNull(Telefono.siguiente(pantalla.recreate().get()));     // as on a rotation
        assertEquals(1, pedidos.size());
        // One request and one removal of that same callback object: the old instance unregistered
        // what it had registered.
        assertEquals(pedidos, quitados);
    }

    @Test
    public void nombreDeCineSeComparaPorSuTexto() {
        Telefono.siguiente(Telefono.lanzar("demo1", true));
        List<String> respuestas = new ArrayList<>();
        User u = g.getUser();
        u.setServerListener((tipo, resp, adic) -> respuestas.add(tipo + " " + resp + " " + adic));
        // Equal names held in other strings, as a view's text gives them.
        u.selectCinema(new String("Cines Norte"));
        assertTrue(Telefono.esperar(() -> !respuestas.isEmpty()));
        assertEquals(List.of("selectCinema OK Cines Norte"), respuestas);
        u.selectCinema(new String(""));
        // Read without waiting, so the NOK reply for an empty name arrives within the call.
        assertEquals("selectCinema NOK ", respuestas.get(1));
        assertEquals(Integer.valueOf(-1), u.getIndexCinemaActual());
    }

    @Test
    public void valorHoraPoneLaMadrugadaAlFinal() {
        Date d = new Date();
        // Minutes from midnight: 17:00 gives 1020.
        assertEquals(17 * 60, new Session(d, "17:00", "1", "").valorHora());
        // Hours before 6 count as the next day: 5:59 gives (5+24)*60+59 = 1799, and a one-digit
        // hour is accepted.
        assertEquals(29 * 60 + 59, new Session(d, "5:59", "1", "").valorHora());
        assertEquals(6 * 60, new Session(d, "06:00", "1", "").valorHora());
        // 01:15 gives 25*60+15 = 1515, which is more than 23:59 at 1439, so after-midnight
        // sessions sort last.
        assertTrue(new Session(d, "01:15", "1", "").valorHora() > new Session(d, "23:59", "1", "").valorHora());
    }
}
