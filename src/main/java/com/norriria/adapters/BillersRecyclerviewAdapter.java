/*
 * Shows billers as cards in a list that can be searched by name, and opens BillerFieldsActivity
 * with the tapped biller's details as extras. The constructor keeps the caller's list as the
 * displayed rows and copies it as the source for searches. The filter matches names against that
 * copy on a worker thread. publishResults then clears and refills the caller's list object in
 * place and redraws, so the caller sees each filter result in its own list.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerFieldsActivity;
import com.norriria.billpayment.BillersListModel;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class BillersRecyclerviewAdapter extends RecyclerView.Adapter<BillersRecyclerviewAdapter.MyViewHolder> implements Filterable {

    Context context;
    /**
     * Displayed rows: the same object passed to the constructor, rewritten by publishResults on
     * every filter pass.
     */
    private List<BillersListModel> BillersList;

    /**
     * Snapshot taken at construction that every search runs against; items added to the caller's
     * list afterwards are not in it and drop out at the next filter pass.
     */
    private List<BillersListModel> BillersListFull;

    public BillersRecyclerviewAdapter(Context context, List<BillersListModel> BillersList) {
        this.context = context;
        this.BillersList = BillersList;
        BillersListFull = new ArrayList<>(BillersList);
    }


    @Override
    public BillersRecyclerviewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_biller_category_options_list, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The values are read once per bind and captured as finals, so the click listener sends
        // the extras of the biller bound at that moment; rebinding a recycled holder replaces the
        // listener.
        final BillersListModel billersListModel = BillersList.get(position);

        final String billerId = billersListModel.getBillerId();
        final String billerName = billersListModel.getBillerName();
        final String acceptsAdhoc = billersListModel.getAcceptsAdhoc();
        final String blrSupportBillValidation = billersListModel.getBlrSupportBillValidation();
        final String fieldId = billersListModel.getFieldId();
        final String fetchRequirement = billersListModel.getFetchRequirement();

        holder.name.setText(billerName);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // BillerFieldsActivity must read these exact keys; note that "billerName" starts
                // lowercase while the other keys are capitalised.
                Intent intent = new Intent(context, BillerFieldsActivity.class);
                intent.putExtra("BillerId", billerId);
                intent.putExtra("billerName", billerName);
                intent.putExtra("AcceptsAdhoc", acceptsAdhoc);
                intent.putExtra("BlrSupportBillValidation", blrSupportBillValidation);
                intent.putExtra("FieldId", fieldId);
                intent.putExtra("FetchRequirement", fetchRequirement);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return BillersList.size();
    }

    @Override
    public Filter getFilter() {
        return billerFilter;
    }

    private Filter billerFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<BillersListModel> filteredList = new ArrayList<>();

            // A null or empty constraint restores every biller in the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(BillersListFull);
            } else {

                // Only the pattern is trimmed. "  Elec " becomes "elec" and matches "Electricity
                // Board". A constraint of spaces only becomes "", which every name contains, so
                // all billers are kept.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (BillersListModel item : BillersListFull) {
                    if (item.getBillerName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Clearing before addAll is safe because results.values is the new list built in
            // performFiltering, not BillersList itself; this runs on the UI thread.
            BillersList.clear();
            BillersList.addAll((List)results.values);
            // A full refresh is used because the row count and the rows themselves can change
            // arbitrarily between passes.
            notifyDataSetChanged();
        }
    };


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        CardView cardView;


        public MyViewHolder(View itemView) {

            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvbillercategoryname);
            cardView=(CardView) itemView.findViewById(R.id.cardview);
        }
    }
}
