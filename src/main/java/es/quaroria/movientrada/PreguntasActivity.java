package es.quaroria.movientrada;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * FAQ screen. Tapping a question shows or hides its answer. The question turns purple while its
 * answer is shown and grey while it is hidden.
 */
public class PreguntasActivity extends AppCompatActivity {

    String newline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preguntas);

        TextView view = findViewById(R.id.tvPregunta1);
        // Only question 1 is made grey here. The other questions keep the colour given in the
        // layout.
        view.setTextColor(getColor(R.color.grayLight_me));

        // System line separator, used to put a blank line before and after each answer.
        newline = System.getProperty("line.separator");
    }

    public void clickPrevScreen(View view) {
        finish();
    }

    /* Pregunta 1 */
    public void clickPregunta1 (View view) {
        /* Muestra / oculta la respuesta a la pregunta */
        TextView tv = findViewById(R.id.tvRespuesta1);
        // Visibility is the only open/closed state: VISIBLE means open, so a second tap closes the
        // answer.
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setText("");
            // INVISIBLE rather than GONE keeps the view's place in the layout. The text is cleared
            // here and written again on each open.
            tv.setVisibility(View.INVISIBLE);
            // A gris normal al quitar la respuesta
            tv = findViewById(R.id.tvPregunta1);
            tv.setTextColor(getColor(R.color.grayLight_me));
        }
        else {
            tv.setText(newline + "En la opción \"cuenta\" puedes modificar los cines preferidos" + newline);
            tv.setVisibility(View.VISIBLE);
            // A púrpura al mostrar la respuesta
            tv = findViewById(R.id.tvPregunta1);
            tv.setTextColor(getColor(R.color.purpura_me));
        }
    }

    /* Pregunta 2 */
    public void clickPregunta2 (View view) {
        TextView tv = findViewById(R.id.tvRespuesta2);
        /* Muestra / oculta la respuesta a la pregunta */
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
            // A gris normal al quitar la respuesta
            tv = findViewById(R.id.tvPregunta2);
            tv.setTextColor(getColor(R.color.grayLight_me));
        }
        else {
            tv.setText(newline + "En la actualidad los regalos se canjean acudiendo a la taquilla del cine" + newline);
            tv.setVisibility(View.VISIBLE);
            // A púrpura al mostrar la respuesta
            tv = findViewById(R.id.tvPregunta2);
            tv.setTextColor(getColor(R.color.purpura_me));
        }
    }
    /**
     * Same toggle as questions 1 and 2. It is public with a single View parameter, the form
     * android:onClick handlers require.
     */
    public void clickPregunta3 (View view) {
        TextView tv = findViewById(R.id.tvRespuesta3);
        /* Muestra / oculta la respuesta a la pregunta */
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
            // A gris normal al quitar la respuesta
            tv = findViewById(R.id.tvPregunta3);
            tv.setTextColor(getColor(R.color.grayLight_me));
        }
        else {
            tv.setText(newline + "No tiene más que registrarse con su correo electrónico y contraseña en el nuevo terminal" + newline);
            tv.setVisibility(View.VISIBLE);

            // A púrpura al mostrar la respuesta
            tv = findViewById(R.id.tvPregunta3);
            tv.setTextColor(getColor(R.color.purpura_me));
        }
    }
    /**
     * Same toggle. The answer text is set on every open, so change it here rather than in the
     * layout.
     */
    public void clickPregunta4 (View view) {
        TextView tv = findViewById(R.id.tvRespuesta4);
        /* Muestra / oculta la respuesta a la pregunta */
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
            // A gris normal al quitar la respuesta
            tv = findViewById(R.id.tvPregunta4);
            tv.setTextColor(getColor(R.color.grayLight_me));
        }
        else {
            tv.setText(newline + "En el nuevo terminal le aparecerá la opción de recuperar su contraseña" + newline);
            tv.setVisibility(View.VISIBLE);

            // A púrpura al mostrar la respuesta
            tv = findViewById(R.id.tvPregunta4);
            tv.setTextColor(getColor(R.color.purpura_me));
        }
    }
}
