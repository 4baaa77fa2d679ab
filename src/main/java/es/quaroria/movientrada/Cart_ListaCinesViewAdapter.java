package es.quaroria.movientrada;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Vertical list of names. The names that are also in marcados (when given) are drawn in the
 * highlight colour, every other row in black.
 */
public class Cart_ListaCinesViewAdapter extends RecyclerView.Adapter<Cart_ListaCinesViewAdapter.ViewHolder> {

    private List<String> mData;
    private List<String> marcados;
    private LayoutInflater mInflater;
    private ItemCineClickListener mClickListener;
    private Context myContext;

    // data is passed into the constructor
    Cart_ListaCinesViewAdapter(Context context, List<String> data) {
        this(context, data, null);
    }

    Cart_ListaCinesViewAdapter(Context context, List<String> data, List<String> _marcados) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.marcados = _marcados;
        this.myContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cartelera_lista_cine, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String nombre = mData.get(position);
        holder.myTextView.setText(nombre);
        if (marcados != null && marcados.contains(nombre)) {
            holder.myTextView.setTextColor(myContext.getColor(R.color.purpura_me));
        } else {
            holder.myTextView.setTextColor(Color.BLACK);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.cine);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemCineClick(view, this.getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemCineClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemCineClickListener {
        void onItemCineClick(View view, int position);
    }

}
