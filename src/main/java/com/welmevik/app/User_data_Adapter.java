/*
 * Binds vehicle records to list cards showing customer name and registration number, and opens the
 * detail screen when a card is tapped. The list is kept by reference, so the caller's later
 * changes to it show up in getItemCount and binding. The tap handler packs every field of the
 * bound record into string extras that Data_View_Activity reads back by the same keys.
 */
package com.welmevik.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class User_data_Adapter extends RecyclerView.Adapter<User_data_Adapter.ViewHolder>{

    /**
     * Held by reference, not copied: the activity passes user_dataList or userFilter directly.
     */
    private List<User_Data> list;
    private Context context;

    public User_data_Adapter(Context context, List<User_Data> list) {
        this.context = context;
        this.list = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView id,CustomerName,regsitrationno;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardview);
            CustomerName = itemView.findViewById(R.id.user_CustomerName);
            regsitrationno = itemView.findViewById(R.id.user_regsitrationno);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item, parent,false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener captures the record for this position at bind time.
        final User_Data user_data = list.get(position);
        holder.CustomerName.setText(String.valueOf(user_data.getCustomerName()));
        holder.regsitrationno.setText(String.valueOf(user_data.getRegsitrationno()));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(),Data_View_Activity.class);
                // Starting from the application context, not an activity, requires
                // FLAG_ACTIVITY_NEW_TASK; with MULTIPLE_TASK each tap opens its detail screen in a
                // new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                //putting values
                intent.putExtra("id", String.valueOf(user_data.getId()));
                intent.putExtra("Branchcode", String.valueOf(user_data.getBranchcode()));
                intent.putExtra("Agreementno", String.valueOf(user_data.getAgreementno()));
                intent.putExtra("CustomerName", String.valueOf(user_data.getCustomerName()));
                intent.putExtra("Address", String.valueOf(user_data.getAddress()));
                intent.putExtra("date", String.valueOf(user_data.getDate()));
                intent.putExtra("model", String.valueOf(user_data.getModel()));
                intent.putExtra("regsitrationno", String.valueOf(user_data.getRegsitrationno()));
                intent.putExtra("dpd", String.valueOf(user_data.getDpd()));
                intent.putExtra("total_due", String.valueOf(user_data.getTotal_due()));
                intent.putExtra("engine", String.valueOf(user_data.getEngine()));
                intent.putExtra("chasis", String.valueOf(user_data.getChasis()));
                intent.putExtra("Product", String.valueOf(user_data.getProduct()));

                context.getApplicationContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // This is the size of the shared list at the moment of the call.
        return list.size();
    }
}
