/*
 * Binds a list of TtBmob records to article_card views, showing each record's title, tag, author,
 * summary and date. The list is held by reference and its size is the item count. Taps on a row's
 * title or summary go to one OnItemClickListener with the row position and the record's url,
 * title, id and tag; each of the three article fragments sets this listener right after installing
 * the adapter.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ArticleRecyclerViewAdapter extends RecyclerView.Adapter<ArticleRecyclerViewAdapter.ViewHolder> {
    /**
     * Null until setOnItemClickListener runs, and the click handlers call it unchecked, so it must
     * be set before any title or summary is tapped.
     */
    private OnItemClickListener onItemClickListener = null;
    private List<TtBmob> articleList;

    /**
     * Looks up the five text views once per inflated card so binding never searches the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView articleTitle;
        public TextView articleTag;
        public TextView articleAuthor;
        public TextView articleSummary;
        public TextView articleDate;

        public ViewHolder(View itemView) {
            super(itemView);
            articleTitle = (TextView)itemView.findViewById(R.id.articleTitle);
            articleTag = (TextView)itemView.findViewById(R.id.articleTag);
            articleAuthor = (TextView)itemView.findViewById(R.id.articleAuthor);
            articleSummary = (TextView)itemView.findViewById(R.id.articleSummary);
            articleDate = (TextView)itemView.findViewById(R.id.articleDate);
        }
    }

    public interface OnItemClickListener {
        /**
         * Hands the caller the record fields it needs to open the item, so the caller never has to
         * index the list itself.
         */
        void onItemClick(View view, int position, String url, String title, int articleID, String articleTag);
    }

    public ArticleRecyclerViewAdapter(List<TtBmob> list) {
        this.articleList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent to get its layout params but not attached, since RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_card, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Listeners are reattached on every bind because holders are recycled; each captures this
        // row's record and position, so a reused card reports the row it now shows.
        final TtBmob article = articleList.get(position);
        holder.articleTitle.setText(article.getArticleTiele());
        holder.articleTag.setText(article.getArticleTag());
        holder.articleAuthor.setText(article.getArticleAuthor());
        holder.articleSummary.setText(article.getArticleSummary());
        holder.articleDate.setText(article.getArticleDate());
        // Only the title and summary respond to taps; tag, author and date have no listener.
        holder.articleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.articleTitle, position,
                        article.getArticleUrl(),
                        article.getArticleTiele(),
                        article.getArticleID(),
                        article.getArticleTag()
                );
            }
        });
        holder.articleSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.articleSummary, position,
                        article.getArticleUrl(),
                        article.getArticleTiele(),
                        article.getArticleID(),
                        article.getArticleTag()
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
