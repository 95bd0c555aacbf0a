/*
 * Binds a list of Document records to RecyclerView rows inflated from item_document, one row per
 * entry in list order. Each row shows the name, a status chosen from two string resources, and the
 * unique code, whose view is hidden when the code is empty. The adapter keeps the caller's list
 * itself, so the caller must call a notify method after changing that list.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.Document;

import java.util.ArrayList;

/**
 * The user's documents: name, whether it is uploaded, and its number.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private final Context context;
    private final ArrayList<Document> documents;

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        holder.nameText.setText(document.getName());
        // Only an isUploaded value of exactly 1 counts as uploaded; 0 or any other number shows
        // the missing text.
        holder.statusText.setText(document.getIsUploaded() == 1 ? R.string.text_document_uploaded : R.string.text_document_missing);
        holder.numberText.setText(document.getUniqueCode());
        // A null or empty code collapses the view with GONE so it takes no space. setText still
        // runs first, so a recycled row never keeps the previous document's number.
        holder.numberText.setVisibility(TextUtils.isEmpty(document.getUniqueCode()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText, statusText, numberText;

        DocumentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvDocumentName);
            statusText = itemView.findViewById(R.id.tvDocumentStatus);
            numberText = itemView.findViewById(R.id.tvDocumentNumber);
        }
    }
}
