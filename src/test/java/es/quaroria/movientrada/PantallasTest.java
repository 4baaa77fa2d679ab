/*
 * Checks the settings, FAQ and web-viewer screens: settings buttons open their targets, the viewer
 * loads the URL and title passed in its intent, and an FAQ question toggles its answer. Screens
 * are opened by implicit action through Telefono.abrir, so a missing manifest entry fails with
 * ActivityNotFoundException.
 */
package es.quaroria.movientrada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Telefono;

/** Settings, FAQ and the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {
    Global g = Global.getInstance();

    /**
     * Clicks the view with this id and builds the activity that the click queued. Taking it off
     * the started-activity queue lets the next call see the next one.
     */
    private Activity pulsar(Activity a, int id) {
        a.findViewById(id).performClick();
        return Telefono.abrir(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void configuracionAbrePreguntasPoliticaYTerminos() {
        Activity conf = Telefono.abrir(new Intent("es.quaroria.ME_Configuracion"));
        assertTrue(pulsar(conf, R.id.btPreguntas) instanceof PreguntasActivity);

        Activity politica = pulsar(conf, R.id.btPolitica);
        assertEquals(g.getUrlPrivacidad(), shadowOf((WebView) politica.findViewById(R.id.wvVisor)).getLastLoadedUrl());
        assertEquals("Política de Privacidad", ((TextView) politica.findViewById(R.id.titleScreenVisor)).getText().toString());
        assertEquals(View.VISIBLE, politica.findViewById(R.id.cabeceraLayoutVisor).getVisibility());

        Activity terminos = pulsar(conf, R.id.btTerminos);
        assertEquals(g.getUrlTerminos(), shadowOf((WebView) terminos.findViewById(R.id.wvVisor)).getLastLoadedUrl());
        assertEquals("Términos y Condiciones", ((TextView) terminos.findViewById(R.id.titleScreenVisor)).getText().toString());

        conf.findViewById(R.id.btPrevScreen).performClick();
        assertTrue(conf.isFinishing());
    }

    @Test
    public void notificacionesSeAbrenDesdeConfiguracionYVuelven() {
        Activity notificaciones = pulsar(Telefono.abrir(new Intent("es.quaroria.ME_Configuracion")), R.id.btNotificaciones);
        assertTrue(notificaciones instanceof NotificacionesActivity);
        notificaciones.findViewById(R.id.btPrevScreen).performClick();
        assertTrue(notificaciones.isFinishing());
    }

    @Test
    public void preguntaMuestraYOcultaSuRespuesta() {
        // Built from its class rather than from an intent.
        Activity faq = Robolectric.buildActivity(PreguntasActivity.class).setup().get();
        TextView pregunta = faq.findViewById(R.id.tvPregunta3), respuesta = faq.findViewById(R.id.tvRespuesta3);
        assertEquals(View.INVISIBLE, respuesta.getVisibility());

        // First click: the answer is shown with its text filled in, and the question turns
        // purpura_me.
        pregunta.performClick();
        assertEquals(View.VISIBLE, respuesta.getVisibility());
        assertTrue(respuesta.getText().toString().contains("registrarse"));
        assertEquals(faq.getColor(R.color.purpura_me), pregunta.getCurrentTextColor());

        // Second click undoes both: the answer is hidden and emptied, and the question goes back
        // to grayLight_me.
        pregunta.performClick();
        assertEquals(View.INVISIBLE, respuesta.getVisibility());
        assertEquals("", respuesta.getText().toString());
        assertEquals(faq.getColor(R.color.grayLight_me), pregunta.getCurrentTextColor());
    }

    @Test
    public void visorSinTituloOcultaLaCabeceraYAjustaElAncho() {
        // An empty titulo, which the film screen sends for a purchase, hides the header; INVISIBLE
        // still keeps its space. The fichero URL is loaded as given, with the wide view port
        // turned on.
        Intent i = new Intent("es.quaroria.ME_Visor").putExtra("fichero", "http://localhost/compra").putExtra("titulo", "");
        Activity visor = Telefono.abrir(i);
        WebView web = visor.findViewById(R.id.wvVisor);
        assertEquals(View.INVISIBLE, visor.findViewById(R.id.cabeceraLayoutVisor).getVisibility());
        assertEquals("http://localhost/compra", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUseWideViewPort());
    }
}
