/*
 * Displays every field of one vehicle record on a detail screen. The record arrives only as string
 * extras on the launching intent, under the same keys the list adapter writes, so renaming a key
 * on one side alone leaves that view without its value.
 */
package com.welmevik.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Data_View_Activity extends AppCompatActivity {
    /**
     * One view per record field, bound in onCreate and written once; nothing updates them later.
     */
    private TextView id,Branchcode,Agreementno,CustomerName,Address,date,model,regsitrationno,dpd,total_due,engine,chasis,Product;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data__view_);
        id = findViewById(R.id.view_id);
        Branchcode = findViewById(R.id.view_Branchcode);
        Agreementno = findViewById(R.id.view_Agreementno);
        CustomerName = findViewById(R.id.view_CustomerName);
        Address = findViewById(R.id.view_Address);
        date = findViewById(R.id.view_date);
        model = findViewById(R.id.view_model);
        regsitrationno = findViewById(R.id.view_regsitrationno);
        dpd = findViewById(R.id.view_dpd);
        total_due = findViewById(R.id.view_total_due);
        engine = findViewById(R.id.view_engine);
        chasis = findViewById(R.id.view_chasis);
        Product = findViewById(R.id.view_Product);

        // The views must be bound above before these calls, or setText would throw on a null view.
        Intent intent=getIntent();
        //getting values from intent
       id.setText(String.valueOf(intent.getStringExtra("id")));
       Branchcode.setText(intent.getStringExtra("Branchcode"));
       Agreementno.setText(intent.getStringExtra("Agreementno"));
       CustomerName.setText(intent.getStringExtra("CustomerName"));
       Address.setText(intent.getStringExtra("Address"));
       date.setText(intent.getStringExtra("date"));
       model.setText(intent.getStringExtra("model"));
       regsitrationno.setText(intent.getStringExtra("regsitrationno"));
       dpd.setText(intent.getStringExtra("dpd"));
       total_due.setText(intent.getStringExtra("total_due"));
       engine.setText(intent.getStringExtra("engine"));
       chasis.setText(intent.getStringExtra("chasis"));
       Product.setText(intent.getStringExtra("Product"));
    }
}
