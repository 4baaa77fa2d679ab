package es.quaroria.movientrada;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Account screen: the user's favourite cinemas, province by province. A tap on a province lists
 * its cinemas, with the favourites marked; a tap on a cinema ticks or unticks it, and the server
 * gets the province's new state. Navigation is reported to the caller through setResult codes.
 */
public class CuentaActivity extends AppCompatActivity implements User.respServerListener {
    RecyclerView listaProvinciasView, listaCinesView;
    Global g = Global.getInstance();
    Util utl = new Util();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuenta);

        //PONE LOS ICONOS MENU, CARTELERA, CUENTA
        ImageView img;
        img = findViewById(R.id.imgCarteleraCart);
        utl.AsignaImagen(img, R.mipmap.cartelera_no_selected, this);
        img = findViewById(R.id.imgPromosCart);
        utl.AsignaImagen(img, R.mipmap.promos_no_selected, this);
        img = findViewById(R.id.imgCuentaCart);
        utl.AsignaImagen(img, R.mipmap.cuenta_selected, this);

        listaProvinciasView = findViewById(R.id.listaProvincias);
        listaProvinciasView.setLayoutManager(new LinearLayoutManager(this));
        listaCinesView = findViewById(R.id.listaCinesCuenta);
        listaCinesView.setLayoutManager(new LinearLayoutManager(this));

        // RECIBE LAS RESPUESTAS DEL SERVIDOR
        g.getUser().setServerListener(this);

        // Abre en la provincia del cine actual; sin cine actual, en la primera.
        String prov = g.getUser().getProvinciaSelected();
        if (prov.equals("") && g.getUser().getProvicias().size() > 0) {
            prov = g.getUser().getProvicias().get(0);
        }
        g.getUser().selectProvincia(prov);
    }

    @Override
    public void respServerReceive(String tipoRespuesta, String respuesta, String adicional) {
        if (tipoRespuesta.equals("selectProvincia")) {
            muestraProvincia();
        }
    }

    /**
     * Lists the provinces, with the selected one marked, and that province's cinemas, with the
     * favourites marked.
     */
    private void muestraProvincia() {
        String prov = g.getUser().getProvinciaSelected();
        List<String> provincias = g.getUser().getProvicias();
        Cart_ListaCinesViewAdapter adapterProvincias = new Cart_ListaCinesViewAdapter(this, provincias, Collections.singletonList(prov));
        adapterProvincias.setClickListener((view, position) -> g.getUser().selectProvincia(provincias.get(position)));
        listaProvinciasView.setAdapter(adapterProvincias);

        List<String> cines = g.getUser().getCinemas(prov);
        Cart_ListaCinesViewAdapter adapterCines = new Cart_ListaCinesViewAdapter(this, cines, g.getUser().getCinemasSelected(prov));
        adapterCines.setClickListener((view, position) -> {
            if (g.getUser().getCinemasSelected(prov).contains(cines.get(position))) {
                g.getUser().removeCinemaSelected(cines.get(position), prov);
            } else {
                g.getUser().appendCinemaSelected(cines.get(position), prov);
            }
            g.getUser().actCinemasSelectedInServer(prov);
            muestraProvincia();
        });
        listaCinesView.setAdapter(adapterCines);
    }

    // MENU, CARTELERA, CUENTA
    public void carteleraClick(View v) {
        setResult(g.TO_CARTELERA);
        finish();
    }

    public void promoClick(View v) {
        setResult(g.TO_PROMO);
        finish();
    }

    public void cuentaClick(View v) {
    }
}
