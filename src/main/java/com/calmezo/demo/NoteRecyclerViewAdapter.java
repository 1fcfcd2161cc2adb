/*
 * Binds AboutNotes items to cards that show content, time, tag, a star icon chosen by rating, and
 * a photo loaded with Glide. The deleteMode passed to the constructor fixes the behaviour of the
 * whole adapter. With 0, the checkbox is hidden and a tap on the photo goes to
 * OnItemClickListener. With any other value, the checkbox is shown and each change goes to
 * OnItemCheckListener. checkList runs parallel to the note list and keeps each position's check
 * state, so recycled holders are redrawn with the right state.
 */
package com.calmezo.demo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int postion, String noteClass, int isUploaded);
    }
    public interface OnItemCheckListener {
        void onCheck(View view, boolean isChecked, int noteID);
    }
    private OnItemClickListener onItemClickListener = null ;
    private OnItemCheckListener onItemCheckListener = null;
    /**
     * Stored by reference, not copied; positions in it index checkList as well.
     */
    private ArrayList<AboutNotes> aboutNotesArrayList;
    private Context context;
    private int deleteMode;
    /**
     * One entry per note, 1 for checked and 0 for unchecked, sized once in the constructor. It
     * stays aligned only while the note list keeps that size.
     */
    private List<Integer> checkList;

    public NoteRecyclerViewAdapter(ArrayList<AboutNotes> aboutNotesArrayList, Context context, int deleteMode){
        this.aboutNotesArrayList = aboutNotesArrayList;
        this.context = context;
        this.deleteMode = deleteMode;
        checkList = new ArrayList<>();
        // Every note starts unchecked, so a new adapter forgets earlier selections.
        for (int i = 0; i < aboutNotesArrayList.size(); i++){
            checkList.add(0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All items use the same layout; viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_folder_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Captured as a final copy so the listeners below can report this binding's position.
        final int index = position;
        AboutNotes aboutNotes = aboutNotesArrayList.get(position);
        String url = aboutNotes.getNotePic();
        holder.expand_text_view.setText(aboutNotes.getNoteContent());
        holder.cardTime.setText(aboutNotes.getNoteTime());
        holder.noteTag.setText(aboutNotes.getNoteTag());
        int starNum = aboutNotes.getNoteRating();
        // Ratings 4 and above get a full star, 2 and 3 a half star, and 1 or less no icon; for
        // example, a rating of 3 shows star_half.
        if (starNum > 3){
            holder.starIcon.setVisibility(View.VISIBLE);
            holder.starIcon.setImageResource(R.mipmap.star);
        }
        else if (starNum >= 2 && starNum < 4){
            holder.starIcon.setVisibility(View.VISIBLE);
            holder.starIcon.setImageResource(R.mipmap.star_half);
        }
        else{
            holder.starIcon.setVisibility(View.GONE);
        }
        // The app icon is shown while the photo loads or if there is no URL to load, and the
        // loaded image fades in.
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.app_icon_line)
                .crossFade()
                .into(holder.cardPhoto);
        if (deleteMode == 0){
            holder.deleteCheckBox.setVisibility(View.GONE);
            // Only the photo reacts to taps, not the whole card; the listener is called without a
            // null check, so it must be set before items can be tapped.
            holder.cardPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutNotes aboutNotes = aboutNotesArrayList.get(index);
                    String noteClass = aboutNotes.getNoteTag();
                    int isUploaded = aboutNotes.getNoteUpdate();
                    // The note's tag is reported as its class, together with its upload flag.
                    onItemClickListener.onItemClick(holder.cardPhoto, index, noteClass, isUploaded);
                }
            });
        }
        else {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            holder.deleteCheckBox.setOnCheckedChangeListener(new MDCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View buttonView, boolean isChecked) {
                    AboutNotes aboutNotes = aboutNotesArrayList.get(index);
                    int noteID = aboutNotes.getNoteID();
                    if (isChecked){
                        checkList.set(index, 1);
                    }
                    else{
                        checkList.set(index, 0);
                    }
                    // Reports the database note ID rather than the position, which is what the
                    // deletion list needs.
                    onItemCheckListener.onCheck(holder.deleteCheckBox, isChecked, noteID);
                }
            });
            // Restores the saved state because a recycled holder would otherwise keep the checkbox
            // state of the item it showed before.
            int isChecked = checkList.get(index);
            if (isChecked == 1){
                holder.deleteCheckBox.setChecked(true);
            }
            else{
                holder.deleteCheckBox.setChecked(false);
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    @Override
    public int getItemCount() {
        return aboutNotesArrayList.size();
    }


    /**
     * Looks up the card's child views once per inflated item so that binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView starIcon;
        public ImageView cardPhoto;
        public TextView cardTime;
        public TextView noteTag;
        public ExpandableTextView expand_text_view;
        public MDCheckBox deleteCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            cardPhoto = (ImageView) itemView.findViewById(R.id.cardPhoto);
            starIcon = (ImageView)itemView.findViewById(R.id.starIcon);
            cardTime = (TextView)itemView.findViewById(R.id.cardTime);
            noteTag = (TextView)itemView.findViewById(R.id.noteTag);
            expand_text_view = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
            deleteCheckBox = (MDCheckBox)itemView.findViewById(R.id.deleteCheckBox);
        }
    }
}
