/*
 * Shows each blocked card as a row with account number, card number and date, and passes taps on a
 * row's card view to a listener set by the activity. The adapter keeps the list it is given rather
 * than a copy, so the activity can look up a tapped position in that same list.
 */
package com.norriria.ATMBlocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class ATMUnblockAdapter extends RecyclerView.Adapter<ATMUnblockAdapter.MyViewHolder> {
    private Context context;
    List<ATMUnblockModel> listBlockedAtms;
    /**
     * Optional. Taps are ignored until setOnItemClickListener is called.
     */
    private onRecyclerViewItemClickListener mItemClickListener;

    public ATMUnblockAdapter(Context context, List<ATMUnblockModel> blockedATMList) {
        this.context = context;
        this.listBlockedAtms = blockedATMList;
    }

    @Override
    public ATMUnblockAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_atm_unblock_list, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ATMUnblockAdapter.MyViewHolder myViewHolder, int position) {
        ATMUnblockModel atmUnblockModel = listBlockedAtms.get(position);
        String CustAccNo = atmUnblockModel.getCustAccNo();
        String CardNo = atmUnblockModel.getCardNo();
        String Date = atmUnblockModel.getDate();

        myViewHolder.accNo.setText(CustAccNo);
        myViewHolder.cardNumber.setText(CardNo);
        myViewHolder.date.setText(Date);


    }

    public void setOnItemClickListener(onRecyclerViewItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return listBlockedAtms.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView cardNumber, date, accNo;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardNumber = itemView.findViewById(R.id.card_number);
            date = itemView.findViewById(R.id.date);
            cardView = itemView.findViewById(R.id.cardview);
            accNo = itemView.findViewById(R.id.account_number);
            // Attached once per holder. The position is read at tap time with getAdapterPosition,
            // so a recycled holder reports the row it currently shows; type is always 1.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClickListener(view, getAdapterPosition(), 1);
                    }
                }
            });
        }
    }

    public interface onRecyclerViewItemClickListener {
        void onItemClickListener(View view, int position, int type);
    }
}
