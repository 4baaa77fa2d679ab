/*
 * Shows the billboard for the user's current cinema: a horizontal strip of day numbers for the
 * chosen month, a vertical list of the films showing on the selected day, and a hidden cinema list
 * that pops up to switch cinema. Taps on a day come back here, where they are turned into a
 * midnight Date and handed to the film adapter through newDay; reCalcCalendar does the same when
 * the month changes. Shared state comes from the Global singleton and its User, which also calls
 * respServerReceive with server answers. Moving to other screens works by finishing with a result
 * code the caller acts on, or by passing such a code up from a child screen.
 */
package es.quaroria.movientrada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CarteleraActivity extends AppCompatActivity implements Cart_ListaDiasViewAdapter.ItemDiaClickListener, Cart_ListaCinesViewAdapter.ItemCineClickListener, Cart_ListaPelisViewAdapter.ItemPeliClickListener,User.respServerListener {
    RecyclerView listaDiasView, listaPelisView, listaCinesView;
    Cart_ListaDiasViewAdapter adapterDias;
    Cart_ListaPelisViewAdapter adapterPelis;
    Cart_ListaCinesViewAdapter adapterCines;
    Global g = Global.getInstance();
    Util utl = new Util();

    /**
     * Months are 1-based (January = 1), one more than Calendar.MONTH; monthToday and dayToday fix
     * the earliest date the user may pick.
     */
    int monthSelected, daySelected, monthToday, dayToday;
    /**
     * Indexed directly by the 1-based month, so entry 0 is not a real month; reCalcCalendar reads
     * monthSelected ± 1 only when that neighbour month is within range.
     */
    String[] monthsNames = {"", "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre", ""};
    /**
     * Backing list shared with adapterDias; it is cleared and refilled in place so the adapter
     * sees the new days after notifyDataSetChanged.
     */
    List<String> diasMes;

    Movie movieselected;

    /**
     * Kept at midnight with zero milliseconds, because Cinema matches session days with
     * Date.equals.
     */
    Date dateSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartelera);

        //PONE LOS ICONOS MENU, CARTELERA, CUENTA
        ImageView img;
        img = findViewById(R.id.imgCarteleraCart);
        utl.AsignaImagen(img, R.mipmap.cartelera_selected, this);
        img = findViewById(R.id.imgPromosCart);
        utl.AsignaImagen(img, R.mipmap.promos_no_selected, this);
        img = findViewById(R.id.imgCuentaCart);
        utl.AsignaImagen(img, R.mipmap.cuenta_no_selected, this);

        // Oculta el icono imgPrevCart
        img = findViewById(R.id.imgPrevCart);
        img.setVisibility(View.INVISIBLE);

        // SE OCULTA LA LISTA DE CINES POR DEFECTO
        listaCinesView = findViewById(R.id.listaCinesCart);
        listaCinesView.setVisibility(View.INVISIBLE);

        // recupera el tiempo del sistema, se pone horas a 0
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        dateSelected = c.getTime();

        monthSelected = c.get(Calendar.MONTH) + 1;
        monthToday = c.get(Calendar.MONTH) + 1;

        daySelected = c.get(Calendar.DAY_OF_MONTH);
        dayToday = c.get(Calendar.DAY_OF_MONTH);

        // COMPONE LISTA DE DIAS DEL MES
        diasMes = new ArrayList<String>();
        Calendar cal = Calendar.getInstance();
        // Days in the current month; the list starts at today, e.g. on the 20th of a 31-day month
        // it holds "20" to "31".
        int Ndias = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        diasMes.clear();
        for (int i = dayToday; i <= Ndias; i++) {
            diasMes.add(String.valueOf(i));
        }

        // set up the RecyclerView
        listaDiasView = findViewById(R.id.listaDias);
        LinearLayoutManager llmDias = new LinearLayoutManager(this);
        llmDias.setOrientation(LinearLayoutManager.HORIZONTAL);
        listaDiasView.setLayoutManager(llmDias);
        adapterDias = new Cart_ListaDiasViewAdapter(this, diasMes);
        listaDiasView.setAdapter(adapterDias);
        adapterDias.setClickListener(this);

        // creo adaptador para los cines
        LinearLayoutManager llmCines = new LinearLayoutManager(this);
        llmCines.setOrientation(LinearLayoutManager.VERTICAL);
        listaCinesView.setLayoutManager(llmCines);
        // The cinema list shows the names from getCinemasSelected(""), and onItemCineClick repeats
        // the same call to map a tapped position back to a name.
        adapterCines = new Cart_ListaCinesViewAdapter(this, g.getUser().getCinemasSelected(""));
        adapterCines.setClickListener(this);
        listaCinesView.setAdapter(adapterCines);

        // creo adaptador para las pelis
        listaPelisView = findViewById(R.id.listaCartelera);
        LinearLayoutManager llmPelis = new LinearLayoutManager(this);
        llmPelis.setOrientation(LinearLayoutManager.VERTICAL);
        listaPelisView.setLayoutManager(llmPelis);
        // A negative index means no cinema is chosen; the film adapter then gets null and reports
        // zero rows.
        if (g.getUser().getIndexCinemaActual() >= 0) {
            adapterPelis = new Cart_ListaPelisViewAdapter(this, g.getUser().getCinemas().get(g.getUser().getIndexCinemaActual()), dateSelected);
        } else {
            adapterPelis = new Cart_ListaPelisViewAdapter(this, null, dateSelected);
        }
        adapterPelis.setClickListener(this);
        listaPelisView.setAdapter(adapterPelis);

        // PONE EL NOMBRE DEL CINE ELEGIDO
        TextView t = findViewById(R.id.cineSeleccionado);
        if (g.getUser().getIndexCinemaActual() < 0) {
            t.setText("cine no seleccionado");
        } else {
            t.setText(g.getUser().getCinemas().get(g.getUser().getIndexCinemaActual()).getName());
        }

        // RECIBE LAS RESPUESTAS DEL SERVIDOR
        g.getUser().setServerListener(this);

        // CALCULA EL CAMBIO DEL CALENDARIO
        reCalcCalendar();

        // registra la actividad del usuario
        g.getUser().saveActivity("Cartelera", "");

    }

    /**
     * If the billboard data is more than 15 whole minutes old, the screen closes with RELOADUSER
     * so the caller reloads it. toMinutes truncates, so 15 min 59 s still counts as 15 and keeps
     * the screen open. It runs on every resume, including returns from child screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Calendar c;
        c = Calendar.getInstance();
        long diff = c.getTime().getTime() - g.getUltimaActualizacionCartelera().getTime();
        if (TimeUnit.MILLISECONDS.toMinutes(diff) > 15) {
            setResult(g.RELOADUSER);
            finish();
        }
    }

    /**
     * Passes navigation results from child screens up: when a child finishes with TO_CARTELERA,
     * TO_CUENTA or TO_PROMO, this screen finishes with the same code so its caller can act on it.
     * Any other result, such as the film screen closing normally, keeps the billboard open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == g.TO_CARTELERA ) {
            setResult(g.TO_CARTELERA);
            finish();
        }  else if (resultCode == g.TO_CUENTA ) {
            setResult(g.TO_CUENTA);
            finish();
        }  else if (resultCode == g.TO_PROMO ) {
            setResult(g.TO_PROMO);
            finish();
        }
    }

    /**
     * Moves to the next month but no further than December; reCalcCalendar then rebuilds the days
     * and resets the day and film lists.
     */
    public void monthSigClick(View v) {
        monthSelected++;
        if (monthSelected > 12) monthSelected = 12;
        reCalcCalendar();
    }

    /**
     * Moves back one month, but never before the current month.
     */
    public void monthAntClick(View v) {
        monthSelected--;
        if (monthSelected < monthToday) monthSelected = monthToday;
        reCalcCalendar();
    }

    /**
     * Rebuilds the day strip for monthSelected and selects its first day. The current month starts
     * at today and later months at day 1: with today being 20 March and monthSelected 4, the list
     * becomes "1" to "30" and dateSelected becomes 1 April at midnight. It needs adapterDias and
     * adapterPelis to exist already, so onCreate calls it only after creating both.
     */
    private void reCalcCalendar() {
        int dayIni;
        if (monthSelected == monthToday) {
            dayIni = dayToday;
        } else {
            dayIni = 1;
        }
        Calendar cal = Calendar.getInstance();
        // The year comes from the current date; Calendar.set leaves milliseconds untouched, which
        // is why they are zeroed before dateSelected is read below.
        cal.set(cal.get(Calendar.YEAR), monthSelected - 1, dayIni, 0, 0, 0);
        int NDias = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        diasMes.clear();
        for (int i = dayIni; i <= NDias; i++) {
            diasMes.add(String.valueOf(i));
        }
        adapterDias.notifyDataSetChanged();
        // init moves the highlight back to position 0, matching the first day that dateSelected is
        // set to below.
        adapterDias.init();
        listaDiasView.getLayoutManager().smoothScrollToPosition(listaDiasView, null, 0);

        // The previous-month label shows only while an earlier selectable month exists, and the
        // next-month label only up to November.
        TextView m = findViewById(R.id.monthAct);
        m.setText(monthsNames[monthSelected]);
        m = findViewById(R.id.monthAnt);
        if (monthSelected > monthToday) {
            m.setText(monthsNames[monthSelected - 1]);
            m.setVisibility(View.VISIBLE);
        } else {
            m.setVisibility(View.INVISIBLE);
        }
        m = findViewById(R.id.monthSig);
        if (monthSelected < 12) {
            m.setText(monthsNames[monthSelected + 1]);
            m.setVisibility(View.VISIBLE);
        } else {
            m.setVisibility(View.INVISIBLE);
        }

        cal.set(Calendar.MILLISECOND, 0);
        dateSelected = cal.getTime();
        // newDay only refetches the films; notifyDataSetChanged makes the rows rebind with the new
        // day's sessions.
        adapterPelis.newDay(dateSelected);
        adapterPelis.notifyDataSetChanged();
        listaPelisView.getLayoutManager().smoothScrollToPosition(listaPelisView, null, 0);
    }

    // ITEMCLICK DE LA LISTA DE DIAS
    @Override
    public void onItemDiaClick(View view, int position) {
        // The tapped holder has already stored its position as the highlighted one; a full refresh
        // recolours both the old and the new day.
        adapterDias.notifyDataSetChanged();
        Calendar cal = Calendar.getInstance();
        // The row text is the day number, combined with the selected month and the current year to
        // build a midnight date.
        int dia = Integer.parseInt(adapterDias.getItem(position));
        cal.set(cal.get(Calendar.YEAR), monthSelected - 1, dia, 0, 0, 0);
        // Calendar.set does not reset milliseconds; without this the date would not equal the
        // session dates stored in Cinema.
        cal.set(Calendar.MILLISECOND, 0);
        dateSelected = cal.getTime();
        adapterPelis.newDay(dateSelected);
        adapterPelis.notifyDataSetChanged();
        listaPelisView.getLayoutManager().smoothScrollToPosition(listaPelisView, null, 0);
    }

    // ITEM CLICK DEL CINE SELECCIONADO
    public void cineSeleccionadoClick(View v) {
        // Only reveals the cinema list; tapping a cinema or a film hides it again.
        listaCinesView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list and asks User to switch to the tapped cinema; position indexes the same
     * getCinemasSelected("") list the adapter was built from. The answer is expected back through
     * respServerReceive, registered in onCreate.
     */
    @Override
    public void onItemCineClick(View view, int position) {
        listaCinesView.setVisibility(View.INVISIBLE);
        String nombreCine = g.getUser().getCinemasSelected("").get(position);
        g.getUser().selectCinema(nombreCine);
        g.getUser().saveActivity("Cambio_Cine", nombreCine);
    }

    /**
     * Receives server answers for the listener registered in onCreate; only the "selectCinema"
     * answer is acted on.
     */
    @Override
    public void respServerReceive(String tipoRespuesta, String respuesta, String adicional) {
        switch (tipoRespuesta) {
            case "selectCinema" :
                // PONE EL NOMBRE DEL CINE ELEGIDO
                TextView t = findViewById(R.id.cineSeleccionado);
                // On "OK" the additional field carries the cinema name to display.
                if (respuesta.equals("OK")) {
                    t.setText(adicional);
                } else {
                    t.setText("cine no seleccionado");
                }
                // Only a change of cinema reloads the data; other answers (the account screen's
                // "selectProvincia") leave the billboard open.
                setResult(g.RELOADUSER);
                finish();
                break;
        }
    }


    // ITEM CLICK DE UNA PELI
    @Override
    public void onItemPeliClick(View view, int position) {
        // Opens the film screen for a result; position indexes the films adapterPelis built for
        // dateSelected, and the day travels as epoch milliseconds.
        listaCinesView.setVisibility(View.INVISIBLE);
        Intent i = new Intent("es.quaroria.ME_Movie");
        i.putExtra("indiceMovie", position);
        i.putExtra("dia", dateSelected.getTime());
        startActivityForResult(i, g.TO_MOVIE);
    }

    // MENU, CARTELERA, CUENTA
    public void carteleraClick(View v) {
    }

    /**
     * Returns TO_PROMO so the caller switches to promotions.
     */
    public void promoClick(View v) {
        setResult(g.TO_PROMO);
        finish();
    }

    /**
     * Started for a result so that a navigation code from the account screen reaches
     * onActivityResult.
     */
    public void cuentaClick(View v) {
        Intent i = new Intent("es.quaroria.ME_Cuenta");
        startActivityForResult(i, g.TO_CUENTA);
    }


    /**
     * Started without a result, so nothing from the settings screen comes back here.
     */
    public void clickConfiguracion(View v) {
        Intent i = new Intent("es.quaroria.ME_Configuracion");
        startActivity(i);
    }

}
