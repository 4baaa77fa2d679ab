/*
 * Runs the app's start screen: it shows the app version, clears the shared user, asks the server
 * for this device's user data and settles the fine-location permission. The server reply
 * (respServerReceive) and the permission decision (checkLocationPermission or
 * onRequestPermissionsResult) can arrive in either order. Each sets its own flag, and whichever
 * comes second picks the next screen: the app closes on a failed download, the account screen
 * opens when there is no favourite cinema, and the cartelera opens otherwise. Child screens report
 * back through onActivityResult, which reloads data, opens another screen or ends the app.
 */
package es.quaroria.movientrada;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Implements User.respServerListener so the shared User can hand download replies to
 * respServerReceive.
 */
public class PantallaInicialActivity extends AppCompatActivity implements User.respServerListener {

    Global g = Global.getInstance();

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 999;

    /**
     * Upper-cased ANDROID_ID, sent with every user-data download, including reloads requested by
     * child screens.
     */
    private String terminalID;

    Handler timerHandler = new Handler();

    /**
     * Stops location updates before finishAffinity closes this activity and those below it in its
     * task. Reached on a failed download or on a child result code that onActivityResult does not
     * match.
     */
    private void terminaActivity() {
        timerHandler = null;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);      // Deja de actualizar la posición
        g = null;

        finishAffinity();
    }

    /**
     * Polls once a second: it advances the progress bar and, once user data is in and the
     * permission is settled, stamps the cartelera update time and opens it. Otherwise it reposts
     * itself 1000 ms later.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {

            // The value is shown before the increment, so the bar reads 0, 1, …, 10, then wraps:
            // 10 becomes 11, which is reset to 0.
            progressBar.setProgress(contador);
            contador++;
            if (contador > 10)
                contador = 0;

            // Se indica que se puede pasar a la cartelera si han llegado los datos y se hizo la petición del permiso Location
            if (g.getUser().userDataDownloaded() && permisoLocation) {

                // Marca la fecha y hora de la última actualización de la cartelera
                Calendar c = Calendar.getInstance();
                g.setUltimaActualizacionCartelera(c.getTime());

                Intent cartelera = new Intent("es.quaroria.ME_Cartelera");
                startActivityForResult(cartelera, g.TO_CARTELERA);
            } else
                timerHandler.postDelayed(this, 1000);
        }
    };
    private ProgressBar progressBar;
    private Integer contador;
    private Timer temporizador;

    /**
     * True once the permission request is settled, whether granted or not; it does not mean the
     * permission was granted.
     */
    private boolean permisoLocation;
    private boolean primeraVez;
    /**
     * True once the server has replied; downLoadDataUserOK then says whether the reply was "OK".
     */
    private boolean downLoadDataUser;
    private boolean downLoadDataUserOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_inicial);

        // A NameNotFoundException for the app's own package is only logged, leaving the version
        // text as the layout set it.
        TextView textView = findViewById(R.id.tvVersion);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            textView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Makes onStart reset the flags and check the permission only on the first start, not each
        // time a child screen returns.
        primeraVez = true;

        // Limpia la información de usuario
        g.getUser().cleanUser();

        // The client, callback and request are all built here because checkLocationPermission,
        // called from onStart, uses all three.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result can carry several fixes; each one overwrites the stored position, so
                // the last fix wins.
                for (Location location : locationResult.getLocations()) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // setPosition takes longitude first, then latitude.
                    g.setPosition(location.getLongitude(), location.getLatitude());
                    Log.d("MoviEntrada", "" + latLng);

                    // Guarda el log de cambio de posición si han pasado más de 2 minutos desde la última vez
                    Calendar c = Calendar.getInstance();
                    long diferencia = c.getTime().getTime() - g.getUltimoEnvioLocalizacion().getTime();
                    // toMinutes truncates, so 179000 ms gives 2 and is not logged, while 180000 ms
                    // gives 3 and is; a log needs at least three whole minutes.
                    long minutos = TimeUnit.MILLISECONDS.toMinutes(diferencia);

                    if (minutos > 2) {
                        g.getUser().saveActivity("Position", "");
                        g.setUltimoEnvioLocalizacion(c.getTime());
                    }
                }
            }
        };

        // Crea el objeto LocationRequest
        locationRequest = new LocationRequest();
        // Requests fixes about every 2 s at high accuracy; the 2-minute log throttle keeps saved
        // activities far sparser.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Para poder hacer peticiones a Internet en el Thread principal
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Set before the download and saveActivity calls below so the main-thread policy does not
        // reject any network calls they make.
        StrictMode.setThreadPolicy(policy);

        progressBar = findViewById(R.id.progressBar1);
        // Max of 10 matches the counter's wrap in the polling Runnable.
        progressBar.setMax(10);
        contador = 0;

        terminalID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();

        // Registered before the download starts so the reply is delivered to respServerReceive.
        g.getUser().setServerListener(this);

        // Intenta bajar los datos del servidor. La respuesta llega en respServerReceive.
        g.getUser().downLoadDataUser(terminalID);

        g.getUser().saveActivity("Inicio_App", "");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Later onStart calls, after returning from child screens, skip this.
        if (primeraVez) {
            primeraVez = false;
            downLoadDataUser = false;
            downLoadDataUserOK = false;
            permisoLocation = false;

            checkLocationPermission();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // Deja de actualizar la posición; una actividad recreada (p. ej. al girar) registra la suya.
    @Override
    protected void onDestroy() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    /**
     * Routing is by resultCode, not requestCode: each child returns the code of the screen to open
     * next. RELOADUSER starts a new download whose reply goes through respServerReceive again.
     * FROM_ERRORDIALOG only shows a toast. Any other code ends the app.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A la cuenta, a la cartelera o a la promoción
        if (resultCode == g.RELOADUSER) {
            g.getUser().downLoadDataUser(terminalID);
        } else if (resultCode == g.TO_CARTELERA) {
            Intent cartelera = new Intent("es.quaroria.ME_Cartelera");
            startActivityForResult(cartelera, g.TO_CARTELERA);
        } else if (resultCode == g.TO_CUENTA) {
            Intent cuenta = new Intent("es.quaroria.ME_Cuenta");
            startActivityForResult(cuenta, g.TO_CUENTA);
        } else if (resultCode == g.TO_PROMO) {
            Intent promo = new Intent("es.quaroria.ME_Radio");
            startActivityForResult(promo, g.TO_PROMO);
        } else if (resultCode == g.FROM_ERRORDIALOG) {
            Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
        } else {
            terminaActivity();
        }
    }

    private GoogleApiClient mGoogleApiClient;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest locationRequest;

    /**
     * Without the permission, it either shows a non-cancelable rationale dialog whose OK requests
     * it or requests it directly; both paths continue in onRequestPermissionsResult. With the
     * permission already granted, the request is settled here.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle("Permiso Localización.")
                        .setMessage("Necesitamos el permiso para poder ofrecerte todas las ventajas de MoviEntrada")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(PantallaInicialActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            // Ya ha decidido sobre el permiso
            permisoLocation = true;
            // With a null Looper, callbacks are delivered on the calling thread, here the main
            // thread.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null /* Looper */);
            }

            // If the server has not replied yet, nothing more happens here; respServerReceive does
            // the routing when the reply arrives.
            if (downLoadDataUser) {                         // Si ya ha respondido el servidor
                if (downLoadDataUserOK) {

                    initCartelera();
                } else {

                    terminaActivity();
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's own request code is handled; other codes fall through unhandled.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Ha decidido sobre el permiso
                permisoLocation = true;
                // A denial still settles the request: updates are skipped, but routing below goes
                // on.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null /* Looper */);
                }

                if (downLoadDataUser) {                         // Si ya ha respondido el servidor
                    if (downLoadDataUserOK) {

                        // An index of -1 sends the user to the account screen, where favourite
                        // cinemas are set.
                        if (g.getUser().getIndexCinemaActual() == -1)         // No tiene cines favoritos.
                            initCuenta();
                        else
                            initCartelera();
                    } else {

                        terminaActivity();
                    }

                }
            }
            break;

        }
    }

    /**
     * Mirrors the permission handlers: the reply is recorded and routing happens only if the
     * permission is already settled. After a RELOADUSER reload the permission is settled, so
     * routing runs at once. Other response types are ignored.
     */
    @Override
    public void respServerReceive(String tipoRespuesta, String respuesta, String adicional) {

        switch (tipoRespuesta) {
            case "downLoadDataUser":

                downLoadDataUser = true;
                // Each reply sets the flag anew, so a failed reload is not taken for the earlier
                // success.
                downLoadDataUserOK = "OK".equals(respuesta);

                if (permisoLocation) {                  // Si ya se ha hecho la petición del permiso Location
                    if (downLoadDataUserOK) {

                        if (g.getUser().getIndexCinemaActual() == -1)         // No tiene cines favoritos.
                            initCuenta();
                        else
                            initCartelera();
                    } else {

                        terminaActivity();
                    }

                }

                break;
        }
    }

    /**
     * Stamps the update time before launching, with TO_CARTELERA as the request code.
     */
    private void initCartelera() {
        // Marca la fecha y hora de la última actualización de la cartelera
        Calendar c = Calendar.getInstance();
        g.setUltimaActualizacionCartelera(c.getTime());


        // Comienza la actividad CarteleraActivity
        Intent cartelera = new Intent("es.quaroria.ME_Cartelera");
        startActivityForResult(cartelera, g.TO_CARTELERA);
    }

    private void initCuenta() {
        Intent cuenta = new Intent("es.quaroria.ME_Cuenta");
        startActivityForResult(cuenta, g.TO_CUENTA);
    }
}
