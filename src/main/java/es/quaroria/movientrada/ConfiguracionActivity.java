/*
 * Settings menu whose buttons each open another screen through an implicit intent action. The
 * privacy policy and terms buttons both start the same viewer, passing the document address from
 * Global as "fichero" and a heading as "titulo".
 */
package es.quaroria.movientrada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ConfiguracionActivity extends AppCompatActivity {
    Global g = Global.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
    }

    /**
     * Back button: finishing returns to whichever screen opened the settings.
     */
    public void clickPrevScreen(View v) {
        finish();
    }

    public void clickNotificaciones(View v) {
        Intent i = new Intent("es.quaroria.ME_Notificaciones");
        startActivity(i);
    }

    public void clickPreguntas(View v) {
        Intent i = new Intent("es.quaroria.ME_Preguntas");
        startActivity(i);
    }

    public void clickPolitica(View v) {
        Intent i = new Intent("es.quaroria.ME_Visor");
        i.putExtra("fichero", g.getUrlPrivacidad());
        i.putExtra("titulo", "Política de Privacidad");
        startActivity(i);
    }

    public void clickTerminos(View v) {
        Intent i = new Intent("es.quaroria.ME_Visor");
        i.putExtra("fichero", g.getUrlTerminos());
        i.putExtra("titulo", "Términos y Condiciones");
        startActivity(i);
    }


}
