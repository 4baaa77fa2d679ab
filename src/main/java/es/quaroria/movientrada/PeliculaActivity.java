package es.quaroria.movientrada;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Film screen. "indiceMovie" is the row in the current cinema's film list for "dia" (epoch
 * milliseconds), as the billboard gives them. It shows the film and its sessions that day; a
 * session opens its purchase page in the web viewer without a header, and the trailer, where there
 * is one, opens there with the film's title.
 */
public class PeliculaActivity extends AppCompatActivity implements Cart_ListaCinesViewAdapter.ItemCineClickListener {
    Global g = Global.getInstance();
    Movie movie;
    List<Session> sesiones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelicula);

        Date dia = new Date(getIntent().getLongExtra("dia", 0));
        Cinema cine = g.getUser().getCinemas().get(g.getUser().getIndexCinemaActual());
        movie = cine.getMovies(dia).get(getIntent().getIntExtra("indiceMovie", 0));

        ((TextView) findViewById(R.id.tvTitulo)).setText(movie.get_titulo());
        ((TextView) findViewById(R.id.tvDuracion)).setText(movie.get_duracion());
        ((TextView) findViewById(R.id.tvFormato)).setText(movie.get_formato());
        ((TextView) findViewById(R.id.tvSinopsis)).setText(movie.get_sinopsis());

        // Tráiler en púrpura si lo hay, en gris si no, como en la cartelera
        TextView trailer = findViewById(R.id.tvTrailer);
        if (movie.get_trailer().length() > 1) {
            trailer.setTextColor(getColor(R.color.purpura_me));
        } else {
            trailer.setTextColor(Color.LTGRAY);
        }

        ImageView cartel = findViewById(R.id.imCartelPeli);
        if (movie.getCartel() == null) {
            cartel.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.cartel_pelicula));
        } else {
            cartel.setImageBitmap(movie.getCartel());
        }

        // SESIONES DEL DIA, EN ORDEN
        sesiones = cine.getSessionsPeli(movie.get_id(), dia);
        List<String> horas = new ArrayList<>();
        for (Session s : sesiones) {
            horas.add(s.getHora());
        }
        RecyclerView listaSesiones = findViewById(R.id.listaSesiones);
        listaSesiones.setLayoutManager(new LinearLayoutManager(this));
        Cart_ListaCinesViewAdapter adapterSesiones = new Cart_ListaCinesViewAdapter(this, horas);
        adapterSesiones.setClickListener(this);
        listaSesiones.setAdapter(adapterSesiones);
    }

    // ITEM CLICK DE UNA SESION: la página de compra, sin cabecera
    @Override
    public void onItemCineClick(View view, int position) {
        Intent i = new Intent("es.quaroria.ME_Visor");
        i.putExtra("fichero", sesiones.get(position).getUrlCompra());
        i.putExtra("titulo", "");
        startActivity(i);
    }

    public void clickTrailer(View v) {
        if (movie.get_trailer().length() > 1) {
            Intent i = new Intent("es.quaroria.ME_Visor");
            i.putExtra("fichero", movie.get_trailer());
            i.putExtra("titulo", movie.get_titulo());
            startActivity(i);
        }
    }

    public void clickPrevScreen(View v) {
        finish();
    }
}
