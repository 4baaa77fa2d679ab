package es.quaroria.movientrada;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

/**
 * Lists the movies of one cinema on one day. Each row gets its session-time TextViews built at
 * bind time and laid out in rows of four to the right of the poster.
 */
public class Cart_ListaPelisViewAdapter extends RecyclerView.Adapter<Cart_ListaPelisViewAdapter.ViewHolder> {
    Global g = Global.getInstance();
    private Util utl = new Util();

    private List<Movie> movies;
    private LayoutInflater mInflater;
    private ItemPeliClickListener mClickListener;
    private Date dia;
    private Context myContext;
    private Cinema cine;

    // data is passed into the constructor
    Cart_ListaPelisViewAdapter(Context context, Cinema _cine, Date _dia) {
        this.mInflater = LayoutInflater.from(context);
        this.cine = _cine;
        this.dia = _dia;
        // With a null cinema, movies stays null and getItemCount returns 0, so no rows are bound.
        if (_cine != null) {
            this.movies = _cine.getMovies(dia);
        }
        this.myContext = context;
    }

    /**
     * Swaps in the movie list for another day. The caller must then call notifyDataSetChanged.
     */
    public void newDay(Date _dia) {
        this.dia = _dia;
        if (this.cine != null) {
            this.movies = this.cine.getMovies(_dia);
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cartelera_lista_pelis, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (cine == null) {
            return;
        }

        holder.titulo.setText(movies.get(position).get_titulo());

        holder.duracion.setText(movies.get(position).get_duracion());

        holder.formato.setText(movies.get(position).get_formato());

        // A trailer value longer than one character counts as present and is shown in purple;
        // otherwise it is shown in grey. The value must not be null.
        if (movies.get(position).get_trailer().length() > 1) {
            holder.trailer.setTextColor(myContext.getColor(R.color.purpura_me));
        } else {
            holder.trailer.setTextColor(Color.LTGRAY);
        }

        if (movies.get(position).getCartel() == null) {
            holder.cartel.setImageBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.mipmap.cartel_pelicula));
        } else {
            holder.cartel.setImageBitmap(movies.get(position).getCartel());
        }

        List<Session> sesiones = cine.getSessionsPeli(movies.get(position).get_id(), dia);

        // borra los TextView de las sesiones anteriores
        TextView tv;
        int i;
        // A recycled holder still has the views it added on its last bind, with ids
        // offsetIds..maxID. Example: 6 earlier sessions leave ids 1000 to 1005, and these are
        // removed here.
        for (i = holder.offsetIds; i <= holder.maxID; i++) {
            tv = (TextView) holder.myLayout.getViewById(i);
            if (tv != null) {
                holder.myLayout.removeView(tv);
            }
        }

        // CREO LOS TEXT PARA CADA SESION
        for (i = 0; i < sesiones.size(); i++) {
            TextView tvSession = new TextView(myContext);
            tvSession.setText(" " + sesiones.get(i).getHora() + " ");
            // Sequential ids from offsetIds let the next bind find these views and remove them.
            // These ids are also used as targets for the constraints below.
            tvSession.setId(holder.offsetIds + i);
            tvSession.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            tvSession.setBackground(myContext.getDrawable(R.drawable.border_butt_session));
            tvSession.setTextColor(Color.BLACK);
            tvSession.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16);
            tvSession.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
            tvSession.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.myLayout.addView(tvSession);
        }

        // AÑADE CONSTRAINTS
        ConstraintSet set = new ConstraintSet();
        set.clone(holder.myLayout);

        int marginTop = 8;
        // With four or fewer sessions there is only one row, so it gets a 24dp top margin instead
        // of 8dp.
        if (sesiones.size() < 5) {
            marginTop = 24;
        }

        // Session i sits in row i/4 and column i%4. Example: i=5 is second in the second row,
        // chained after i=4 and hung below i=1.
        for (i = 0; i < sesiones.size(); i++) {
            // primera sesion de cada fila
            if ((i % 4) == 0) {
                // si hay siguiente lo conecto a su izquierda
                if ((i + 1) < sesiones.size()) {
                    set.connect((holder.offsetIds + i), ConstraintSet.END, (holder.offsetIds + 1 + i), ConstraintSet.START);
                }
                // The first session of each row starts after the poster. The 0.5 bias centres the
                // row's chain in the space left over.
                set.connect((holder.offsetIds + i), ConstraintSet.START, R.id.imCartelPeli, ConstraintSet.END);
                set.setHorizontalBias((holder.offsetIds + i), 0.5f);
                // si es la primera fila lo conecto al texto trailer
                if (i < 4) {
                    set.connect((holder.offsetIds + i), ConstraintSet.TOP, R.id.tvTrailer, ConstraintSet.BOTTOM, utl.convertDpToPixel(marginTop, myContext));
                } else {
                    // si hay mas de 4 elementos lo conecto al de la linea superior
                    set.connect((holder.offsetIds + i), ConstraintSet.TOP, (holder.offsetIds + i - 4), ConstraintSet.BOTTOM, utl.convertDpToPixel(8, myContext));
                }
            } else {
                // si hay siguiente lo conecto a su izquierda y a la derecha del anterior
                if ((i + 1) < sesiones.size()) {
                    set.connect((holder.offsetIds + i), ConstraintSet.END, (holder.offsetIds + 1 + i), ConstraintSet.START);
                }
                set.connect((holder.offsetIds + i), ConstraintSet.START, (holder.offsetIds + i - 1), ConstraintSet.END);
                set.setHorizontalBias((holder.offsetIds + i), 0.5f);
                // si es la primera fila lo conecto al texto trailer
                if (i < 4) {
                    set.connect((holder.offsetIds + i), ConstraintSet.TOP, R.id.tvTrailer, ConstraintSet.BOTTOM, utl.convertDpToPixel(marginTop, myContext));
                } else {
                    // si hay mas de 4 elementos lo conecto al de la linea superior
                    set.connect((holder.offsetIds + i), ConstraintSet.TOP, (holder.offsetIds + i - 4), ConstraintSet.BOTTOM, utl.convertDpToPixel(8, myContext));
                }
            }
            // si es el último de la fila o de la lista se conecta al final
            if ((i % 4) == 3 || i == (sesiones.size()-1)) {
                // Tying the last view of a row, or of the list, to the parent end closes the
                // horizontal chain so that the bias can centre it.
                set.connect((holder.offsetIds + i), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            }
        }

        // POSICIONA LA LINEA DE SEPARACION
        if (sesiones.size() > 12 ) {
            // After the loop, i equals the session count, so offsetIds + i - 1 is the last session
            // view. With more than 12 sessions the separator goes under that view instead of under
            // the poster.
            set.connect(R.id.imLinea, ConstraintSet.TOP, (holder.offsetIds + i - 1), ConstraintSet.BOTTOM, utl.convertDpToPixel(8, myContext));
        } else {
            set.connect(R.id.imLinea, ConstraintSet.TOP, R.id.imCartelPeli, ConstraintSet.BOTTOM, utl.convertDpToPixel(8, myContext));
        }

        set.applyTo(holder.myLayout);

        // Records the highest id used, for the removal on the next bind. With zero sessions this
        // stays at offsetIds - 1, and that removal loop does nothing.
        holder.maxID = holder.offsetIds + sesiones.size() - 1;

    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (movies != null) {
            return movies.size();
        } else {
            return 0;
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout myLayout;
        TextView titulo, trailer, duracion, formato;
        ImageView cartel;
        TextView[] sesiones = new TextView[8];
        int offsetIds = 1000;
        int maxID = offsetIds-1;

        ViewHolder(View itemView) {
            super(itemView);
            myLayout = itemView.findViewById(R.id.cntLayout1);
            titulo = itemView.findViewById(R.id.tvTitulo);
            trailer = itemView.findViewById(R.id.tvTrailer);
            duracion = itemView.findViewById(R.id.tvDuracion);
            formato = itemView.findViewById(R.id.tvFormato);
            cartel = itemView.findViewById(R.id.imCartelPeli);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemPeliClick(view, this.getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    Movie getItem(int id) {
        return movies.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemPeliClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemPeliClickListener {
        void onItemPeliClick(View view, int position);
    }

}
