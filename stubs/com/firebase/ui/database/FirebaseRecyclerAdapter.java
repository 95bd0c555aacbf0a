/*
 * Stand-in for FirebaseUI database's FirebaseRecyclerAdapter (not served by the registry): while
 * listening, it keeps the query's children in key order and tells the RecyclerView of each child
 * added, changed or removed, as the real adapter does.
 */
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            update(snapshot);
        }

        // A cancelled listen is ignored here, whereas FirebaseUI's adapter passes the error to its
        // overridable onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
        listening = false;
        snapshots.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return options.parser.parseSnapshot(snapshots.get(position));
    }

    @Override
    public int getItemCount() {
        return listening ? snapshots.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    private void update(DataSnapshot parent) {
        Map<String, DataSnapshot> fresh = new HashMap<>();
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : parent.getChildren()) {
            fresh.put(child.getKey(), child);
            children.add(child);
        }
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            if (!fresh.containsKey(snapshots.get(i).getKey())) {
                snapshots.remove(i);
                notifyItemRemoved(i);
            }
        }
        for (int i = 0; i < children.size(); i++) {
            DataSnapshot child = children.get(i);
            if (i < snapshots.size() && snapshots.get(i).getKey().equals(child.getKey())) {
                if (!same(snapshots.get(i), child)) {
                    snapshots.set(i, child);
                    notifyItemChanged(i);
                }
            } else {
                snapshots.add(i, child);
                notifyItemInserted(i);
            }
        }
    }

    private static boolean same(DataSnapshot a, DataSnapshot b) {
        Object va = a.getValue(Object.class);
        Object vb = b.getValue(Object.class);
        return va == null ? vb == null : va.equals(vb);
    }
}
