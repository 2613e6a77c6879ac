/*
 * The call screen's row of quick replies: one text per item, and a tap hands that text to the
 * listener, which sends it. The screen owns the list and calls notifyDataSetChanged when it
 * changes.
 */
package com.veltebex.vphone.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.ViewHolder> {

    public interface QuickReplyListener {
        void onQuickReply(String message);
    }

    /**
     * The list is held by reference, not copied, so the screen's changes show up only after
     * notifyDataSetChanged; without that call, getItemCount and the bound rows can fall out of
     * step.
     */
    private final List<String> replies;
    private final QuickReplyListener listener;

    public QuickReplyAdapter(List<String> replies, QuickReplyListener listener) {
        this.replies = replies;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code with no layout file, so there is a single view type and the
        // holder keeps only the TextView.
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12dp to pixels: a density of 2.0 gives 24 px on each side, and the cast
        // truncates, so a density of 1.33 gives 15.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind sets a new click listener that replaces the one on a recycled row, so a tap
        // sends the text that row shows now.
        final String message = replies.get(position);
        holder.textView.setText(message);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuickReply(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
