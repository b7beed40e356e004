/*
 * Shows each VideoModel as a row inflated from row_video, with its title coloured by the model's
 * current-click flag. The adapter does not act on taps itself: each row passes its holder's
 * adapter position to the callback given at construction. The list is kept by reference, not
 * copied, so the owner's edits appear once the adapter is notified.
 */
package com.si.goodmorningvideostatus.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.si.goodmorningvideostatus.R;
import com.si.goodmorningvideostatus.VideoModel;

import java.util.ArrayList;

public class Customadapter extends RecyclerView.Adapter<Customadapter.MyViewHolder> {

    private Context context;
    private ArrayList<VideoModel> arrayList;
    private CatAdapterbigCallback callback;

    public interface CatAdapterbigCallback {
        void onItemClicked(int position);
    }

    public Customadapter(Context context, ArrayList<VideoModel> arrayList, CatAdapterbigCallback callback) {
        this.context = context;
        this.arrayList = arrayList;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        VideoModel model = arrayList.get(position);
        holder.txtVideoName.setText(model.getTitle());
        // Both branches set a colour, so a recycled row never keeps the highlight of the row it
        // showed before.
        holder.txtVideoName.setTextColor(ContextCompat.getColor(context, model.isIscurrentclick() ? R.color.colorCurrent : R.color.colorItem));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured from position, so the index stays right
                // after rows shift.
                callback.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtVideoName;

        MyViewHolder(View itemView) {
            super(itemView);
            txtVideoName = itemView.findViewById(R.id.txtVideoName);
        }
    }
}
