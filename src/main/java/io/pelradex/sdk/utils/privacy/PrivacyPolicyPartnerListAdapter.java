/*
 * Binds a list of partner names to RecyclerView rows: each holder inflates its row from the given
 * layout once, and binding only sets the held TextView's text from partners at that position.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.pelradex.sdk.R;

import java.util.ArrayList;

/**
 * Lists the config's partner names on the privacy settings screen, one row each.
 */
public class PrivacyPolicyPartnerListAdapter extends RecyclerView.Adapter<PrivacyPolicyPartnerListAdapter.ViewHolder> {

    private final int itemLayoutRes;
    private final ArrayList<String> partners;
    private final LayoutInflater inflater;

    /**
     * The list is kept by reference, so after it changes the adapter must be notified before the
     * rows update.
     */
    public PrivacyPolicyPartnerListAdapter(int itemLayoutRes, ArrayList<String> partners, Context context) {
        this.itemLayoutRes = itemLayoutRes;
        this.partners = partners;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        return new ViewHolder(inflater.inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(partners.get(position));
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain this id; otherwise name is null and binding fails.
            name = itemView.findViewById(R.id.privacyPolicyPartnerName);
        }
    }
}
