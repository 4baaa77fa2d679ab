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
 * Horizontal list of day numbers. The row at posSelect is drawn in the highlight colour and every
 * other row is drawn in black.
 */
public class Cart_ListaDiasViewAdapter extends RecyclerView.Adapter<Cart_ListaDiasViewAdapter.ViewHolder> {

    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemDiaClickListener mClickListener;
    private int posSelect;
    private Context myContext;

    // data is passed into the constructor
    Cart_ListaDiasViewAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.myContext = context;
        // The first row starts as the selected one, because the day list always begins at the
        // first selectable day.
        posSelect = 0;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cartelera_lista_dia, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String dia = mData.get(position);
        holder.myTextView.setText(dia);
        if (position == posSelect) {
            holder.myTextView.setTextColor(myContext.getColor(R.color.purpura_me));
        } else {
            // Opaque black is set explicitly, so a recycled holder does not keep the highlight
            // colour from its previous row.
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
            myTextView = itemView.findViewById(R.id.dia);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This only records the new position. The highlight moves when the listener calls
            // notifyDataSetChanged, as CarteleraActivity does.
            posSelect = this.getAdapterPosition();
            if (mClickListener != null) mClickListener.onItemDiaClick(view, this.getAdapterPosition());
        }
    }

    /**
     * Moves the highlight back to the first row without redrawing. The caller must notify the
     * adapter for the change to show.
     */
    public void init() {
        posSelect = 0;
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemDiaClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemDiaClickListener {
        void onItemDiaClick(View view, int position);
    }

}
