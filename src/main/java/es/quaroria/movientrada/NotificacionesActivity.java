/*
 * Displays the notifications layout and holds no state; clickPrevScreen closes it and returns to
 * whichever screen opened it.
 */
package es.quaroria.movientrada;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class NotificacionesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
    }

    public void clickPrevScreen(View v) {
        finish();
    }
}
