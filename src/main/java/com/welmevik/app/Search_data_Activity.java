/*
 * Lists vehicle records fetched from the search endpoint and narrows them by a search box. A
 * data_result task enqueues a Volley GET whose response replaces user_dataList and then calls
 * FilterData with the current search text. FilterData copies matching records into userFilter and
 * attaches a new adapter over them. Every keystroke and every swipe-to-refresh runs the same
 * filter again, and the list stays hidden while the box is empty. The options menu offers logout,
 * which clears the stored email and returns to the login screen.
 */
package com.welmevik.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_data_Activity extends AppCompatActivity {
    private RecyclerView.Adapter adapter;
    String url = "http://webhost.example/App/Mobile_api/get_vehicle";
    /**
     * Full result of the last fetch; it is cleared and refilled on each parsed response.
     */
    private ArrayList<User_Data> user_dataList;
    /**
     * Records matching the current search text; rebuilt from user_dataList on each non-empty
     * filter and shown by the attached adapter.
     */
    private ArrayList<User_Data> userFilter;
    private DividerItemDecoration dividerItemDecoration;
    private LinearLayoutManager linearLayoutManager;
    EditText editTextSearch;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mList;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_data_);
        mList = findViewById(R.id.main_list);
        editTextSearch = findViewById(R.id.editTextSearch);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        user_dataList = new ArrayList<>();
        userFilter = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The queue must exist before data_result runs, since its background step only adds a
        // request to it.
        requestQueue = Volley.newRequestQueue(this);
        new data_result().execute();
        editTextSearch.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Refilters on every character change against whatever user_dataList holds at that
                // moment.
                FilterData(s.toString());
            }
            public void afterTextChanged(Editable s) {
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch is only enqueued here, so the spinner is cleared at once rather than
                // when the data arrives.
                new data_result().execute();
                mSwipeRefreshLayout.setRefreshing(false);
                String temp = editTextSearch.getText().toString();
                // Clearing and restoring the text fires onTextChanged twice: the empty pass hides
                // the list, and the second reapplies the query to the current data. The fetched
                // data is filtered again when its response arrives.
                editTextSearch.setText("");
                editTextSearch.setText(temp);
            }
        });
    }
    /**
     * doInBackground only enqueues the request and returns null at once; Volley delivers the
     * response on the main thread, where the list and views are updated.
     */
    private class data_result extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.SEARCH_DATA, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String statusvalue,msgvalue;

                        JSONObject jsonObject = new JSONObject(response);
                        statusvalue = jsonObject.getString("STATUS");
                        msgvalue = jsonObject.getString("MESSAGE");
                        String response1 = jsonObject.getString("response");
                        JSONArray arr = new JSONArray(response1);
                        // Cleared before the loop so a refresh replaces records instead of
                        // appending. If a record lacks any key, the JSONException stops the loop
                        // and the list keeps only the records read before it, e.g. the first two
                        // when the third has no dpd.
                        user_dataList.clear();
                        for (int i=0;i<arr.length();i++){
                            JSONObject jsonProductObject = arr.getJSONObject(i);
                            User_Data data = new User_Data();
                            data.setId(jsonProductObject.getString("id"));
                            data.setBranchcode(jsonProductObject.getString("Branchcode"));
                            data.setAgreementno(jsonProductObject.getString("Agreementno"));
                            data.setCustomerName(jsonProductObject.getString("CustomerName"));
                            data.setAddress(jsonProductObject.getString("Address"));
                            data.setDate(jsonProductObject.getString("date"));
                            data.setModel(jsonProductObject.getString("model"));
                            data.setRegsitrationno(jsonProductObject.getString("regsitrationno"));
                            data.setDpd(jsonProductObject.getString("dpd"));
                            data.setTotal_due(jsonProductObject.getString("total_due"));
                            data.setEngine(jsonProductObject.getString("engine"));
                            data.setChasis(jsonProductObject.getString("chasis"));
                            data.setProduct(jsonProductObject.getString("Product"));
                            //adding the record to the list
                            user_dataList.add(data);
                        }
                        // This adapter is not attached to the RecyclerView; FilterData builds and
                        // attaches the one that is shown, and only when the search text is
                        // non-empty.
                        adapter = new User_data_Adapter(getApplicationContext(),user_dataList);
                        FilterData(editTextSearch.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Search_data_Activity.this, "Unable to load data", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Search_data_Activity.this, "Unable to load data", Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(stringRequest);
            return null;
        }
    }
    /**
     * Matches case-insensitively by substring on customer name or registration number; for example
     * the query "ab" keeps a record named "Abel" or one registered "KAB12".
     */
    private void FilterData(String text){
        if (!text.isEmpty()){
            userFilter.clear();
            for(int j=0; j<user_dataList.size();j++){
                // Each match is copied field by field into a new User_Data, so userFilter never
                // shares objects with user_dataList.
                User_Data data = new User_Data();
                String dataName = user_dataList.get(j).getCustomerName();
                String dataName2 = user_dataList.get(j).getRegsitrationno();

                if (dataName.toLowerCase().contains(text.toLowerCase())||dataName2.toLowerCase().contains(text.toLowerCase())){

                    data.setId(user_dataList.get(j).getId());
                    data.setBranchcode(user_dataList.get(j).getBranchcode());
                    data.setAgreementno(user_dataList.get(j).getAgreementno());
                    data.setCustomerName(user_dataList.get(j).getCustomerName());
                    data.setAddress(user_dataList.get(j).getAddress());
                    data.setDate(user_dataList.get(j).getDate());
                    data.setModel(user_dataList.get(j).getModel());
                    data.setRegsitrationno(user_dataList.get(j).getRegsitrationno());
                    data.setDpd(user_dataList.get(j).getDpd());
                    data.setTotal_due(user_dataList.get(j).getTotal_due());
                    data.setEngine(user_dataList.get(j).getEngine());
                    data.setChasis(user_dataList.get(j).getChasis());
                    data.setProduct(user_dataList.get(j).getProduct());
                    userFilter.add(data);
                }else {
                    System.out.println("data Not Match: ");
                }
            }

            // A fresh adapter is attached on every call, and the layout manager is set each time
            // as well, since no other code attaches one.
            adapter = new User_data_Adapter(getApplicationContext(),userFilter);
            mList.setHasFixedSize(true);
            mList.setLayoutManager(linearLayoutManager);
            mList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mList.setVisibility(View.VISIBLE);

        }else {
            // An empty query hides the list; the new adapter here is never attached, so the view
            // keeps its last adapter while gone.
            adapter = new User_data_Adapter(getApplicationContext(),user_dataList);
            adapter.notifyDataSetChanged();
            mList.setVisibility(View.GONE);
        }
    }
    /**
     * Asks for confirmation; only the Yes button changes stored state.
     */
    private void logout(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to logout?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(Config.LOGGEDIN_SHARED_PREF, false);
                        // Login_Activity treats an empty stored email as signed out, so this is
                        // the value that sends the next launch to the login form.
                        editor.putString(Config.EMAIL_SHARED_PREF, "");
                        // commit() finishes the write before the login screen starts and reads the
                        // preference.
                        editor.commit();
                        Intent intent = new Intent(Search_data_Activity.this, Login_Activity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so pressing back on the login form does
                        // not return to the list.
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logout item is handled here; every selection still goes on to the superclass.
        if (item.getItemId()==R.id.logout){
            logout();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate.
        requestQueue.stop();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
