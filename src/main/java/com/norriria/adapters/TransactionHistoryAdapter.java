/*
 * Lists transactions with their amount and date. Status 2 or 3 shows a status icon and makes the
 * card unclickable. Clicks on the card or the icon go to one optional listener, set through
 * setOnItemClickListener, which gets the row's current adapter position and an id: 1 for the card,
 * 2 for the icon. Until a listener is set, clicks do nothing.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.Transaction;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.MyViewHolder> {

    private Context context;
    private List<Transaction>transactionList;

    /**
     * Null until setOnItemClickListener is called; holders read it at click time, so setting it
     * later also covers rows already on screen.
     */
    private onRecyclerViewItemClickListener mItemClickListener;

    public TransactionHistoryAdapter(Context context, List<Transaction> transactionList){
        this.context=context;
        this.transactionList=transactionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_biller_account_list, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Transaction transaction=transactionList.get(position);
        String amount=transaction.getAmount();
        String transDate=transaction.getTransDate();

        holder.tvTransAmt.setText(amount);
        holder.tvDate.setText(transDate);
        // Statuses 2 and 3 are handled the same way. Any other value hides the icon with
        // INVISIBLE, which keeps its layout space, and re-enables the card.
        int paymentstatus=transaction.getPaymentStatus();
        if (paymentstatus==2){
            holder.ivCheckPaymentStatus.setVisibility(View.VISIBLE);
            // The card's click listener set in the holder then no longer fires for this row,
            // because a non-clickable view does not perform clicks.
            holder.cardView.setClickable(false);
        }else if(paymentstatus==3){
            holder.ivCheckPaymentStatus.setVisibility(View.VISIBLE);
            holder.cardView.setClickable(false);
        }
        else{
            holder.ivCheckPaymentStatus.setVisibility(View.INVISIBLE);
            // recycled holders may have been made unclickable by an earlier binding
            holder.cardView.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * Listeners are attached once per holder, not per bind. getAdapterPosition is read when the
     * click happens, so a recycled holder reports its current row, and -1 (no position) is passed
     * on unchanged.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView tvTransAmt, tvDate;
        ImageView ivCheckPaymentStatus;

        public MyViewHolder(View itemView){
            super(itemView);
            tvTransAmt = itemView.findViewById(R.id.tvpaymentAmount);
            tvDate= itemView.findViewById(R.id.tvdate);
            cardView=(CardView) itemView.findViewById(R.id.cardview);
            ivCheckPaymentStatus= itemView.findViewById(R.id.ivCheckPaymentStatus);

            // An invisible view gets no touches, so this fires only on rows with status 2 or 3,
            // where the card itself is locked.
            ivCheckPaymentStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClickListener(view, MyViewHolder.this.getAdapterPosition(),2);
                    }

                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClickListener(view, MyViewHolder.this.getAdapterPosition(),1);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(final onRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * id tells the callback which view was tapped: 1 for the card, 2 for the status icon.
     */
    public interface onRecyclerViewItemClickListener {
        void onItemClickListener(View view, int position, int id);
    }
}
