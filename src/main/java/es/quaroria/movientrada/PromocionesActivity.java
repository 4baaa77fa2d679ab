package es.quaroria.movientrada;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Promotions screen, with the bottom bar. Navigation is reported to the caller through setResult
 * codes.
 */
public class PromocionesActivity extends AppCompatActivity {
    Global g = Global.getInstance();
    Util utl = new Util();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promociones);

        //PONE LOS ICONOS MENU, CARTELERA, CUENTA
        ImageView img;
        img = findViewById(R.id.imgCarteleraCart);
        utl.AsignaImagen(img, R.mipmap.cartelera_no_selected, this);
        img = findViewById(R.id.imgPromosCart);
        utl.AsignaImagen(img, R.mipmap.promos_selected, this);
        img = findViewById(R.id.imgCuentaCart);
        utl.AsignaImagen(img, R.mipmap.cuenta_no_selected, this);
    }

    // MENU, CARTELERA, CUENTA
    public void carteleraClick(View v) {
        setResult(g.TO_CARTELERA);
        finish();
    }

    public void promoClick(View v) {
    }

    public void cuentaClick(View v) {
        setResult(g.TO_CUENTA);
        finish();
    }
}
