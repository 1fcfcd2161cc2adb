/*
 * Feeds a RecyclerView with cards inflated from the finder_card layout, each showing a name, an
 * icon and a background image taken from three parallel lists at the same position. The view
 * holder looks the three views up once when a card is created, and each bind only sets their
 * contents.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FinderRecyclerViewAdapter extends RecyclerView.Adapter<FinderRecyclerViewAdapter.ViewHolder> {
    /*
     *   各個 Finder Cards 所需要展示的三項內容
      * */
    private List<String> finderName;
    private List<Integer> finderIcon;
    private List<Integer> finderBG;
    /**
     * The three lists are stored as given; getItemCount uses only the name list, so the icon and
     * background lists must be at least as long or binding throws IndexOutOfBoundsException.
     */
    public FinderRecyclerViewAdapter(List<String> finderName, List<Integer> finderIcon, List<Integer> finderBG){
        this.finderName=finderName;
        this.finderBG=finderBG;
        this.finderIcon=finderIcon;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card to the parent itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.finder_card,parent,false);
        ViewHolder vh=new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewFinderName.setText(finderName.get(position));
        holder.imageViewFinderIcon.setImageResource(finderIcon.get(position));
        holder.imageViewFinderBG.setImageResource(finderBG.get(position));
    }

    @Override
    public int getItemCount() {
        return finderName.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewFinderName;
        public ImageView imageViewFinderIcon,imageViewFinderBG;
        /*構造函數*/
        public ViewHolder(View itemView) {
            super(itemView);
            textViewFinderName=(TextView)itemView.findViewById(R.id.finderName);
            imageViewFinderIcon=(ImageView)itemView.findViewById(R.id.finderIcon);
            imageViewFinderBG=(ImageView)itemView.findViewById(R.id.finderBG);
        }
    }
}
