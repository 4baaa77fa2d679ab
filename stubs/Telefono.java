/*
 * Stand-in for the phone that hosts the app, run under Robolectric: the manifest's LAUNCHER
 * activity starts on a device with an ANDROID_ID (-Dterminal, DEMO1 by default) and the location
 * permission granted, and runs until it opens its next screen; that screen is built from the
 * started intent, resolved through the manifest as Android does, and saved as target/<screen>.png.
 * With the stand-in server (ServidorServicios) running:
 *   mvn test -Dtest=Telefono -Dterminal=DEMO1
 * Its helpers start screens the same way for the tests.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Telefono {

    /** Starts the app from the manifest's LAUNCHER activity on a device with that ANDROID_ID. */
    public static Activity lanzar(String terminal, boolean permisoLocalizacion) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, terminal);
        if (permisoLocalizacion) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return abrir(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
    }

    /** Starts the activity that the intent resolves to through the manifest, as Android does. */
    public static Activity abrir(Intent intent) {
        ResolveInfo destino = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (destino == null) throw new ActivityNotFoundException(intent.toString());
        try {
            Class<? extends Activity> clase = Class.forName(destino.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(clase, new Intent(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new ActivityNotFoundException(destino.activityInfo.name);
        }
    }

    /** Runs the main looper until the condition holds (answers come from the server), 10 s at most. */
    public static boolean esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The next screen that the activity starts, once it does (null if it closes first or never does). */
    public static Intent siguiente(Activity actividad) {
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(actividad).getNextStartedActivity()) != null || actividad.isFinishing());
        return intent[0];
    }

    @Test
    public void arrancar() throws Exception {
        Activity inicio = lanzar(System.getProperty("terminal", "DEMO1"), true);
        Intent intent = siguiente(inicio);
        if (intent == null) {
            System.out.println("La app se cerró sin abrir otra pantalla (¿está en marcha el servidor?).");
            return;
        }
        Activity pantalla = abrir(intent);
        shadowOf(Looper.getMainLooper()).idle();
        View vista = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        File png = new File("target", pantalla.getClass().getSimpleName() + ".png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " (" + intent.getAction() + "), guardada en " + png);
    }
}
